/*
 * Plain holder of seven public string fields for one detail line of a printed document, with no
 * behavior of its own.
 */
package com.velritia.sfa.printer;

class DetailPrintInfo {
    public String NrCrt;
    public String ItemName;
    public String MU;
    public String Qtty;
    public String DiscountedPrice;
    public String Amount;
    public String Vat;
}
