/*
 * Finds, once per cursor, the column positions that a customer query returns, so that rows can
 * then be read by int index instead of by name. get takes a cursor and fills one public int field
 * per column. Each index is valid only for that cursor's column layout. A different query needs a
 * new helper.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.adapters.TCursor;

public class CustomerCursorHelper {

	public int customerIdIndex;
	public int customerNameIndex;
	public int partnerIdIndex;
	public int locationNameIndex;
	public int locationIdIndex;
	public int partnerAddressIdIndex;
	public int objectStateIndex;
	public int categoryNameIndex;
	public int messageIndex;
	public int blockAfterCreditLimitIndex;
	public int blockAfterMaxOverdueDaysIndex;
	public int isBlockedOnHoldingIndex;
	public int isBlockedOnDivisionIndex;
	public int isBlockedOnPartnerIndex;
	public int isBlockedOnPartnerAddressIndex;
	public int customerMessageIndex;
	public int customerObjectStateIndex;

	public static CustomerCursorHelper get(TCursor cursor) {
		CustomerCursorHelper cursorHelper = new CustomerCursorHelper();
		// Identity, partner, location and credit-block columns use the OrThrow lookup. A query
		// that leaves any of them out fails here, before any row is read.
		cursorHelper.customerIdIndex = cursor
				.getColumnIndexOrThrow("CustomerId");
		cursorHelper.customerNameIndex = cursor
				.getColumnIndexOrThrow("CustomerName");
		cursorHelper.partnerIdIndex = cursor
				.getColumnIndexOrThrow("PartnerId");
		cursorHelper.locationNameIndex = cursor
				.getColumnIndexOrThrow("LocationName");
		cursorHelper.locationIdIndex = cursor
				.getColumnIndexOrThrow("LocationId");
		cursorHelper.partnerAddressIdIndex = cursor
				.getColumnIndexOrThrow("PartnerAddressId");
		// CategoryName, Message, ObjectState, CustomerMessage and CustomerObjectState use the
		// plain lookup. Queries may leave them out without stopping construction, so readers must
		// check the stored index before using it.
		cursorHelper.categoryNameIndex = cursor
				.getColumnIndex("CategoryName");
		cursorHelper.messageIndex = cursor.getColumnIndex("Message");
		cursorHelper.objectStateIndex = cursor
				.getColumnIndex("ObjectState");
		cursorHelper.blockAfterCreditLimitIndex = cursor
				.getColumnIndexOrThrow("BlockAfterCreditLimit");
		cursorHelper.blockAfterMaxOverdueDaysIndex = cursor
				.getColumnIndexOrThrow("BlockAfterMaxOverdueDays");
		cursorHelper.isBlockedOnHoldingIndex = cursor
				.getColumnIndexOrThrow("IsBlockedOnHolding");
		cursorHelper.isBlockedOnDivisionIndex = cursor
				.getColumnIndexOrThrow("IsBlockedOnDivision");
		cursorHelper.isBlockedOnPartnerIndex = cursor
				.getColumnIndexOrThrow("IsBlockedOnPartner");
		cursorHelper.isBlockedOnPartnerAddressIndex = cursor
				.getColumnIndexOrThrow("IsBlockedOnPartnerAddress");
		cursorHelper.customerMessageIndex = cursor
				.getColumnIndex("CustomerMessage");
		cursorHelper.customerObjectStateIndex = cursor
				.getColumnIndex("CustomerObjectState");
		return cursorHelper;
	}
}
