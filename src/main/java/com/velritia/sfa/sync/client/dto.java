/*
 * Groups the request and reply messages exchanged with SyncService as static nested classes. Each
 * class is marked @DataContract, and each public field carries a @DataMember with an Order number.
 * Requests mostly carry a DeviceId, and the back-office and session messages carry a SessionId.
 * The classes hold no logic. Reference-typed fields default to null, so an unset field stays null
 * rather than empty.
 */
package com.velritia.sfa.sync.client;

import com.velritia.sfa.webapiclient.DataContract;
import com.velritia.sfa.webapiclient.DataMember;

public class dto {
    @DataContract
    public static class ZoneConfigForDeviceUseRequest {
        @DataMember(Order=1)
        public String DeviceId = null;
    }
    @DataContract
    public static class SyncSaleOrderDocumentResponse extends TBaseResponse {
        @DataMember(Order=3)
        public Integer DocumentId = null;
        @DataMember(Order=4)
        public String DocumentNo = null;
    }
    @DataContract
    public static class SyncSaleOrderDocumentRequest {
        @DataMember(Order=1)
        public String DeviceId = null;
        @DataMember(Order=2)
        public String SaleOrderDocument = null;
    }
    @DataContract
    public static class TBaseResponse {
        /**
         * Type is a primitive int, so it reads 0 rather than null when the sender leaves it unset.
         */
        @DataMember(Order=1)
        public int Type = 0;
        @DataMember(Order=2)
        public String Message = null;
    }
    @DataContract
    public static class UploadLog {
        @DataMember(Order=1)
        public String DeviceId = null;
        @DataMember(Order=2)
        public byte[] Data = null;
    }
    @DataContract
    public static class UploadFoto {
        @DataMember(Order=1)
        public byte[] Data = null;
        @DataMember(Order=2)
        public String FileName = null;
    }
    @DataContract
    public static class UploadFile {
        @DataMember(Order=1)
        public byte[] Data = null;
        @DataMember(Order=2)
        public String FileName = null;
    }
    /**
     * Order differs from declaration order here: by Order the fields run SalesmanId, StartDate,
     * EndDate, ClientName, ClientLocationName, ReportType, SalesmanOnly. The primitive dates and
     * ids default to 0.
     */
    @DataContract
    public static class GetSalesReport {
        @DataMember(Order=3)
        public long EndDate;
        @DataMember(Order=6)
        public int ReportType;
        @DataMember(Order=1)
        public int SalesmanId;
        @DataMember(Order=7)
        public int SalesmanOnly;
        @DataMember(Order=2)
        public long StartDate;
        @DataMember(Order=4)
        public String ClientName = null;
        @DataMember(Order=5)
        public String ClientLocationName = null;
    }
    @DataContract
    public static class SetDeviceZoneId {
        @DataMember(Order=2)
        public int ZoneId;
        @DataMember(Order=1)
        public String DeviceId = null;
    }
    @DataContract
    public static class SetDeviceInUse {
        @DataMember(Order=1)
        public String DeviceId = null;
        @DataMember(Order=2)
        public String OldDeviceId = null;
    }
    @DataContract
    public static class AuthenticateTableauUserResponse {
        @DataMember(Order=1)
        public String Token = null;
        @DataMember(Order=2)
        public String StrErr = null;
    }
    @DataContract
    public static class AuthenticateTableauUser {
        @DataMember(Order=1)
        public String SrvURL = null;
        @DataMember(Order=2)
        public String UserName = null;
    }
    @DataContract
    public static class AuthenticateUser {
        @DataMember(Order=1)
        public String UserName = null;
        @DataMember(Order=2)
        public String Password = null;
        /**
         * SiteId defaults to 0 when the caller does not set it.
         */
        @DataMember(Order=3)
        public int SiteId = 0;
    }
    @DataContract
    public static class FrontOfficeElements {
        @DataMember(Order=1)
        public byte[] CompressedObjects = null;
        @DataMember(Order=2)
        public String DeviceId = null;
        @DataMember(Order=3)
        public String SessionId = null;
        @DataMember(Order=4)
        public String UserName = null;
    }
    @DataContract
    public static class BackOfficeStatusComplete {
        @DataMember(Order=1)
        public String DeviceId = null;
        @DataMember(Order=2)
        public String SessionId = null;
    }
    @DataContract
    public static class BackOfficeStatusResponse {
        @DataMember(Order=1)
        public String SessionId = null;
        @DataMember(Order=2)
        public byte[] Data = null;
    }
    @DataContract
    public static class BackOfficeStatus {
        @DataMember(Order=1)
        public String DeviceId = null;
    }
    @DataContract
    public static class ImportSessionComplete {
        @DataMember(Order=1)
        public String DeviceId = null;
        @DataMember(Order=2)
        public String SessionId = null;
        @DataMember(Order=3)
        public String Log = null;
    }
    @DataContract
    public static class BackOfficeElementsProgressResponse {
        @DataMember(Order=1)
        public Boolean Completed = false;
    }
    @DataContract
    public static class BackOfficeElementsProgress {
        @DataMember(Order=1)
        public String SessionId = null;
    }
    @DataContract
    public static class BackOfficeElementsResponse {
        @DataMember(Order=1)
        public String SessionId = null;
        @DataMember(Order=2)
        public boolean IsDataAsync = false;
        @DataMember(Order=3)
        public byte[] Data = null;
    }
    @DataContract
    public static class BackOfficeElementsOrders {
        @DataMember(Order=1, IsRequired=true)
        public String DeviceId = null;
        @DataMember(Order=2)
        public Long SyncDate = null;
        @DataMember(Order=3)
        public Boolean IsCompleteMode = null;
        @DataMember(Order=4)
        public String VersionName = null;
        @DataMember(Order=5)
        public String UserName = null;
        @DataMember(Order=6)
        public Integer PartnerAddressId = null;
        @DataMember(Order=7)
        public Integer ExtOrderId = null;
    }
    @DataContract
    public static class BackOfficeElementsCustomer {
        @DataMember(Order=1, IsRequired=true)
        public String DeviceId = null;
        @DataMember(Order=2)
        public Long SyncDate = null;
        @DataMember(Order=3)
        public Boolean IsCompleteMode = null;
        @DataMember(Order=4)
        public String VersionName = null;
        @DataMember(Order=5)
        public String UserName = null;
        @DataMember(Order=6)
        public Integer PartnerId = null;
        @DataMember(Order=7)
        public Integer PartnerAddressId = null;
    }
    @DataContract
    public static class BackOfficeElements {
        @DataMember(Order=1, IsRequired=true)
        public String DeviceId = null;
        @DataMember(Order=2)
        public Long SyncDate = null;
        @DataMember(Order=3)
        public Boolean IsCompleteMode = null;
        @DataMember(Order=4)
        public String VersionName = null;
        @DataMember(Order=5)
        public String UserName = null;
        @DataMember(Order=6)
        public String Log = null;
    }
}
