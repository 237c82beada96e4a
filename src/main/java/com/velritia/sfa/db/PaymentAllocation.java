package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

/**
 * Class representing a PaymentAllocation entity
 */
public class PaymentAllocation extends _Entity
{

	/**
	 * The ID (stored as integer) of the PaymentAllocation entity.
	 */
	private final static int ENTITY_ID = 6;

	/**
	 * Field Id of IsChecked
	 */
	public final static int Field_IsChecked = 3072;

	/**
	 * Field Id of Amount
	 */
	public final static int Field_Amount = 6144;

	/**
	 * Field Id of BODocumentId
	 */
	public final static int Field_BODocumentId = 12288;

	/**
	 * Field Id of BODocumentSiteId
	 */
	public final static int Field_BODocumentSiteId = 24576;

	/**
	 * Field Id of DocumentId
	 */
	public final static int Field_DocumentId = 49152;

	/**
	 * Field Id of PaymentId
	 */
	public final static int Field_PaymentId = 98304;

	/**
	 * Field Id of IsManualChecked
	 */
	public final static int Field_IsManualChecked = 196608;

	/**
	 * True if PaymentAllocation.IsChecked was changed since the last state reset
	 */
	private boolean isCheckedIsDirty = false;
	/**
	 * Holds the value for PaymentAllocation.IsChecked column
	 */
	private boolean isChecked;

	/**
	 * True if PaymentAllocation.Amount was changed since the last state reset
	 */
	private boolean amountIsDirty = false;
	/**
	 * Holds the value for PaymentAllocation.Amount column
	 */
	private double amount;

	/**
	 * True if PaymentAllocation.BODocumentId was changed since the last state reset
	 */
	private boolean bODocumentIdIsDirty = false;
	/**
	 * Holds the value for PaymentAllocation.BODocumentId column
	 */
	private Integer bODocumentId;

	/**
	 * True if PaymentAllocation.BODocumentSiteId was changed since the last state reset
	 */
	private boolean bODocumentSiteIdIsDirty = false;
	/**
	 * Holds the value for PaymentAllocation.BODocumentSiteId column
	 */
	private Integer bODocumentSiteId;

	/**
	 * True if PaymentAllocation.DocumentId was changed since the last state reset
	 */
	private boolean documentIdIsDirty = false;
	/**
	 * Holds the value for PaymentAllocation.DocumentId column
	 */
	private String documentId;

	/**
	 * True if PaymentAllocation.PaymentId was changed since the last state reset
	 */
	private boolean paymentIdIsDirty = false;
	/**
	 * Holds the value for PaymentAllocation.PaymentId column
	 */
	private String paymentId;

	/**
	 * True if PaymentAllocation.IsManualChecked was changed since the last state reset
	 */
	private boolean isManualCheckedIsDirty = false;
	/**
	 * Holds the value for PaymentAllocation.IsManualChecked column
	 */
	private boolean isManualChecked;

	// IsChecked

	/**
	 * Gets the IsChecked field value
	 */
	public boolean getIsChecked() {
		return isChecked;
	}

	/**
	 * Sets the IsChecked field value
	 */
	public void setIsChecked(boolean isChecked) {
		// Same-value writes are ignored, so checking an already checked allocation neither dirties
		// it nor raises a change.
		if (this.isChecked != isChecked)
		{
			this.isChecked = isChecked;
			this.isCheckedIsDirty = true;
			entityChanged(Field_IsChecked);
		}
	}

	/**
	 * Returns true if IsChecked was changed since the last state reset
	 */
	public boolean isIsCheckedDirty() {
		return isCheckedIsDirty;
	}

	// Amount

	/**
	 * Gets the Amount field value
	 */
	public double getAmount() {
		return amount;
	}

	/**
	 * Sets the Amount field value
	 */
	public void setAmount(double amount) {
		// Exact double comparison: any difference in bits counts as a change, and NaN is never
		// equal to itself.
		if (this.amount != amount)
		{
			this.amount = amount;
			this.amountIsDirty = true;
			entityChanged(Field_Amount);
		}
	}

	/**
	 * Returns true if Amount was changed since the last state reset
	 */
	public boolean isAmountDirty() {
		return amountIsDirty;
	}

	// BODocumentId

	/**
	 * Gets the BODocumentId field value
	 */
	public Integer getBODocumentId() {
		return bODocumentId;
	}

