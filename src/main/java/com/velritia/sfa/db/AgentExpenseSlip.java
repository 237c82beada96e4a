/*
 * Holds one expense slip's values in memory and records, field by field, whether each changed
 * since the last reset. Each setter compares the old and new value and acts only on a real
 * difference: it stores the value, raises that field's dirty flag and calls entityChanged with the
 * field's bit constant. AgentExpenseSlipDbManager reads these flags in getChanges to decide which
 * columns to write. resetState clears every flag together with the base state. init registers that
 * manager in DbManagerRegistry under this class.
 */
package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

import java.util.Date;

public class AgentExpenseSlip extends SyncEntityBase { 
	private static final int ENTITY_ID = 1;
	
	private double amount;
	private Integer expenseSlipTypeId;
	private String expenseSlipComType;
	private Date documentDate;
	private Integer expenseSlipComTypeId;
	private String expenseSlipType;
	private String comments;
	
	/**
	 * Each flag goes true on the first setter call that actually changes its field and stays true
	 * until resetState, so setting a value and then setting it back still leaves the field marked
	 * changed.
	 */
	private boolean amountIsDirty = false;
	private boolean expenseSlipTypeIdIsDirty = false;
	private boolean expenseSlipComTypeIsDirty = false;
	private boolean documentDateIsDirty = false;
	private boolean expenseSlipComTypeIdIsDirty = false;
	private boolean expenseSlipTypeIsDirty = false;
	private boolean commentsIsDirty = false;
	
	
// fields accessors
	
	public double getAmount() {
		return this.amount;
	}
	
	public void setAmount(double amount) {
		// Doubles are compared with !=, so writing the same amount again leaves the flag alone,
		// but NaN never equals itself and so marks the field changed every time.
		if (this.amount != amount) {
			this.amount = amount;
			amountIsDirty = true;
			entityChanged(Field_Amount);
		}		
	}
	
	 public boolean isAmountDirty() {
		return amountIsDirty;
	}
	
	public Integer getExpenseSlipTypeId() {
		return this.expenseSlipTypeId;
	}
	
	public void setExpenseSlipTypeId(Integer expenseSlipTypeId) {
		// Utils.equals is used here and for the other boxed and Date fields, where a reference
		// comparison would miss an equal value held in a different object.
		if (!Utils.equals(this.expenseSlipTypeId, expenseSlipTypeId)) {
			this.expenseSlipTypeId = expenseSlipTypeId;
			expenseSlipTypeIdIsDirty = true;
			entityChanged(Field_ExpenseSlipTypeId);
		}		
	}
	
	 public boolean isExpenseSlipTypeIdDirty() {
		return expenseSlipTypeIdIsDirty;
	}
	
	public String getExpenseSlipComType() {
		return this.expenseSlipComType;
	}
	
	public void setExpenseSlipComType(String expenseSlipComType) {
		// TextUtils.equals treats two nulls as equal, but null and the empty string count as
		// different, so switching between them marks the field changed.
		if (!TextUtils.equals(this.expenseSlipComType, expenseSlipComType)) {
			this.expenseSlipComType = expenseSlipComType;
			expenseSlipComTypeIsDirty = true;
			entityChanged(Field_ExpenseSlipComType);
		}		
	}
	
	 public boolean isExpenseSlipComTypeDirty() {
		return expenseSlipComTypeIsDirty;
	}
	
	public Date getDocumentDate() {
		return this.documentDate;
	}
	
	public void setDocumentDate(Date documentDate) {
		if (!Utils.equals(this.documentDate, documentDate)) {
			this.documentDate = documentDate;
			documentDateIsDirty = true;
			entityChanged(Field_DocumentDate);
		}		
	}
	
	 public boolean isDocumentDateDirty() {
		return documentDateIsDirty;
	}
	
	public Integer getExpenseSlipComTypeId() {
		return this.expenseSlipComTypeId;
	}
	
	public void setExpenseSlipComTypeId(Integer expenseSlipComTypeId) {
		if (!Utils.equals(this.expenseSlipComTypeId, expenseSlipComTypeId)) {
			this.expenseSlipComTypeId = expenseSlipComTypeId;
			expenseSlipComTypeIdIsDirty = true;
			entityChanged(Field_ExpenseSlipComTypeId);
		}		
	}
	
	 public boolean isExpenseSlipComTypeIdDirty() {
		return expenseSlipComTypeIdIsDirty;
	}
	
	public String getExpenseSlipType() {
		return this.expenseSlipType;
	}
	
	public void setExpenseSlipType(String expenseSlipType) {
		if (!TextUtils.equals(this.expenseSlipType, expenseSlipType)) {
			this.expenseSlipType = expenseSlipType;
			expenseSlipTypeIsDirty = true;
			entityChanged(Field_ExpenseSlipType);
		}		
	}
	
	 public boolean isExpenseSlipTypeDirty() {
		return expenseSlipTypeIsDirty;
	}
	
	public String getComments() {
		return this.comments;
	}
	
	public void setComments(String comments) {
		if (!TextUtils.equals(this.comments, comments)) {
			this.comments = comments;
			commentsIsDirty = true;
			entityChanged(Field_Comments);
		}		
	}
	
	 public boolean isCommentsDirty() {
		return commentsIsDirty;
	}
	

	public static void init() {
		// Registers the manager under AgentExpenseSlip.class so that registry lookups for this
		// type get an AgentExpenseSlipDbManager.
		DbManager<AgentExpenseSlip> dbManager = new AgentExpenseSlipDbManager();
		DbManagerRegistry.put(AgentExpenseSlip.class, dbManager);
	}	

	@Override
	public void loadFromCursor(TCursor c) {
	}

	@Override
	public String getPkWhere() {
		return null;
	}

	@Override
	public String getTableName() {
		return null;
	}

	@Override
	public void resetState() {
		// The base state is cleared first, then the seven field flags, so no dirty flag survives
		// from before the call.
		super.resetState();
		commentsIsDirty = false;
		expenseSlipTypeIsDirty = false;
		expenseSlipComTypeIsDirty = false;
		documentDateIsDirty = false;
		expenseSlipTypeIdIsDirty = false;
		expenseSlipComTypeIdIsDirty = false;
		amountIsDirty = false;
	}

	
	// fields type IDs
	public static final int Field_Amount = 512;
	/**
	 * Each field constant is a distinct power of two from 512 to 32768, so entityChanged receives
	 * one bit per field and the values can be combined without overlap.
	 */
	public static final int Field_ExpenseSlipTypeId = 1024;
	public static final int Field_ExpenseSlipComType = 2048;
	public static final int Field_DocumentDate = 4096;
	public static final int Field_ExpenseSlipComTypeId = 8192;
	public static final int Field_ExpenseSlipType = 16384;
	public static final int Field_Comments = 32768;
}
