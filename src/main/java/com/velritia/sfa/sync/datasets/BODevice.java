/*
 * Holds one device's record: its id, the salesman assigned to it with name and PIN, a working
 * site, an in-use flag, a payment prefix and number, and a maximal discount. The fields have
 * package access, so the SAX handler in BODevicesList assigns them directly from XML child
 * elements, while other code uses the getters and setters.
 */
package com.velritia.sfa.sync.datasets;

public class BODevice {
	String DeviceId;
	int SalesmanId;
	boolean InUse;
	String SalesmanName;
	String PIN;
	String WorkingSiteId;
	String PaymentPrefix;
	int PaymentNo;

	/**
	 * The list handler fills this from the XML element named MaxDiscount, not maximalDiscount.
	 */
	float maximalDiscount;
	
	// Constructor
	public BODevice() {
	}
	
	/**
	 * Each parameter is stored in its field with no checks, so null strings stay null.
	 */
	public BODevice(String deviceID, int salesmanID, boolean inUse, 
			String salesmaneName, String pin, String workingSiteId, String paymentPrefix,int paymentNo,float maximalDiscount) {
		this.DeviceId = deviceID;
		this.SalesmanId = salesmanID;
		this.InUse = inUse;
		this.SalesmanName = salesmaneName;
		this.PIN = pin;
		this.WorkingSiteId = workingSiteId;
		this.PaymentPrefix = paymentPrefix;
		this.PaymentNo = paymentNo;
		this.maximalDiscount=maximalDiscount;
	}

	public String getDeviceID() {
		return this.DeviceId;
	}
	
	public int getSalesmanID() {
		return this.SalesmanId;
	}
	
	public boolean isInUse(){
		return InUse;
	}
	
	public String getSalesmanName() {
		return SalesmanName;
	}

	public String getPin() {
		return PIN;
	}

	public String getWorkingSiteId() {
		return WorkingSiteId;
	}

	public String getPaymentPrefix(){
		// A null prefix comes back as an empty string, so callers never get null here, unlike from
		// the other string getters. A stored empty string is returned unchanged.
		return PaymentPrefix!=null ? PaymentPrefix:"";
	}
	public int getPaymentNo(){
		return PaymentNo;
	}
	
	public void setDeviceID(String deviceID) {
		this.DeviceId = deviceID;
	}

	public void setSalesmanID(int salesmanID) {
		this.SalesmanId = salesmanID;
	}
	
	public void setInUse(boolean inUse) {
		this.InUse = inUse;
	}

	public void setSalesmanName(String salesmanName) {
		this.SalesmanName = salesmanName;
	}
	
	public void setPin(String pin) {
		this.PIN = pin;
	}

	public void setWorkingSiteId(String workingSiteId) {
		this.WorkingSiteId = workingSiteId;
	}

	public void setPaymentPrefix(String PrefixtId){
		this.PaymentPrefix = PrefixtId;
	}
	public void setPaymentNo(int PaymentNo){
		this.PaymentNo = PaymentNo;
	}

	// Print out the toString
	@Override
	public String toString() {
		// Only the device id is shown, so a null id prints as "Device: null".
		return "Device: " + DeviceId;
	}

	public void setMaximalDiscount(float maximalDiscount) {
		this.maximalDiscount = maximalDiscount;
	}

	public float getMaximalDiscount() {
		return maximalDiscount;
	}
}
