/*
 * Plain holder for one unit's credit figures: one public field plus private fields behind getter
 * and setter pairs, with no checks or derived values, so every figure is whatever a caller last
 * set.
 */
package com.velritia.sfa;

/**
 * Credit figures of one credit-control unit (a partner or partner address, per commercial
 * division when the control type works by division), as DatabaseManager.getCreditInfo fills them.
 */
public class CreditControlInfo {

    /** Credit limit; also read directly by the order checks. */
    public double maxCreditLimitAmount;

    /**
     * The class keeps no relation between total, overdue and available amounts, so a caller that
     * changes one must set the others itself.
     */
    private double totalDebit;
    private double overdueDebit;
    private double availableCreditLimit;
    /**
     * The day counts and the double amounts default to 0 until set, so a 0 here cannot be told
     * apart from a value never filled.
     */
    private int maxDueDays;
    private int currentDueDays;
    /**
     * This is kept as a String rather than a number, so it cannot be added to the double amounts
     * without parsing it first.
     */
    private String totalOrdersSold;
    private double unconfirmedPaymentValue;
    private double initialCharismaDebit;
    /**
     * This is a boxed Integer, so it is null until set; unboxing it without a check throws
     * NullPointerException.
     */
    private Integer commercialDivisionId;
    private String commercialDivisionName;

    public double getTotalDebit() {
        return totalDebit;
    }

    public void setTotalDebit(double totalDebit) {
        this.totalDebit = totalDebit;
    }

    public double getOverdueDebit() {
        return overdueDebit;
    }

    public void setOverdueDebit(double overdueDebit) {
        this.overdueDebit = overdueDebit;
    }

    public double getMaxCreditLimitAmount() {
        return maxCreditLimitAmount;
    }

    /**
     * This writes the same field as the public maxCreditLimitAmount, so a value set either way is
     * seen by both reads.
     */
    public void setMaxCreditLimitAmount(double maxCreditLimitAmount) {
        this.maxCreditLimitAmount = maxCreditLimitAmount;
    }

    public double getAvailableCreditLimit() {
        return availableCreditLimit;
    }

    public void setAvailableCreditLimit(double availableCreditLimit) {
        this.availableCreditLimit = availableCreditLimit;
    }

    public int getMaxDueDays() {
        return maxDueDays;
    }

    public void setMaxDueDays(int maxDueDays) {
        this.maxDueDays = maxDueDays;
    }

    public int getCurrentDueDays() {
        return currentDueDays;
    }

    public void setCurrentDueDays(int currentDueDays) {
        this.currentDueDays = currentDueDays;
    }

    /** Value of the orders not yet invoiced, already formatted for display. */
    public String getTotalOrdersSold() {
        return totalOrdersSold;
    }

    public void setTotalOrdersSold(String totalOrdersSold) {
        this.totalOrdersSold = totalOrdersSold;
    }

    public double getUnconfirmedPaymentValue() {
        return unconfirmedPaymentValue;
    }

    public void setUnconfirmedPaymentValue(double unconfirmedPaymentValue) {
        this.unconfirmedPaymentValue = unconfirmedPaymentValue;
    }

    public double getInitialCharismaDebit() {
        return initialCharismaDebit;
    }

    public void setInitialCharismaDebit(double initialCharismaDebit) {
        this.initialCharismaDebit = initialCharismaDebit;
    }

    public Integer getCommercialDivisionId() {
        return commercialDivisionId;
    }

    public void setCommercialDivisionId(Integer commercialDivisionId) {
        this.commercialDivisionId = commercialDivisionId;
    }

    public String getCommercialDivisionName() {
        return commercialDivisionName;
    }

    public void setCommercialDivisionName(String commercialDivisionName) {
        this.commercialDivisionName = commercialDivisionName;
    }
}
