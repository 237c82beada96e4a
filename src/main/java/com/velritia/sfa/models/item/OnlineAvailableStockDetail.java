/*
 * Plain holder for one row of online available stock, with administration, site, lot, BBD date,
 * quantity and an order number. OnlineAvailableStockDetailDto fills it from JSON.
 */
package com.velritia.sfa.models.item;

import java.util.Date;

public class OnlineAvailableStockDetail {
	
	private String	stockAdministration;
	/**
	 * Boxed, so it stays null until set; toJson writes it as it is.
	 */
	private Double	qtty;
	/**
	 * Left null when the BBD text fails to parse.
	 */
	private Date	bBD;
	private String	site;
	private String	lotNumber;
	/**
	 * Stays 0 when OrderNo is missing or JSON null, because fromJson skips the setter then.
	 */
	private int		orderNo;

	public String getStockAdministration() {
		return stockAdministration;
	}
	public void setStockAdministration(String stockAdministration) {
		this.stockAdministration = stockAdministration;
	}
	public Double getQtty() {
		return qtty;
	}
	public void setQtty(Double qtty) {
		this.qtty = qtty;
	}
	public Date getBBD() {
		return bBD;
	}
	public void setBBD(Date bBD) {
		this.bBD = bBD;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getLotNumber() {
		return lotNumber;
	}
	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}
	public int getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
}
