/*
 * Holds one stored SQL statement for printing, with its id, the SQL text, an XML element name and
 * a relation-fields string, filled from a cursor row by read.
 */
package com.velritia.sfa.printer;

import android.database.Cursor;

public class PrintConfigSqlStatement {

	public PrintConfigSqlStatement() {
		
	}
	
	String printConfigSqlStatementId;
	String sql;
	String xmlElementName;
	String relationFields;

	public String getPrintConfigSqlStatementId() {
		return printConfigSqlStatementId;
	}

	public void setPrintConfigSqlStatementId(String printConfigSqlStatementId) {
		this.printConfigSqlStatementId = printConfigSqlStatementId;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getXmlElementName() {
		return xmlElementName;
	}

	public void setXmlElementName(String xmlElementName) {
		this.xmlElementName = xmlElementName;
	}

	public String getRelationFields() {
		return relationFields;
	}

	public void setRelationFields(String relationFields) {
		this.relationFields = relationFields;
	}
	
	/**
	 * Reads columns 0 to 3 by position from the current row without moving the cursor, so the
	 * selecting query must list id, SQL, element name and relation fields in that order.
	 */
	public void read(Cursor c) {
		this.setPrintConfigSqlStatementId(c.getString(0));
		this.setSql(c.getString(1));
		this.setXmlElementName(c.getString(2));
		this.setRelationFields(c.getString(3));
	}
	
}
