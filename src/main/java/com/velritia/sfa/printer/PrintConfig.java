/*
 * Holds one print configuration record: a template, a data field, the id of a SQL statement and an
 * XML root element name, with plain getters and setters. read fills all four from the cursor's
 * current row.
 */
package com.velritia.sfa.printer;

import android.database.Cursor;

public class PrintConfig {

	/**
	 * getValue returns the int given to each constant, e.g. Epson yields 1.
	 */
	public enum Id {

		Epson(1);

		private final int value;

		private Id(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}

	private String template;

	private String configData1;
	private String sqlStatementId;
	private String xmlRootElementName;

	public PrintConfig() {
		
	}
	
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getConfigData1() {
		return configData1;
	}

	public void setConfigData1(String configData1) {
		this.configData1 = configData1;
	}

	public String getSqlStatementId() {
		return sqlStatementId;
	}

	public void setSqlStatementId(String sqlStatementId) {
		this.sqlStatementId = sqlStatementId;
	}

	public String getXmlRootElementName() {
		return xmlRootElementName;
	}

	public void setXmlRootElementName(String xmlRootElementName) {
		this.xmlRootElementName = xmlRootElementName;
	}
	
	/**
	 * Reads a cursor into the entity. Does NOT advance the cursor.
	 */
	public void read(Cursor c) {
		// Columns are taken by position 0 to 3, so the query behind the cursor must select them in
		// exactly this order, and the cursor must already be on a row.
		this.setTemplate(c.getString(0));
		this.setConfigData1(c.getString(1));
		this.setSqlStatementId(c.getString(2));
		this.setXmlRootElementName(c.getString(3));
	}
}
