/*
 * Represents one payment line on a bordereau, keyed by PaymentBordereauId and PaymentId. Only
 * those two key fields are dirty-tracked and written by getChanges. The other fields, such as
 * payment number, date, amount, customer, location and print count, are filled from a cursor and
 * are never written back.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

import java.math.BigDecimal;
import java.util.Date;

public class PaymentBordereauDetail extends _Entity {

	private String paymentBordereauId;
	private boolean paymentBordereauIdIsDirty;
	private String paymentId;
	private boolean paymentIdIsDirty;
	/**
	 * The fields from here on have no dirty flags, so changing them never reaches getChanges.
	 */
	private String paymentNo;
	private Date paymentDate;
	private BigDecimal amount;
	private String customerName;
	private String locationName;
	private int printCount;
	
	public static final int Field_PaymentBordereauId = 1;
	public static final int Field_PaymentId = 2;

	
	public String getPaymentBordereauId(){
		return this.paymentBordereauId;
	}
	
	public void setPaymentBordereauId(String id){
		if (!TextUtils.equals(this.paymentBordereauId, id)) {
			this.paymentBordereauId = id;
			this.paymentBordereauIdIsDirty = true;
			entityChanged(Field_PaymentBordereauId);
		}
	}	
	
	public String getPaymentId(){
		return this.paymentId;
	}
	
	public void setPaymentId(String id){
		if (!TextUtils.equals(this.paymentId, id)) {
			this.paymentId = id;
			this.paymentIdIsDirty = true;
			entityChanged(Field_PaymentId);
		}
	}	


	public String getPaymentNo(){
		return this.paymentNo;
	}
	
	public void setPaymentNo(String paymentNo){
		this.paymentNo = paymentNo;
	}	


	public Date getPaymentDate(){
		return this.paymentDate;
	}
	
	public void setPaymentDate(Date date){
		this.paymentDate = date;
	}	
	
	public BigDecimal getAmount(){
		return this.amount;
	}
	
	public void setAmount(BigDecimal amount){
		this.amount = amount;
	}	

	public String getCustomerName(){
		return this.customerName;
	}
	
	public void setCustomerName(String name){
		this.customerName = name;
	}	
	
	public String getLocationName(){
		return this.locationName;
	}
	
	public void setLocationName(String name){
		this.locationName = name;
	}	

	public int getPrintCount(){
		return this.printCount;
	}
	
	public void setPrintCount(int count){
		this.printCount = count;
	}
	
	@Override
	public void loadFromCursor(TCursor c) {
		setPaymentBordereauId(c.getStringOrEmpty("PaymentBordereauId"));
		// The payment id is read from the ObjectId column, not from a PaymentId column.
		setPaymentId(c.getStringOrEmpty("ObjectId"));
		setPaymentNo(c.getStringOrEmpty("PaymentNo"));
		setCustomerName(c.getStringOrEmpty("CustomerName"));
		setLocationName(c.getStringOrEmpty("LocationName"));
		// PaymentDate is stored as a long, and the read allows for a NULL value before Utils
		// converts it to a Date.
		setPaymentDate(Utils.convertLongToDate(c.getLongNull("PaymentDate")));
		// The amount is parsed from text so its exact decimal digits are kept; the text must be a
		// valid decimal or the BigDecimal constructor throws NumberFormatException.
		setAmount(new BigDecimal(c.getString("Amount")));
		setPrintCount(c.getIntOptimized("PrintCount"));
	}
	
	@Override
	public String getTableName() {
		return "PaymentBordereauDetail";
	}

	@Override
	public String getPkWhere() {
		// Both ids are placed inline in single quotes, and together they identify one row.
		return "PaymentBordereauId = '" + getPaymentBordereauId() + "' AND PaymentId = '" + getPaymentId() + "'";
	}
	
	/**
	 * Only PaymentBordereauId and PaymentId are ever added, and each only when its setter changed
	 * it.
	 */
	@Override
	public ContentValues getChanges(){
		ContentValues values = super.getChanges();
		if (paymentBordereauIdIsDirty)
			values.put("PaymentBordereauId", getPaymentBordereauId());
		if (paymentIdIsDirty)
			values.put("PaymentId", getPaymentId());
		return values;
	}
	
}
