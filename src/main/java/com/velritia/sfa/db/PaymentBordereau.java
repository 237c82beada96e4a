/*
 * Holds one payment bordereau: an id, a document date, an optional device bank account id and a
 * list of PaymentBordereauDetail lines. The three persisted fields change only through setters
 * that mark a dirty flag and call entityChanged when the value really differs, and getChanges adds
 * just the dirty columns. Details receive this object as parent when the list is assigned, and
 * removed details are kept in a separate list. getTotalValue sums the detail amounts.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PaymentBordereau extends _Entity {
	private String paymentBordereauId;
	private boolean paymentBordereauIdIsDirty;
	private Date documentDate;
	private boolean documentDateIsDirty;
	private Integer deviceXBankAccountId;
	private boolean deviceXBankAccountIdIsDirty;

    /**
     * Field numbers passed to entityChanged to say which property changed.
     */
    public static final int Field_PaymentBordereauId = 1;
    public static final int Field_DocumentDate = 2;
    public static final int Field_DeviceXBankAccountId = 3;

	private List<PaymentBordereauDetail> paymentBordereauDetails;
	/**
	 * Starts as an empty list, while the details list stays null until it is set.
	 */
	private List<PaymentBordereauDetail> paymentBordereauDetailsDeleted = new ArrayList<>();
	
	/**
	 * Not dirty-tracked and not included in getChanges; initNew sets it to "None" and
	 * loadFromCursor reads it from the ObjectState column.
	 */
	private String objectState;

	/**
	 * Uses a random UUID and the current time through the setters, so both fields are dirty and
	 * appear in the first getChanges.
	 */
	public static PaymentBordereau initNew() {
		PaymentBordereau b = new PaymentBordereau();
		b.setPaymentBordereauId(UUID.randomUUID().toString());
		b.setDocumentDate(Calendar.getInstance().getTime());
    	b.setPaymentBordereauDetails(new ArrayList<>());
    	b.setObjectState("None");
    	return b;
	}
	
	public String getPaymentBordereauId() {
		return paymentBordereauId;
	}
	
	/**
	 * Assigning an equal value, null included, changes nothing and fires no event.
	 */
	public void setPaymentBordereauId(String paymentBordereauId) {
		if (!TextUtils.equals(this.paymentBordereauId, paymentBordereauId)) {
			this.paymentBordereauId = paymentBordereauId;
			this.paymentBordereauIdIsDirty = true;
			entityChanged(Field_PaymentBordereauId);
		}
	}	

	public Date getDocumentDate() {
		return documentDate;
	}
	
	public void setDocumentDate(Date documentDate) {
		if (!Utils.equals(this.documentDate, documentDate)) {
			this.documentDate = documentDate;
			this.documentDateIsDirty = true;
			entityChanged(Field_DocumentDate);
		}
	}	

	public Integer getDeviceXBankAccountId(){
		return this.deviceXBankAccountId;
	}
	
	public void setDeviceXBankAccountId(Integer deviceXBankAccountId) {
		if (!Utils.equals(this.deviceXBankAccountId, deviceXBankAccountId)) {
			this.deviceXBankAccountId = deviceXBankAccountId;
			this.deviceXBankAccountIdIsDirty = true;
			entityChanged(Field_DeviceXBankAccountId);
		}
	}

	public String getObjectState(){
		return this.objectState;
	}
	
	public void setObjectState(String state){
		this.objectState = state;
	}

	public List<PaymentBordereauDetail> getPaymentBordereauDetails(){
		return this.paymentBordereauDetails;
	}
	
	/**
	 * The list is stored as given and must not be null; only details present at this moment get
	 * their parent set, and details added later do not.
	 */
	public void setPaymentBordereauDetails(List<PaymentBordereauDetail> p){
		this.paymentBordereauDetails = p;
		for (PaymentBordereauDetail d : this.paymentBordereauDetails)
			d.setParent(this);
	}
	
	public List<PaymentBordereauDetail> getPaymentBordereauDetailsDeleted(){
		return this.paymentBordereauDetailsDeleted;
	}

	public void setPaymentBordereauDetailsDeleted(List<PaymentBordereauDetail> p){
		this.paymentBordereauDetailsDeleted = p;
	}

	/**
	 * A null list gives zero; otherwise every detail amount must be non-null for add to succeed.
	 * Amounts 10.50 and 4.25 give 14.75.
	 */
	public BigDecimal getTotalValue() {
		BigDecimal v;
		if (paymentBordereauDetails == null) {
			v = new BigDecimal(0d);
		} else {
			v = new BigDecimal(0d);
			for (PaymentBordereauDetail d : paymentBordereauDetails) {
				v = v.add(d.getAmount());
			}
		}
		return v;
	}
	

	@Override
	public void loadFromCursor(TCursor c) {
		// Values go through the setters, so any value that differs from the current one marks its
		// field dirty and fires entityChanged.
		setPaymentBordereauId( c.getStringOrEmpty( "PaymentBordereauId" ) );		
		try {
			// A date that fails to parse is silently skipped and documentDate keeps its previous
			// value.
			setDocumentDate( Utils.DBDATEFORMAT.parse(c.getStringOrEmpty("DocumentDate") ));
		} catch (ParseException e) {}
		
		int idx = c.getColumnIndex("BODeviceXBankAccountId");
		// A NULL column leaves deviceXBankAccountId unchanged instead of setting it to null.
		if (!(c.isNull( idx )))
		    setDeviceXBankAccountId(c.getIntWithStringEmptyCheck("BODeviceXBankAccountId"));
		setObjectState(c.getStringOrEmpty("ObjectState"));
		
	}
	
	@Override
	public String getTableName() {
		return "PaymentBordereau";
	}

	@Override
	public String getPkWhere() {
		// The id is placed inline inside single quotes rather than bound as a parameter.
		return "PaymentBordereauId = '" + getPaymentBordereauId() + "'";
	}
	
	@Override
	public ContentValues getChanges() {
		ContentValues values = super.getChanges();
		if (paymentBordereauIdIsDirty)
			values.put( "PaymentBordereauId", getPaymentBordereauId() );
		if (documentDateIsDirty)
			values.put( "DocumentDate", Utils.DBDATEFORMAT.format(getDocumentDate()));
		if (deviceXBankAccountIdIsDirty)
		    values.put("BODeviceXBankAccountId", getDeviceXBankAccountId());
		return values;
	}
	
}
