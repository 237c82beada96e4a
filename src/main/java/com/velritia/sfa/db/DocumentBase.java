/*
 * Holds the delegate and transport details that an issued document carries, as plain getter and
 * setter pairs with no checks, so any of them may be null or empty. The class is abstract and
 * declares no table, key filter or cursor reading of its own. These overrides return null or do
 * nothing, so the values reach the object only through the setters.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.adapters.TCursor;

/**
 * Common part of the issued documents (invoice, internal delivery note): the delegate who hands
 * the goods over and the transport, printed on the document and saved with it (Document.Delegate*,
 * Document.Transport*).
 */
public abstract class DocumentBase extends _Entity {

	private String delegateName;
	private String delegatePIN;
	private String delegateIdentityCard;
	private String delegateIssuedBy;
	private String transportType;
	private String transportNumber;

	public String getDelegateName() {
		return delegateName;
	}

	public void setDelegateName(String delegateName) {
		this.delegateName = delegateName;
	}

	public String getDelegatePIN() {
		return delegatePIN;
	}

	public void setDelegatePIN(String delegatePIN) {
		this.delegatePIN = delegatePIN;
	}

	public String getDelegateIdentityCard() {
		return delegateIdentityCard;
	}

	public void setDelegateIdentityCard(String delegateIdentityCard) {
		this.delegateIdentityCard = delegateIdentityCard;
	}

	public String getDelegateIssuedBy() {
		return delegateIssuedBy;
	}

	public void setDelegateIssuedBy(String delegateIssuedBy) {
		this.delegateIssuedBy = delegateIssuedBy;
	}

	public String getTransportType() {
		return transportType;
	}

	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}

	public String getTransportNumber() {
		return transportNumber;
	}

	public void setTransportNumber(String transportNumber) {
		this.transportNumber = transportNumber;
	}

	/**
	 * Reads no column, so a cursor load leaves the delegate and transport fields as they were.
	 */
	@Override
	public void loadFromCursor(TCursor cursor) {
	}

	@Override
	public String getTableName() {
		return null;
	}

	@Override
	public String getPkWhere() {
		return null;
	}
}
