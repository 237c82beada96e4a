/*
 * Holds one fiscal note as a plain record: customer and location, numbering, dates, total, payment
 * and document state, and its item list. Each field has a setter and getter that store or return
 * the value unchanged, with one exception. status has no setter of its own: it is written only by
 * setSync, which also derives the sync flag from it. Nothing here computes the total from the
 * items or checks the dates, so callers keep those values consistent.
 */
package com.velritia.sfa.db;

import java.util.ArrayList;

public class FiscalNote{

	private String objectId;
	/**
	 * Stored by reference as passed to setInvoiceItems, so later changes to the caller's list show
	 * through getInvoiceItems.
	 */
	private ArrayList<Item> invoiceItems;
	private String customerName;
	private String customerLocationName;
	private String documentType;
	private String fiscalNoteDate;
	private String fiscalNoteOverdueDate;
	private String fiscalNoteNumber;
	private String status;
	/**
	 * Set directly by the caller; it is not summed from invoiceItems.
	 */
	private double fiscalNoteTotalValue;
	private boolean sync;
	private String customerId;
	private String customerLocationId;
	private int dueDays;
	private String prefix; 
	private String orderId;
	private int paymentTypeId;
	private int documentStateId;
	private int fiscalNotePrintNo;
	
	public void setInvoiceItems(ArrayList<Item> _invoiceItems){
		invoiceItems = _invoiceItems;
	}
	public ArrayList<Item> getInvoiceItems(){
		return invoiceItems;
	}
	public void setObjectId(String _objectId){
		objectId = _objectId;
	}
	public String getObjectId(){
		return objectId;
	}
	public String getCustomerName(){
		return customerName;
	}
	public void setCustomerName(String _customerName){
		customerName = _customerName;
	}
	public String getCustomerLocationName(){
		return customerLocationName;
	}
	public void setCustomerLocationName(String _customerLocationName){
		customerLocationName = _customerLocationName;
	}
	public void setDocumentType(String _documentType){
		documentType = _documentType;
	}
	/**
	 * Returns the value stored by setDocumentType; there is no getDocumentType.
	 */
	public String getInvoiceType(){
		return documentType;
	}
	public String getFiscalNoteDate(){
		return fiscalNoteDate;
	}
	public void setFiscalNoteDate(String _fiscalNoteDate){
		fiscalNoteDate = _fiscalNoteDate;
	}
	public void setFiscalNoteOverdueDate(String _overdueDate){
		fiscalNoteOverdueDate = _overdueDate;
	}
	public String getFiscalNoteOverdueDate(){
		return fiscalNoteOverdueDate;
	}
	public String getFiscalNoteNumber(){
		return fiscalNoteNumber;
	}
	public void setFiscalNotePrintNo(int _fiscalNotePrintNo){
		fiscalNotePrintNo = _fiscalNotePrintNo; 
	}
	public int getFiscalNotePrintNo(){
		return fiscalNotePrintNo;
	}
	public void setFiscalNoteNumber(String _fiscalNoteNumber){
		fiscalNoteNumber = _fiscalNoteNumber;
	}
	
	public double getFiscalNoteTotalValue(){
		return fiscalNoteTotalValue;
	}
	public void setFiscalNoteTotalValue(double _fiscalNoteTotalValue){
		fiscalNoteTotalValue = _fiscalNoteTotalValue;
	}
	/**
	 * Stores the raw string as status and sets sync true only for the exact, case-sensitive values
	 * Posted, A and Deleted. For example, "Posted" gives status Posted and sync true, while
	 * "posted" or "Pending" gives sync false. A null argument first sets status to null and then
	 * throws NullPointerException when equals is called on it.
	 */
	public void setSync(String syncString){
		status = syncString;
		if(syncString.equals("Posted") || 
				syncString.equals("A") ||
				syncString.equals("Deleted"))
			sync = true;
		else 
			sync = false;
	}
	public boolean getSync()
	{
		return sync;
	}
	
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getCustomerLocationId() {
		return customerLocationId;
	}
	public void setCustomerLocationId(String locationId) {
		customerLocationId = locationId;
	}
	
	public int getDueDays() {
		return dueDays;
	}
	public void setDueDays(int _dueDays) {
		dueDays = _dueDays;
	}
	public void setPrefix(String _prefix){
		prefix = _prefix;
	}
	public String getPrefix(){
		return prefix;
	}
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	/**
	 * Read-only here: setSync is its only writer.
	 */
	public String getStatus() {
		return status;
	}
	
	public int getPaymentTypeId() {
		return paymentTypeId;
	}
	
	public void setPaymentTypeId(int paymentTypeId) {
		this.paymentTypeId = paymentTypeId;
	}
	
	public int getDocumentStateId() {
		return documentStateId;
	}
	
	public void setDocumentStateId(int documentStateId) {
		this.documentStateId = documentStateId;
	}
	
}
