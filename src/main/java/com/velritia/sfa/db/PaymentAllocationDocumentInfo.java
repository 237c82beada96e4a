/*
 * Carries one open document offered for allocation on a payment, together with the editing state
 * of the allocation screen. It holds the document's identifiers, number, dates as text, names,
 * totals and overdue days, plus the allocated value and two check flags. All fields are plain
 * values set and read through accessors, with no checks or derived values. The no-argument
 * constructor leaves numbers at zero, flags false and references null until the setters fill them.
 */
package com.velritia.sfa.db;

/**
 * An open invoice offered for allocation on a payment (a row of DatabaseManager.getInvoices), with
 * the value allocated to it on the payment being edited. PaymentAllocation rows are made from it.
 */
public class PaymentAllocationDocumentInfo {

	private String objectId;
	/**
	 * Boxed, so it may be null when the document has no back-office id; unboxing the getter's
	 * result into an int would then throw a NullPointerException.
	 */
	private Integer boDocumentId;
	private Integer boDocumentSiteId;
	private String number;
	/** Document date as text, dd-MM-yyyy. */
	private String date;
	/** Due date as text, dd-MM-yyyy. */
	private String overdueDate;
	private String locationName;
	private String salesmanName;
	private String division;
	/**
	 * Kept as double, like the other amounts, so sums of many values can carry binary rounding
	 * error; for example 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double totalValue;
	/** Open balance; may be negative (credit notes). */
	private double sold;
	private double lateSold;
	private int overdueDays;
	/**
	 * Starts at 0 and changes only through the setter; nothing here keeps it within totalValue or
	 * sold.
	 */
	private double allocatedValue;
	private boolean checked;
	private boolean manualChecked;

	public PaymentAllocationDocumentInfo() {
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Integer getBODocumentId() {
		return boDocumentId;
	}

	public void setBODocumentId(Integer boDocumentId) {
		this.boDocumentId = boDocumentId;
	}

	public Integer getBODocumentSiteId() {
		return boDocumentSiteId;
	}

	public void setBODocumentSiteId(Integer boDocumentSiteId) {
		this.boDocumentSiteId = boDocumentSiteId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOverdueDate() {
		return overdueDate;
	}

	public void setOverdueDate(String overdueDate) {
		this.overdueDate = overdueDate;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getSalesmanName() {
		return salesmanName;
	}

	public void setSalesmanName(String salesmanName) {
		this.salesmanName = salesmanName;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public double getTotalValue() {
		return totalValue;
	}

	public void setTotalValue(double totalValue) {
		this.totalValue = totalValue;
	}

	public double getSold() {
		return sold;
	}

	public void setSold(double sold) {
		this.sold = sold;
	}

	public double getLateSold() {
		return lateSold;
	}

	public void setLateSold(double lateSold) {
		this.lateSold = lateSold;
	}

	public int getOverdueDays() {
		return overdueDays;
	}

	public void setOverdueDays(int overdueDays) {
		this.overdueDays = overdueDays;
	}

	public double getAllocatedValue() {
		return allocatedValue;
	}

	public void setAllocatedValue(double allocatedValue) {
		this.allocatedValue = allocatedValue;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isManualChecked() {
		return manualChecked;
	}

	public void setManualChecked(boolean manualChecked) {
		this.manualChecked = manualChecked;
	}
}
