/*
 * One invoice line prepared for printing, filled from a cursor row by column name. The factory
 * also recomputes the three discount values from their percentages. A flat method is used when the
 * DiscCalcTypeId parameter is 0 or unset, and a cascading method otherwise. toString formats the
 * line as one text record.
 */
package com.velritia.sfa.models;

import android.database.Cursor;

import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;

public class InvoiceDetailForPrinting {
    public int OrderDetailId;
    public String ItemName;
    public String UM;
    public double Qtty;
    public double UnitPrice;
    public double VAT;
    public double VATAmount;
    public double VATPercent;
    public double DiscountedPrice;
    public double Amount;
    public int SpecialOfferId;
    /**
     * Percentages and values are nullable so that a missing discount stays null rather than 0.
     */
    public Double DiscOS;
    public Double DiscContract;
    public Double DiscManual;
    public Double DiscOSValue;
    public Double DiscContractValue;
    public Double DiscManualValue;
    public String BBD;
    public String Barcode;
    public String LotInfo;

    @Override
    public String toString() {
        // Null percentages print as 0, but a null value field passed to %.2f prints as "null".
        return String.format("{ItemName=%s UM=%s Qtty=%.2f UnitPrice=%.2f VAT=%.2f Amount=%.2f VATAmount=%.2f " +
                        "DiscOS=%.2f(%.2f%%) DiscContract=%.2f(%.2f%%) DiscManual=%.2f(%.2f%%) BBD=%s}",
                ItemName, UM, Qtty, UnitPrice, VAT, Amount, VATAmount, DiscOSValue, DiscOS != null ? DiscOS : 0,
                DiscContractValue, DiscContract != null ? DiscContract : 0, DiscManualValue, DiscManual != null ? DiscManual : 0, BBD, Barcode);
    }

    public static InvoiceDetailForPrinting newInvoiceDetailForPrinting(Cursor cursor) {
        InvoiceDetailForPrinting detail = new InvoiceDetailForPrinting();
        // getColumnIndexOrThrow throws when a column is absent, so the source query must supply
        // each of these columns.
        detail.OrderDetailId = cursor.getInt(cursor.getColumnIndexOrThrow("OrderDetailId"));
        detail.ItemName = cursor.getString(cursor.getColumnIndexOrThrow("ItemName"));
        detail.UM = cursor.getString(cursor.getColumnIndexOrThrow("UM"));
        detail.Qtty = cursor.getDouble(cursor.getColumnIndexOrThrow("Qtty"));
        detail.UnitPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("UnitPrice"));
        detail.VAT = cursor.getDouble(cursor.getColumnIndexOrThrow("VAT"));
        detail.VATPercent = cursor.getDouble(cursor.getColumnIndexOrThrow("VATPercent"));
        detail.Amount = cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));
        detail.VATAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("VATAmount"));
        detail.SpecialOfferId = cursor.getInt(cursor.getColumnIndexOrThrow("SpecialOfferId"));
        int idx = cursor.getColumnIndexOrThrow("DiscOS");
        detail.DiscOS = cursor.isNull(idx) ? null : cursor.getDouble(idx);
        idx = cursor.getColumnIndexOrThrow("DiscContract");
        detail.DiscContract = cursor.isNull(idx) ? null : cursor.getDouble(idx);
        idx = cursor.getColumnIndexOrThrow("DiscManual");
        detail.DiscManual = cursor.isNull(idx) ? null : cursor.getDouble(idx);
        idx = cursor.getColumnIndexOrThrow("DiscOSValue");
        detail.DiscOSValue = cursor.isNull(idx) ? null : cursor.getDouble(idx);
        idx = cursor.getColumnIndexOrThrow("DiscContractValue");
        detail.DiscContractValue = cursor.isNull(idx) ? null : cursor.getDouble(idx);
        idx = cursor.getColumnIndexOrThrow("DiscManualValue");
        detail.DiscManualValue = cursor.isNull(idx) ? null : cursor.getDouble(idx);
        detail.BBD = cursor.getString(cursor.getColumnIndexOrThrow("BBD"));
        // Barcode comes from the SearchCode column.
        detail.Barcode = cursor.getString(cursor.getColumnIndexOrThrow("SearchCode"));
        detail.DiscountedPrice = cursor.getDouble(cursor.getColumnIndex("DiscountedPrice"));
        // Flat mode: each percentage applies to the full Qtty times UnitPrice, without rounding.
        // For example, Qtty 2, UnitPrice 50, DiscOS 10 and DiscContract 5 give values 10 and 5.
        // Values whose percentage is null keep what the cursor held.
        if(Params.getIntParam("DiscCalcTypeId",0) == 0) {
            if (detail.DiscOS != null) {
                detail.DiscOSValue = (detail.Qtty * detail.UnitPrice * detail.DiscOS / 100);
            }
            if (detail.DiscContract != null) {
                detail.DiscContractValue = (detail.Qtty * detail.UnitPrice * detail.DiscContract / 100);
            }
            if (detail.DiscManual != null) {
                detail.DiscManualValue = (detail.Qtty * detail.UnitPrice * detail.DiscManual / 100);
            }
        }else{
            // discounts are applied one after another on the already discounted price
            double nPrice = detail.UnitPrice;

            if (detail.DiscOS != null) {
                double disc = Utils.roundPrice(nPrice * detail.DiscOS / 100);
                detail.DiscOSValue = Utils.roundTwoDecimals(detail.Qtty * disc);
                nPrice -= disc;
            }
            if (detail.DiscContract != null) {
                double disc = Utils.roundPrice(nPrice * detail.DiscContract / 100);
                detail.DiscContractValue = Utils.roundTwoDecimals(detail.Qtty * disc);
                nPrice -= disc;
            }
            // Manual is the last step, so the running price is not reduced after it.
            if (detail.DiscManual != null) {
                double disc = Utils.roundPrice(nPrice * detail.DiscManual / 100);
                detail.DiscManualValue = Utils.roundTwoDecimals(detail.Qtty * disc);
            }
        }
        return detail;
    }
}
