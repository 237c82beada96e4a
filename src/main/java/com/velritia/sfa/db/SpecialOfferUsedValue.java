/*
 * Holds the consumed amounts and a discount for a special offer.
 */
package com.velritia.sfa.db;

public class SpecialOfferUsedValue {
	private double bOTotalConsumedAmount;
	private double bOTotalConsumedLimitedAmount;
	private double discount;
	
	
	public double getBOTotalConsumedAmount() {
		return bOTotalConsumedAmount;
	}
	public void setBOTotalConsumedAmount(double bOTotalConsumedAmount) {
		this.bOTotalConsumedAmount = bOTotalConsumedAmount;
	}
	public double getBOTotalConsumedLimitedAmount() {
		return bOTotalConsumedLimitedAmount;
	}
	public void setBOTotalConsumedLimitedAmount(double bOTotalConsumedLimitedAmount) {
		this.bOTotalConsumedLimitedAmount = bOTotalConsumedLimitedAmount;
	}
	public double getDiscount() {
		return discount;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}	
	
	/**
	 * Returns the same stored value as getBOTotalConsumedAmount. getTotalConsumedLimitedAmount
	 * mirrors the limited amount in the same way, so each pair of names reads a single field.
	 */
	public double getTotalConsumedAmount() {
		return getBOTotalConsumedAmount();
	}
	
	public double getTotalConsumedLimitedAmount() {
		return getBOTotalConsumedLimitedAmount();
	}	
	
}
