package com.velritia.sfa;

/**
 * Credit figures of one commercial division.
 */
public class DivisionCreditControl extends CreditControlInfo {
}
