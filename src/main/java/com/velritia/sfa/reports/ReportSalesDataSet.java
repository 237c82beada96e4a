/*
 * Immutable row of the sales report: values are set once in the constructor and only read through
 * getters. The date stays the string it was given, with no parsing or format check.
 */
package com.velritia.sfa.reports;

/**
 * One row of the server's sales report: a document of the period with its customer, location
 * and value (VAT included).
 */
public class ReportSalesDataSet {

	private String documentNo;
	private String documentDate;
	private String customerName;
	private String locationName;
	/**
	 * Held as a double, so a sum over many rows can carry small rounding errors.
	 */
	private double value;

	public ReportSalesDataSet(String documentNo, String documentDate, String customerName, String locationName, double value) {
		this.documentNo = documentNo;
		this.documentDate = documentDate;
		this.customerName = customerName;
		this.locationName = locationName;
		this.value = value;
	}

	public String getDocumentNo() {
		return documentNo;
	}

	public String getDocumentDate() {
		return documentDate;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getLocationName() {
		return locationName;
	}

	public double getValue() {
		return value;
	}
}
