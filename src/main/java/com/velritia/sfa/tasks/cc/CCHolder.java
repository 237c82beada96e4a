/*
 * Pairs the status text that a customer location's list row shows with the debit total behind it;
 * both fields are public and mutable.
 */
package com.velritia.sfa.tasks.cc;

/**
 * Credit-control result of one customer location for the list rows.
 */
public class CCHolder {
    /** Blocked status text ("Da"/"Nu", per division when there are several, or "BO" for a manual block). */
    public String status;
    /** Total debit of the credit units the status was computed from. */
    public double totalDebit;

    public CCHolder(String status, double totalDebit) {
        this.status = status;
        this.totalDebit = totalDebit;
    }
}
