/*
 * Holds one product row for LastOrdersDialog: its name, the code matched against order rows, and
 * the last and previous order quantities as formatted text, each null until a matching row is
 * added.
 */
package com.velritia.sfa.popup;

class ProductItem {

	private String name;
	private String previousQtty;
	private String lastQtty;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreviousQtty() {
		return previousQtty;
	}

	public void setPreviousQtty(String previousQtty) {
		this.previousQtty = previousQtty;
	}

	public String getLastQtty() {
		return lastQtty;
	}

	public void setLastQtty(String lastQtty) {
		this.lastQtty = lastQtty;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
