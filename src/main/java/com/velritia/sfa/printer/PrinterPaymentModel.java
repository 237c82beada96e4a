/*
 * Holds the payment, customer, sales person and issuing unit data for one printed payment
 * document, as private fields with plain getters and setters. PrinterFactory.prepareTextToPrint
 * reads the customer, amount, number, date, state, print count, sales person and phone values from
 * an instance returned by DatabaseManager.getPrinterData. The payment prefix and the unit fields
 * are not read there.
 */
package com.velritia.sfa.printer;

public class PrinterPaymentModel {
    private String customerName;
    private String nrOrdRegCom;
    private String cif;
    private String address;
    private String clientLocation;
    /**
     * Passed to FormatNoToTxt.formatValues when the label is built, and also logged.
     */
    private String paymentAmount;
    /**
     * When empty or "0", the paid-invoices note is left out of the printed amount.
     */
    private String payedPaymentsNo;
    private String paymentNo;
    /**
     * The label takes its prefix from DatabaseManager.getPaymentPrefix, not from this field.
     */
    private String paymentPrefix;
    /**
     * Converted with Utils.convertLongToDate for the label and printed in the short date format.
     */
    private Long paymentDate;
    private String salesManName;
    /**
     * Above zero, the document prints as a duplicate, numbered as printCount plus the copies being
     * printed.
     */
    private int printCount;
    /**
     * Compared with "Rejected" to decide whether the rejected block stays in the label;
     * prepareTextToPrint calls equals on it, so it must not be null there.
     */
    private String paymentState;


    /**
     * Issuing unit details; none of these fields is read by the label builder in PrinterFactory.
     */
    private String unitName;
    private String unitNrOrdRegCom;
    private String unitCIF;
    /**
     * Fills the SelfPhoneNo placeholder in the label.
     */
    private String selfPhoneNo;
    /**
     * Holds several address lines; the getter returns the stored array itself.
     */
    private String[] unitAddress;
    private String unitSocialAccount;
    private String unitAccount;
    private String unitBank;

    public String getPayedPaymentsNo() {
        return payedPaymentsNo;
    }

    public void setPayedPaymentsNo(String payedPaymentsNo) {
        this.payedPaymentsNo = payedPaymentsNo;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    public String getPaymentPrefix() {
        return paymentPrefix;
    }

    public void setPaymentPrefix(String paymentPrefix) {
        this.paymentPrefix = paymentPrefix;
    }

    public Long getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Long paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setClientLocation(String clientLocation) {
        this.clientLocation = clientLocation;
    }

    public String getClientLocation() {
        return clientLocation;
    }

    public String getNrOrdRegCom() {
        return nrOrdRegCom;
    }

    public void setNrOrdRegCom(String nrOrdRegCom) {
        this.nrOrdRegCom = nrOrdRegCom;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitNrOrdRegCom() {
        return unitNrOrdRegCom;
    }

    public void setUnitNrOrdRegCom(String unitNrOrdRegCom) {
        this.unitNrOrdRegCom = unitNrOrdRegCom;
    }

    public String getUnitCIF() {
        return unitCIF;
    }

    public void setUnitCIF(String unitCIF) {
        this.unitCIF = unitCIF;
    }

    public String getSelfPhoneNo() {
        return selfPhoneNo;
    }

    public void setSelfPhoneNo(String selfPhoneNo) {
        this.selfPhoneNo = selfPhoneNo;
    }

    public String[] getUnitAddress() {
        return unitAddress;
    }

    public void setUnitAddress(String[] unitAddress) {
        this.unitAddress = unitAddress;
    }

    public String getUnitSocialAccount() {
        return unitSocialAccount;
    }

    public void setUnitSocialAccount(String unitSocialAccount) {
        this.unitSocialAccount = unitSocialAccount;
    }

    public String getUnitAccount() {
        return unitAccount;
    }

    public void setUnitAccount(String unitAccount) {
        this.unitAccount = unitAccount;
    }

    public String getUnitBank() {
        return unitBank;
    }

    public void setUnitBank(String unitBank) {
        this.unitBank = unitBank;
    }

    public String getSalesManName() {
        return salesManName;
    }

    public void setSalesManName(String salesManName) {
        this.salesManName = salesManName;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public String getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(String paymentState) {
        this.paymentState = paymentState;
    }
}
