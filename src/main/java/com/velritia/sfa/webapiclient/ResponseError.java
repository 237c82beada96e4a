/*
 * Error detail with three string fields, numbered 1 to 3 for the protobuf mapping. Its setters
 * return this, so calls can be chained.
 */
package com.velritia.sfa.webapiclient;

@DataContract
public class ResponseError {
	/**
	 * ProtoSerializer reads only Order from this annotation, and it skips null fields whatever
	 * EmitDefaultValue says.
	 */
	@DataMember(Order = 1, EmitDefaultValue = false)
	public String errorCode = null;
	@DataMember(Order = 2, EmitDefaultValue = false)
	public String fieldName = null;
	@DataMember(Order = 3, EmitDefaultValue = false)
	public String message = null;
	
	public String getErrorCode() {
		return this.errorCode;
	}

	public ResponseError setErrorCode(String value) {
		this.errorCode = value;
		return this;
	}

	public String getFieldName() {
		return this.fieldName;
	}

	public ResponseError setFieldName(String value) {
		this.fieldName = value;
		return this;
	}

	public String getMessage() {
		return this.message;
	}

	public ResponseError setMessage(String value) {
		this.message = value;
		return this;
	}

}
