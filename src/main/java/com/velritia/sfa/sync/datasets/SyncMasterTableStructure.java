/*
 * Holds one sync record's fields and turns them into an XML fragment for sending. Callers fill it
 * through the setters and then call getSerializedStructure, which writes the fields in a fixed
 * element order inside a SyncMaster element. Values are appended as they are, without XML
 * escaping. Info3, CharismaId and CharismaSiteId are left out when unset, while the other elements
 * are always written.
 */
package com.velritia.sfa.sync.datasets;

import android.text.TextUtils;
import android.util.Log;

public class SyncMasterTableStructure {

	private String deviceId, 
				   objectType, 
				   objectId, 
				   data, 
                   info1, 
                   info2,
                   info3, 
                   charismaId, 
                   charismaSiteId;
	/**
	 * Written as the IsOnline element, and stays 0 unless setIsOnline is called.
	 */
	private int isOnline;
	public String getDeviceId() { return deviceId; }
	public String getObjectType() { return objectType; }
	public String getObjectId() { return objectId; }
	public String getData() { return data; }
	public String getInfo1() { return info1; }
	public String getInfo2() { return info2; }
	public String getInfo3() { return info3; }
	public String getCharismaId() { return charismaId; }
	public String getCharismaSiteId() { return charismaSiteId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public void setObjectType(String objectType) { this.objectType = objectType; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public void setInfo1(String info1) { this.info1 = info1; }
    public void setInfo2(String info2) { this.info2 = info2; }
    public void setInfo3(String info3) { this.info3 = info3; }
	public void setIsOnline(int isOnline) { this.isOnline = isOnline; }
	public void setCharismaId(String charismaId) { this.charismaId = charismaId; }
	public void setCharismaSiteId(String charismaSiteId) { this.charismaSiteId = charismaSiteId; }
    /**
     * Only the payload's size is logged, as it may hold personal data (PIN, identity card).
     */
    public void setData(String data) {
        this.data = data;
        Log.i("MSG", "SYNC DATA: " + (data == null ? 0 : data.length()) + " chars");
    }

    /**
     * Element order is fixed by the order of the append calls: DeviceId, ObjectType, ObjectId,
     * Data, Info1, Info2, optional Info3, IsOnline, then the optional CharismaId and
     * CharismaSiteId.
     */
    public String getSerializedStructure() {
        StringBuilder builder = new StringBuilder();
        builder.append("<SyncMaster>");
        builder.append("<DeviceId>");
        builder.append(deviceId);
        builder.append("</DeviceId>");
        builder.append("<ObjectType>");
        builder.append(objectType);
        builder.append("</ObjectType>");
        builder.append("<ObjectId>");
        builder.append(objectId);
        builder.append("</ObjectId>");
        builder.append("<Data>");
        // The root wrapper is written as entity-escaped text while data itself goes in raw, so for
        // data "<a/>" the element reads <Data>&lt;root&gt;<a/>&lt;/root&gt;</Data>.
        builder.append("&lt;root&gt;");
        builder.append(data);
        builder.append("&lt;/root&gt;");
        builder.append("</Data>");
        builder.append("<Info1>");
        builder.append(info1);
        builder.append("</Info1>");
        builder.append("<Info2>");
        builder.append(info2);
        builder.append("</Info2>");
        // Info3 is omitted only when null; an empty string still yields an empty Info3 element.
        if(info3 != null) {
            builder.append("<Info3>");
            builder.append(info3);
            builder.append("</Info3>");
        }
        builder.append("<IsOnline>");
        builder.append(isOnline);
        builder.append("</IsOnline>");

        // Skipped when null, empty or "0": a charismaId of "0" gives no element, while "15" gives
        // <CharismaId>15</CharismaId>.
        if(!TextUtils.isEmpty(charismaId) && !charismaId.equals("0")) {
            builder.append("<CharismaId>");
            builder.append(charismaId);
            builder.append("</CharismaId>");
        }

        // The same rule as for CharismaId, applied to charismaSiteId on its own.
        if(!TextUtils.isEmpty(charismaSiteId) && !charismaSiteId.equals("0")) {
            builder.append("<CharismaSiteId>");
            builder.append(charismaSiteId);
            builder.append("</CharismaSiteId>");
        }

        builder.append("</SyncMaster>");

        return builder.toString();
    }
}
