/*
 * Entity holding seven string fields, Location, NetworkTypeName, SimOperatorName, Ips, Ip,
 * NetworkOperatorName and NetworkExtraInfo, on top of the ObjectId and UnitOfWork inherited from
 * SyncEntityBase. Each setter compares with TextUtils.equals, stores the value, raises its dirty
 * flag and calls entityChanged with that field's constant. resetState clears all seven flags after
 * the base state, and init registers SyncLogBeforeDbManager so the registry can find the manager
 * for this class.
 */
package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

public class SyncLogBefore extends SyncEntityBase {
    private static final int ENTITY_ID = 3;
    /**
     * Each constant is passed to entityChanged by the matching setter; each value is double the
     * one before it.
     */
    public static final int Field_Location = 1536;
    public static final int Field_NetworkTypeName = 3072;
    public static final int Field_SimOperatorName = 6144;
    public static final int Field_Ips = 12288;
    public static final int Field_Ip = 24576;
    public static final int Field_NetworkOperatorName = 49152;
    public static final int Field_NetworkExtraInfo = 98304;
    /**
     * Every value field pairs with an IsDirty flag that only its setter sets and only resetState
     * clears.
     */
    private String location;
    private boolean locationIsDirty = false;
    private String networkTypeName;
    private boolean networkTypeNameIsDirty = false;
    private String simOperatorName;
    private boolean simOperatorNameIsDirty = false;
    private String ips;
    private boolean ipsIsDirty = false;
    private String ip;
    private boolean ipIsDirty = false;
    private String networkOperatorName;
    private boolean networkOperatorNameIsDirty = false;
    private String networkExtraInfo;
    private boolean networkExtraInfoIsDirty = false;
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        // Null-safe comparison: replacing null with null, or a string with an equal string,
        // changes nothing, so the flag stays as it was.
        if (TextUtils.equals(this.location, location)) return;
        this.location = location;
        locationIsDirty = true;
        entityChanged(Field_Location);
    }
    public boolean isLocationDirty() {
        return locationIsDirty;
    }
    public String getNetworkTypeName() {
        return networkTypeName;
    }
    public void setNetworkTypeName(String networkTypeName) {
        if (TextUtils.equals(this.networkTypeName, networkTypeName)) return;
        this.networkTypeName = networkTypeName;
        networkTypeNameIsDirty = true;
        entityChanged(Field_NetworkTypeName);
    }
    public boolean isNetworkTypeNameDirty() {
        return networkTypeNameIsDirty;
    }
    public String getSimOperatorName() {
        return simOperatorName;
    }
    public void setSimOperatorName(String simOperatorName) {
        if (TextUtils.equals(this.simOperatorName, simOperatorName)) return;
        this.simOperatorName = simOperatorName;
        simOperatorNameIsDirty = true;
        entityChanged(Field_SimOperatorName);
    }
    public boolean isSimOperatorNameDirty() {
        return simOperatorNameIsDirty;
    }
    public String getIps() {
        return ips;
    }
    public void setIps(String ips) {
        // Ips and Ip are separate fields with separate flags; setting one leaves the other's dirty
        // state alone.
        if (TextUtils.equals(this.ips, ips)) return;
        this.ips = ips;
        ipsIsDirty = true;
        entityChanged(Field_Ips);
    }
    public boolean isIpsDirty() {
        return ipsIsDirty;
    }
    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        if (TextUtils.equals(this.ip, ip)) return;
        this.ip = ip;
        ipIsDirty = true;
        entityChanged(Field_Ip);
    }
    public boolean isIpDirty() {
        return ipIsDirty;
    }
    public String getNetworkOperatorName() {
        return networkOperatorName;
    }
    public void setNetworkOperatorName(String networkOperatorName) {
        if (TextUtils.equals(this.networkOperatorName, networkOperatorName)) return;
        this.networkOperatorName = networkOperatorName;
        networkOperatorNameIsDirty = true;
        entityChanged(Field_NetworkOperatorName);
    }
    public boolean isNetworkOperatorNameDirty() {
        return networkOperatorNameIsDirty;
    }
    public String getNetworkExtraInfo() {
        return networkExtraInfo;
    }
    public void setNetworkExtraInfo(String networkExtraInfo) {
        if (TextUtils.equals(this.networkExtraInfo, networkExtraInfo)) return;
        this.networkExtraInfo = networkExtraInfo;
        networkExtraInfoIsDirty = true;
        entityChanged(Field_NetworkExtraInfo);
    }
    public boolean isNetworkExtraInfoDirty() {
        return networkExtraInfoIsDirty;
    }
    public static void init() {
        DbManager<SyncLogBefore> dbManager = (DbManager<SyncLogBefore>) new SyncLogBeforeDbManager();
        DbManagerRegistry.put(SyncLogBefore.class, dbManager);
    }
    @Override
    public void loadFromCursor(TCursor c) {
    }
    @Override
    public void resetState() {
        // The base call runs first, clearing ObjectId's flag and resetting the attached
        // UnitOfWork; the seven flags follow in any order, since each is independent.
        super.resetState();
        networkOperatorNameIsDirty = false;
        simOperatorNameIsDirty = false;
        ipIsDirty = false;
        ipsIsDirty = false;
        locationIsDirty = false;
        networkTypeNameIsDirty = false;
        networkExtraInfoIsDirty = false;
    }
    @Override
    public String getTableName(){
        return null;
    }
    @Override
    public String getPkWhere() {
        return null;
    }
}
