/*
 * Plain data holder for the header and totals of a printed document: issuer, document identity,
 * partner, delivery and payment details. Every field is a public string except two numeric totals.
 * It has no methods, so callers fill and read the fields directly and nothing here checks or
 * formats them.
 */
package com.velritia.sfa.printer;

class HeaderPrintInfo {
    public String PersEmitent;
    public String DocumentSeries;
    public String DocumentNumber;
    public String DocumentDate;
    public String DelegateName;
    public String CNPEmitent;
    public String PunctLucru;
    public String IdentityCardSeries;
    public String IdentityCardNo;
    public String IssuedBy;
    public String PartnerName;
    public String DistrictName;
    public String AdresaClient;
    public String PartnerHQ;
    public String FiscalRegistration;
    public String ComercialRegistration;
    public String ContBancarPartener;
    public String NumeBancaPartener;
    public String PunctLucruClient;
    /**
     * Numeric total kept beside the formatted TotalAmount string; nothing in this class keeps the
     * two in step.
     */
    public double TotalAmountValue;
    public String TotalAmount;
    public String VATRate;
    public String VATAmount;
    /**
     * Numeric counterpart of the VAT-inclusive total, stored separately from the string fields.
     */
    public double TotalAmountWithVATValue;
    public String TotalPayment;
    public String PaymentType;
    public String TransportNumber;
    public String DeliveryDate;
    public String DeliveryTime;
    public String TermenPlata;


}