	/**
	 * Sets the BODocumentId field value
	 */
	public void setBODocumentId(Integer bODocumentId) {
		// Boxed Integer is compared through Utils.equals, so a null id is a value distinct from 0
		// and a change between them is tracked.
		if (!Utils.equals(this.bODocumentId, bODocumentId))
		{
			this.bODocumentId = bODocumentId;
			this.bODocumentIdIsDirty = true;
			entityChanged(Field_BODocumentId);
		}
	}

	/**
	 * Returns true if BODocumentId was changed since the last state reset
	 */
	public boolean isBODocumentIdDirty() {
		return bODocumentIdIsDirty;
	}

	// BODocumentSiteId

	/**
	 * Gets the BODocumentSiteId field value
	 */
	public Integer getBODocumentSiteId() {
		return bODocumentSiteId;
	}

	/**
	 * Sets the BODocumentSiteId field value
	 */
	public void setBODocumentSiteId(Integer bODocumentSiteId) {
		// Same null-aware Integer comparison as BODocumentId; null and 0 are different values
		// here.
		if (!Utils.equals(this.bODocumentSiteId, bODocumentSiteId))
		{
			this.bODocumentSiteId = bODocumentSiteId;
			this.bODocumentSiteIdIsDirty = true;
			entityChanged(Field_BODocumentSiteId);
		}
	}

	/**
	 * Returns true if BODocumentSiteId was changed since the last state reset
	 */
	public boolean isBODocumentSiteIdDirty() {
		return bODocumentSiteIdIsDirty;
	}

	// DocumentId

	/**
	 * Gets the DocumentId field value
	 */
	public String getDocumentId() {
		return documentId;
	}

	/**
	 * Sets the DocumentId field value
	 */
	public void setDocumentId(String documentId) {
		// TextUtils.equals treats two nulls as equal, so only a real change of the document id
		// dirties the field.
		if (!TextUtils.equals(this.documentId,documentId))
		{
			this.documentId = documentId;
			this.documentIdIsDirty = true;
			entityChanged(Field_DocumentId);
		}
	}

	/**
	 * Returns true if DocumentId was changed since the last state reset
	 */
	public boolean isDocumentIdDirty() {
		return documentIdIsDirty;
	}

	// PaymentId

	/**
	 * Gets the PaymentId field value
	 */
	public String getPaymentId() {
		return paymentId;
	}

	/**
	 * Sets the PaymentId field value
	 */
	public void setPaymentId(String paymentId) {
		// Null-safe comparison; re-assigning the same payment id leaves the flag clear.
		if (!TextUtils.equals(this.paymentId,paymentId))
		{
			this.paymentId = paymentId;
			this.paymentIdIsDirty = true;
			entityChanged(Field_PaymentId);
		}
	}

	/**
	 * Returns true if PaymentId was changed since the last state reset
	 */
	public boolean isPaymentIdDirty() {
		return paymentIdIsDirty;
	}

	// IsManualChecked

	/**
	 * Gets the IsManualChecked field value
	 */
	public boolean getIsManualChecked() {
		return isManualChecked;
	}

	/**
	 * Sets the IsManualChecked field value
	 */
	public void setIsManualChecked(boolean isManualChecked) {
		if (this.isManualChecked != isManualChecked)
		{
			this.isManualChecked = isManualChecked;
			this.isManualCheckedIsDirty = true;
			entityChanged(Field_IsManualChecked);
		}
	}

	/**
	 * Returns true if IsManualChecked was changed since the last state reset
	 */
	public boolean isIsManualCheckedDirty() {
		return isManualCheckedIsDirty;
	}

	// Register the DbManager for this entity
	public static void init() {
		// Must run before the registry is asked for a manager for PaymentAllocation; a repeat call
		// replaces the entry with a new instance.
		DbManagerRegistry.put(PaymentAllocation.class, new PaymentAllocationDbManager());
	}

	@Override
	public String getTableName() {
		return null;
	}

	@Override
	public String getPkWhere() {
		return null;
	}

	@Override
	public void loadFromCursor(TCursor c) {

	}

	@Override
	public void resetState() {
		// Resets the base state, then clears every field flag. A column added later needs its flag
		// cleared here as well, or it stays dirty across resets.
		super.resetState();

		paymentIdIsDirty = false;
		documentIdIsDirty = false;
		amountIsDirty = false;
		isCheckedIsDirty = false;
		isManualCheckedIsDirty = false;
		bODocumentIdIsDirty = false;
		bODocumentSiteIdIsDirty = false;
	}
}
