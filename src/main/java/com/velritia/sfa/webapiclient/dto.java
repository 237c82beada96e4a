/*
 * Request and response message classes as public static nested types, named in their descriptors
 * by simple name. Each @DataMember Order becomes the protobuf field number.
 */
package com.velritia.sfa.webapiclient;

public class dto {

	@DataContract
	public static class BackOfficeElements {	
		/**
		 * DescriptorBuilder does not read IsRequired, so DeviceId is declared optional like the
		 * rest.
		 */
		@DataMember(IsRequired = true, Order = 1)
		public String DeviceId = null;
		@DataMember(Order = 2)
		public Long SyncDate = null;
		@DataMember(Order = 3)
		public Boolean IsCompleteMode = null;
		@DataMember(Order = 4)
		public String VersionName = null;
	}	

	@DataContract
	public static class BackOfficeElementsProgress {
		@DataMember(Order = 1)
		public String SessionId = null;
	}
	
	@DataContract
	public static class BackOfficeElementsProgressResponse {
		/**
		 * A parsed message replaces this with the received value, or with false when the field is
		 * unset.
		 */
		@DataMember(Order = 1)
		public Boolean Completed = false;
	}	

	@DataContract
	public static class BackOfficeElementsResponse {
		@DataMember(Order = 1)
		public String SessionId = null;
	}

	@DataContract
	public static class BackOfficeStatus {
		@DataMember(Order = 1)
		public String DeviceId = null;
	}

	@DataContract
	public static class BackOfficeStatusResponse {
		@DataMember(Order = 1)
		public String SessionId = null;
		/**
		 * Maps to a bytes field. On reading, the ByteString is converted back to byte[].
		 */
		@DataMember(Order = 2)
		public byte[] Data = null;
	}

}
