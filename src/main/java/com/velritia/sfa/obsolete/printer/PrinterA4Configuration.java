/*
 * Builds a fixed-size text page for an A4 invoice. The page is a 69 by 135 character grid filled
 * with spaces, and both body rows and header and footer cells are read from the local database as
 * PrintData cells. Each cell is split into lines, padded to its width and copied into the grid,
 * and the grid is then joined into CRLF lines ending with a form feed. prepareForA4Print drives
 * the flow and must load the header before the body, because the header loader stores the document
 * totals in static fields that the body builder checks its own line sums against. The grid and
 * both totals are static, so each call resets them.
 */
package com.velritia.sfa.obsolete.printer;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Query;
import com.velritia.sfa.db.SalesmanInfo;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.models.InvoiceDetailForPrinting;
import com.velritia.sfa.printer.PrinterFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;

/**
 * presenter for printing A4 format invoices
 */
public class PrinterA4Configuration extends HeaderDetails {
    private static final boolean DEBUG = false;
    /**
     * Character grid used by every call: the first index is the page row and the second the
     * character column. prepareForA4Print replaces it on each call, so two prints running at the
     * same time would write into the same grid.
     */
    static char[][] matrix;
    /**
     * Page height in rows; printMatrix skips row 0, so 68 of these rows reach the output.
     */
    private static final int TABLE_ROWS = 69;
    /**
     * Page width in characters; a cell whose offset plus width passes this edge is cut so that it
     * ends one column before it.
     */
    private static final int TABLE_CHARACTERS = 135;
    private static final int MAXIMUM_ROWS_WITH_DATA = 2;

    /**
     * Net total without VAT, read from the document header in loadheaderAndFooterAndComments and
     * then compared with the summed lines in bodyElementsEx.
     */
    private static double totalAmount = 0;
    /**
     * Total with VAT; its difference from totalAmount is the VAT figure printed in the header and
     * the reference for the VAT part of the rounding offset.
     */
    private static double totalAmountWithVAT = 0;

    /**
     * Cap on item rows: bodyElementsEx stops once its printed-line counter reaches it, and
     * bodyElements stops once its row number does.
     */
    private static int MAX_ADMITED_ITEMS = 59;

    public PrinterA4Configuration() {

    }

    /**
     * Returns the whole page as one string for the printer. Example: with no cells at all, the
     * result is 68 lines of 135 spaces, each followed by CRLF, then a CR and a form feed (char
     * 12).
     */
    public static String prepareForA4Print(String documentId) {
        // The totals are static and would otherwise carry over from the previous document, so they
        // are reset before anything reads them.
        totalAmount = 0;
        totalAmountWithVAT = 0;
        matrix = new char[TABLE_ROWS][TABLE_CHARACTERS];
        fillMatrixWithEmptyChars();
        loadHeaderConfig();
        loadFooterConfig();
        // This call must come before bodyElementsEx: it sets totalAmount and totalAmountWithVAT,
        // which the body builder uses to work out the rounding offset.
        List<PrintData> mHeader = loadheaderAndFooterAndComments(documentId);
        List<PrintData> mBody = bodyElementsEx(documentId);
        // Each body cell is split into lines by its width and then padded, because
        // insertDataIntMatrix copies a fixed number of characters from each line.
        for (PrintData mData : mBody) {
            formatCellContent(mData);
            checkCellDataAndAlignment(mData);
        }
        // Body cells go in with multiline true, so a wrapped second line is printed and every
        // later body row moves down one line.
        insertDataIntMatrix(mBody, true);
        for (PrintData nData : mHeader) {
            // Each header cell is guarded on its own: a cell that fails to format is reported
            // silently through ACRA and the other cells still print.
            try {
                formatCellContent(nData);
                checkCellDataAndAlignment(nData);
            } catch (Exception m) {
                ACRA.getErrorReporter().handleSilentException(m);
            }
        }
        // Header cells are copied after the body, so where both use the same characters the header
        // text wins. Only the first line of each header cell is printed.
        insertDataIntMatrix(mHeader, false);
        // The trailing form feed after the last row ejects the page.
        return printMatrix() + "\r" + (char) 12;
    }

    /**
     * Builds the observations row. The text goes only into the NrCrt cell, with the label
     * 'Observatii: ' in front, and that cell is widened to the full 135 columns so the comment can
     * run across the whole table. It uses the setLine arguments (0, 60).
     */
    private static BodyDetails addObservations(String comments) {
        BodyDetails bd = new BodyDetails();
        bd.getNrCrt().setData("Observatii: " + comments);
        bd.getNrCrt().setLine(0, 60);
        bd.getNrCrt().setWidth(TABLE_CHARACTERS);
        return bd;
    }

    /**
     * Builds the payment note row: 'Incasata ', the given text and a period, all in the NrCrt cell
     * widened to the full page width. It uses the setLine arguments (0, 61), one step past the
     * observations row.
     */
    private static BodyDetails addInvoiceDetail(String noAndDate) {
        BodyDetails bd = new BodyDetails();
        bd.getNrCrt().setLine(0, 61);
        bd.getNrCrt().setData("Incasata " + noAndDate + ".");
        bd.getNrCrt().setWidth(TABLE_CHARACTERS);
        return bd;
    }

    /**
     * Builds one summary row for a percentage discount in bodyElements. The row has quantity 1,
     * and its unit price and amount are both the negated discountAmount. The item text says
     * whether the discount came from a product group offer or was entered manually. Example:
     * discount 10 and discountAmount 4 give the text with 10 formatted to two decimals, and a
     * price and amount of '-' followed by 4 formatted the same way.
     */
    private static BodyDetails addDiscountLine(int index, double discount, double discountAmount, boolean fromSpecialOffer, double vATPercent) {
        BodyDetails bd = new BodyDetails();
        bd.getNrCrt().setData("" + index);
        bd.getNrCrt().setLine(index, 13);
        if (fromSpecialOffer) {
            bd.getItemName().setData(Utils.TWODFORMAT.format(discount) + "% REDUCERE GRUP DE PRODUSE");
        } else {
            bd.getItemName().setData(Utils.TWODFORMAT.format(discount) + "% DISCOUNT MANUAL");
        }
        bd.getItemName().setLine(index, 13);

        bd.getMU().setData("---");
        bd.getMU().setLine(index, 13);
        bd.getQtty().setData("1");
        bd.getQtty().setLine(index, 13);
        bd.getUnitPrice().setData("-" + Utils.TWODFORMAT.format(discountAmount));
        bd.getUnitPrice().setLine(index, 13);
        bd.getAmount().setData("-" + Utils.TWODFORMAT.format(discountAmount));
        bd.getAmount().setLine(index, 13);
        bd.getVat().setData(Utils.NODECIMALFORMAT.format(vATPercent));  //VATPercent(for discount line)
        bd.getVat().setLine(index, 13);
        bd.getDetailVATAmount().setData("-" + Utils.TWODFORMAT.format(discountAmount * vATPercent));
        bd.getDetailVATAmount().setLine(index, 13);
        return bd;
    }

    /**
     * Same shape as addDiscountLine but for a fixed-value discount. The item text shows the amount
     * followed by the currency string taken from the app resources.
     */
    private static BodyDetails addValoricDiscountLine(int index, double discountAmount, double vATPercent) {
        BodyDetails bd = new BodyDetails();
        bd.getNrCrt().setData("" + index);
        bd.getNrCrt().setLine(index, 13);
        String currency = SFA.get().getString(R.string.currency);
        bd.getItemName().setData(Utils.TWODFORMAT.format(discountAmount) + " " + currency + " REDUCERE VALORICA");
        bd.getItemName().setLine(index, 13);
        bd.getMU().setData("---");
        bd.getMU().setLine(index, 13);
        bd.getQtty().setData("1");
        bd.getQtty().setLine(index, 13);
        bd.getUnitPrice().setData("-" + Utils.TWODFORMAT.format(discountAmount));
        bd.getUnitPrice().setLine(index, 13);
        bd.getAmount().setData("-" + Utils.TWODFORMAT.format(discountAmount));
        bd.getAmount().setLine(index, 13);
        bd.getVat().setData(Utils.NODECIMALFORMAT.format(vATPercent));//VATPercent(for discount line)
        bd.getVat().setLine(index, 13);
        bd.getDetailVATAmount().setData("-" + Utils.TWODFORMAT.format(discountAmount * vATPercent));
        bd.getDetailVATAmount().setLine(index, 13);
        return bd;
    }

    /**
     * Joins the non-empty address parts of the current cursor row with commas, in the order
     * street, local, building, flat, stair, city, and always ends with ', Romania'. Example:
     * street 'Main' and city 'Cluj' with all other parts empty give 'Main,Cluj, Romania'. If every
     * part is empty, the result is just ', Romania'.
     */
    private static String getCustomerLocationAddress(TCursor c) {
        StringBuffer address = new StringBuffer();
        if (c.getStringOrEmpty("Street").length() > 0) {
            address.append(c.getString("Street"));
        }
        if (c.getStringOrEmpty("LocalNumber").length() > 0) {
            address.append(",");
            address.append(c.getString("LocalNumber"));
        }
        if (c.getStringOrEmpty("BuildingNumber").length() > 0) {
            address.append(",");
            address.append(c.getString("BuildingNumber"));
        }
        if (c.getStringOrEmpty("FlatNumber").length() > 0) {
            address.append(",");
            address.append(c.getString("FlatNumber"));
        }
        if (c.getStringOrEmpty("StairNumber").length() > 0) {
            address.append(",");
            address.append(c.getString("StairNumber"));
        }
        if (c.getStringOrEmpty("City").length() > 0) {
            address.append(",");
            address.append(c.getString("City"));
        }
        address.append(",");
        address.append(" Romania");
        P.ls(" the address is " + address.toString());
        return address.toString();
    }

    /**
     *  logic for extracting and computing invoice details for printing
     */
    private static List<PrintData> bodyElementsEx(String documentId) {
        // localSUM and localVAT collect each line's amount minus all of its discounts. After the
        // loop they are checked against the header totals to find the rounding error.
        double localSUM = 0;
        double localVAT = 0;
        List<PrintData> bodyDetailsList = new ArrayList<>();
        ArrayList<InvoiceDetailForPrinting> details = new ArrayList<>();
        Cursor c = SFA.get().getDB().rawQuery(Query.loadInvoiceDetailsEx(documentId, true), null);
        // One map for each discount type. Each key combines a rate and a VAT rate, so all details
        // that share both values collapse into one negative summary row.
        HashMap<String, InvoiceDetailForPrinting> discountsOS = new HashMap<>();
        HashMap<String, InvoiceDetailForPrinting> discountsManual = new HashMap<>();
        HashMap<String, InvoiceDetailForPrinting> discountsContract = new HashMap<>();
        if (c.moveToFirst()) {
            do {
                InvoiceDetailForPrinting detail = InvoiceDetailForPrinting.newInvoiceDetailForPrinting(c);
                //add lot info
                Cursor cLotInfo = SFA.get().getDB().rawQuery(Query.queryOrderDetailXMaterialForLotInfo(Integer.toString(detail.OrderDetailId)), null);
                // The lot rows of this order line are joined as 'PropertyValue=Qtty' pairs
                // separated by '; '. Example: lots A with quantity 3 and B with quantity 2 give
                // 'A=3; B=2'. A detail with no lot rows keeps the LotInfo it was loaded with.
                StringBuilder lotInfo = new StringBuilder();
                if (cLotInfo.moveToFirst()) {
                    do {
                        if (lotInfo.length() == 0) {
                            lotInfo.append("");
                        } else {
                            lotInfo.append("; ");
                        }
                        lotInfo.append(cLotInfo.getString(cLotInfo.getColumnIndex("PropertyValue")) + "=" + Utils.NODECIMALFORMAT.format(cLotInfo.getDouble(cLotInfo.getColumnIndex("Qtty"))));

                    } while (cLotInfo.moveToNext());
                    detail.LotInfo = lotInfo.toString();
                }
                cLotInfo.close();
                details.add(detail);

                // The gross line amounts are added first; each discount found below is then taken
                // off these sums.
                localSUM += detail.Amount;
                localVAT += detail.VATAmount;

                String key;
                //manual
                if (detail.DiscManual != null && detail.DiscManual != 0) {
                    // The key joins the label, the discount rate and the VAT rate times 100.
                    // Details with the same discount rate but different VAT rates therefore get
                    // separate discount rows.
                    key = "Discount comercial " +
                            Utils.TWODFORMAT.format(detail.DiscManual) +
                            "%" +
                            "" +
                            Utils.NODECIMALFORMAT.format(detail.VAT * 100) +
                            "%";
                    // The discount and its VAT, rounded to two decimals for each detail, are taken
                    // off the running sums so those sums stay comparable with the header's net
                    // total.
                    localSUM -= detail.DiscManualValue;
                    localVAT -= Utils.roundTwoDecimals(detail.DiscManualValue * detail.VAT);
                    // A repeated key adds this detail's discount to the existing summary row. The
                    // first detail with a key creates the row with quantity 1, 'UM' set to '---',
                    // and a negative price, amount and VAT.
                    if (discountsManual.containsKey(key)) {
                        discountsManual.get(key).UnitPrice -= detail.DiscManualValue;
                        discountsManual.get(key).Amount -= detail.DiscManualValue;
                        discountsManual.get(key).VATAmount -= Utils.roundTwoDecimals(detail.DiscManualValue * detail.VAT);
                    } else {
                        InvoiceDetailForPrinting disc = new InvoiceDetailForPrinting();
                        disc.ItemName = key.replace("#", " - ");
                        disc.UM = "---";
                        disc.Qtty = 1d;
                        disc.UnitPrice = -detail.DiscManualValue;
                        disc.Amount = -detail.DiscManualValue;
                        disc.VATAmount = -Utils.roundTwoDecimals(detail.DiscManualValue * detail.VAT);
                        disc.VAT = detail.VAT;
                        disc.VATPercent = detail.VATPercent;
                        disc.BBD = "";
                        disc.DiscManual = detail.DiscManual;
                        disc.Barcode = "";
                        discountsManual.put(key, disc);
                    }
                }
                //contractual
                if (detail.DiscContract != null && detail.DiscContract != 0) {
                    // Contract discounts use the same keying and summing as manual discounts, in
                    // their own map.
                    key = "Discount contractual " +
                            Utils.TWODFORMAT.format(detail.DiscContract) +
                            "%" +
                            "" +
                            Utils.NODECIMALFORMAT.format(detail.VAT * 100) +
                            "%";

                    localSUM -= detail.DiscContractValue;
                    localVAT -= Utils.roundTwoDecimals(detail.DiscContractValue * detail.VAT);
                    if (discountsContract.containsKey(key)) {
                        discountsContract.get(key).UnitPrice -= detail.DiscContractValue;
                        discountsContract.get(key).Amount -= detail.DiscContractValue;
                        discountsContract.get(key).VATAmount -= Utils.roundTwoDecimals(detail.DiscContractValue * detail.VAT);
                    } else {
                        InvoiceDetailForPrinting disc = new InvoiceDetailForPrinting();
                        disc.ItemName = key.replace("#", " - ");
                        disc.UM = "---";
                        disc.Qtty = 1d;
                        disc.UnitPrice = -detail.DiscContractValue;
                        disc.Amount = -detail.DiscContractValue;
                        disc.VATAmount = -Utils.roundTwoDecimals(detail.DiscContractValue * detail.VAT);
                        disc.VAT = detail.VAT;
                        disc.VATPercent = detail.VATPercent;
                        disc.BBD = "";
                        disc.DiscContract = detail.DiscContract;
                        disc.Barcode = "";
                        discountsContract.put(key, disc);
                    }
                }
                //offer special
                if (detail.DiscOS != null && detail.DiscOS != 0) {
                    // Special offer discounts follow the same pattern again, in a third map.
                    key = "Discount oferta " +
                            Utils.TWODFORMAT.format(detail.DiscOS) +
                            "%" +
                            "" +
                            Utils.NODECIMALFORMAT.format(detail.VAT * 100) +
                            "%";

                    localSUM -= detail.DiscOSValue;
                    localVAT -= Utils.roundTwoDecimals(detail.DiscOSValue * detail.VAT);
                    if (discountsOS.containsKey(key)) {
                        discountsOS.get(key).UnitPrice -= detail.DiscOSValue;
                        discountsOS.get(key).Amount -= detail.DiscOSValue;
                        discountsOS.get(key).VATAmount -= Utils.roundTwoDecimals(detail.DiscOSValue * detail.VAT);
                    } else {
                        InvoiceDetailForPrinting disc = new InvoiceDetailForPrinting();
                        disc.ItemName = key.replace("#", " - ");
                        disc.UM = "---";
                        disc.Qtty = 1d;
                        disc.UnitPrice = -detail.DiscOSValue;
                        disc.Amount = -detail.DiscOSValue;
                        disc.VATAmount = -Utils.roundTwoDecimals(detail.DiscOSValue * detail.VAT);
                        disc.VAT = detail.VAT;
                        disc.VATPercent = detail.VATPercent;
                        disc.BBD = "";
                        disc.DiscOS = detail.DiscOS;
                        disc.Barcode = "";
                        discountsOS.put(key, disc);
                    }
                }

            } while (c.moveToNext());
            //after summing up (discounts + lines), add offset
            double offset = 0;
            double offsetVAT = 0;
            // If the lines net of discounts come to more than the header's net total, the surplus
            // is treated as rounding error to absorb. Example: lines summing to 100.02 against a
            // header total of 100.00 give an offset of 0.02, and offsetVAT is the local VAT minus
            // the header VAT. A sum at or below the header total leaves both values at 0.
            if (localSUM > totalAmount) {
                offset = localSUM - totalAmount;
                offsetVAT = localVAT - (totalAmountWithVAT - totalAmount);
                Log.i("bodyElementsEx", "errors accumulated sum:" +
                        Utils.TWODFORMAT.format(offset) +
                        "" +
                        Utils.TWODFORMAT.format(offsetVAT));
            }

            //adjust the sum using the TotalAmount
            for (Map.Entry<String, InvoiceDetailForPrinting> disc : discountsOS.entrySet()) {
                // HashMap iteration order does not follow insertion order, so the detail order
                // does not decide which summary row in a map is reached first.
                String key = disc.getKey().split("#")[0];
                int lastIdx = 0;
                // Looks for the last detail whose rate, written as the label plus a percent sign,
                // equals the key. lastIdx stays 0 when no detail matches, so in that case the row
                // is inserted at index 1.
                for (int idx = 0; idx < details.size(); idx++) {
                    if (details.get(idx).DiscOS != null &&
                            key.equals(
                                    "Discount oferta " +
                                            Utils.TWODFORMAT.format(details.get(idx).DiscOS) + "%")) {
                        lastIdx = idx;
                    }
                }

                // The offset is folded into the first special offer row that is not a 100 percent
                // discount, and then cleared. Because it is cleared, it is applied at most once
                // across all three maps.
                if (offset > 0 && disc.getValue().DiscOS != 100) {
                    disc.getValue().UnitPrice -= offset;
                    disc.getValue().Amount -= offset;
                    disc.getValue().VATAmount -= offsetVAT;
                    offset = offsetVAT = 0;
                }

                // Inserting into details shifts every later index, so rows placed later in this
                // loop are scanned against the list as it now stands.
                details.add(lastIdx + 1, disc.getValue());
            }
            // Manual discount rows are placed the same way, and they take the offset only if no
            // special offer row has already taken it.
            for (Map.Entry<String, InvoiceDetailForPrinting> disc : discountsManual.entrySet()) {
                String key = disc.getKey().split("#")[0];
                int lastIdx = 0;
                for (int idx = 0; idx < details.size(); idx++) {
                    if (details.get(idx).DiscManual != null &&
                            key.equals(
                                    "Discount comercial " +
                                            Utils.TWODFORMAT.format(details.get(idx).DiscManual) + "%")) {
                        lastIdx = idx;
                    }
                }

                if (offset > 0 && disc.getValue().DiscManual != 100) {
                    disc.getValue().UnitPrice -= offset;
                    disc.getValue().Amount -= offset;
                    disc.getValue().VATAmount -= offsetVAT;
                    offset = offsetVAT = 0;
                }

                details.add(lastIdx + 1, disc.getValue());
            }
            // Contract rows are not placed next to their items. Instead, the 1-based positions of
            // the matching details are collected and written into the row name, and the row is
            // appended at the end of the list.
            for (Map.Entry<String, InvoiceDetailForPrinting> disc : discountsContract.entrySet()) {
                String key = disc.getKey().split("#")[0];
                StringBuilder sb = new StringBuilder();
                for (int idx = 0; idx < details.size(); idx++) {
                    if (details.get(idx).DiscContract != null &&
                            key.equals(
                                    "Discount contractual " +
                                            Utils.TWODFORMAT.format(details.get(idx).DiscContract) + "%")) {
                        if (sb.length() > 0) sb.append(", ");
                        sb.append(String.valueOf(idx + 1));
                    }
                }

                // A contract row takes whatever offset is still left, with no check for a 100
                // percent rate.
                if (offset > 0) {
                    disc.getValue().UnitPrice -= offset;
                    disc.getValue().Amount -= offset;
                    disc.getValue().VATAmount -= offsetVAT;
                    offset = offsetVAT = 0;
                }

                disc.getValue().ItemName +=
                        ("" +
                                sb.toString() + ")");
                details.add(disc.getValue());
            }
        }
        c.close();
        //add observations
        String comments = DatabaseUtils.stringForQuery(SFA.get().getDB(),
                "select ifnull((select O.Comments from Orders O join Document D on D.OrderId = O.ObjectId where D.ObjectId=?), '')",
                new String[]{documentId});
        // The ifnull query returns an empty string when the document has no order or the order has
        // no comment, so the observations row is added only when there is text.
        if (!TextUtils.isEmpty(comments)) {
            BodyDetails mbx = addObservations(comments);
            bodyDetailsList.add(mbx.getNrCrt());
            bodyDetailsList.add(mbx.getItemName());
            bodyDetailsList.add(mbx.getMU());
            bodyDetailsList.add(mbx.getQtty());
            bodyDetailsList.add(mbx.getUnitPrice());
            bodyDetailsList.add(mbx.getAmount());
            bodyDetailsList.add(mbx.getVat());
            bodyDetailsList.add(mbx.getDetailVATAmount());
            bodyDetailsList.add(mbx.getBarcode());
            bodyDetailsList.add(mbx.getDiscountedPrice());
            // After its cells, the BodyDetails object itself is also added to the list.
            bodyDetailsList.add(mbx);
        }
        //order details
        int lineNo = -1;
        for (int idx = 0; idx < details.size() && lineNo < MAX_ADMITED_ITEMS; idx++) {
            lineNo++;
            InvoiceDetailForPrinting detail = details.get(idx);
            BodyDetails bd = new BodyDetails();
            // The row number shown is the detail's position in the list, discount rows included,
            // not lineNo.
            bd.getNrCrt().setData(String.valueOf(idx + 1));
            bd.getNrCrt().setLine(lineNo, 13);
            boolean lotInfoAdded = false;
            String itemName = detail.ItemName;
            // Lot data is joined onto the item name only when the name, a space and the lot data
            // together fit the name cell's width. Otherwise the lot data gets its own line below
            // the item.
            if (!(detail.LotInfo == null || TextUtils.equals(detail.LotInfo, ""))) {
                int lotInfoLength = detail.LotInfo.length();
                if (bd.getItemName().getWidth() >= itemName.length() + lotInfoLength + 1) {
                    itemName = itemName + " " + detail.LotInfo;
                    lotInfoAdded = true;
                }
            }
            bd.getItemName().setData(itemName);
            bd.getItemName().setLine(lineNo, 13);
            bd.getMU().setData(detail.UM);
            bd.getMU().setLine(lineNo, 13);
            // Money cells are rounded to two decimals before formatting, so the printed values
            // match the rounding used in the sums above.
            bd.getUnitPrice().setData(Utils.TWODFORMAT.format(Utils.roundTwoDecimals(detail.UnitPrice)));
            bd.getUnitPrice().setLine(lineNo, 13);
            bd.getQtty().setData(Utils.NODECIMALFORMAT.format(detail.Qtty));
            bd.getQtty().setLine(lineNo, 13);
            bd.getAmount().setData(Utils.TWODFORMAT.format(Utils.roundTwoDecimals(detail.Amount)));
            bd.getAmount().setLine(lineNo, 13);
            bd.getVat().setData(Utils.NODECIMALFORMAT.format(detail.VATPercent));
            bd.getVat().setLine(lineNo, 13);
            bd.getDetailVATAmount().setData(Utils.TWODFORMAT.format(Utils.roundTwoDecimals(detail.VATAmount)));
            bd.getDetailVATAmount().setLine(lineNo, 13);
            bd.getBarcode().setData(detail.Barcode);
            bd.getBarcode().setLine(lineNo, 13);
            bd.getDiscountedPrice().setData(Utils.TWODFORMAT.format(Utils.roundTwoDecimals(detail.DiscountedPrice)));
            bd.getDiscountedPrice().setLine(lineNo, 13);

            bodyDetailsList.add(bd.getNrCrt());
            bodyDetailsList.add(bd.getItemName());
            bodyDetailsList.add(bd.getMU());
            bodyDetailsList.add(bd.getQtty());
            bodyDetailsList.add(bd.getUnitPrice());
            bodyDetailsList.add(bd.getAmount());
            bodyDetailsList.add(bd.getVat());
            bodyDetailsList.add(bd.getDetailVATAmount());
            bodyDetailsList.add(bd.getBarcode());
            bodyDetailsList.add(bd.getDiscountedPrice());

            //optional line
            if (!lotInfoAdded && !(detail.LotInfo == null || TextUtils.equals(detail.LotInfo, ""))) {
                lineNo++;
                BodyDetails bd1 = new BodyDetails();
                bd1.getItemName().setLine(lineNo, 13);
                bd1.getItemName().setData(detail.LotInfo);
                bd1.getItemName().setWidth(131);
                bodyDetailsList.add(bd1.getNrCrt());
                bodyDetailsList.add(bd1.getItemName());
                bodyDetailsList.add(bd1.getMU());
                bodyDetailsList.add(bd1.getQtty());
                bodyDetailsList.add(bd1.getUnitPrice());
                bodyDetailsList.add(bd1.getAmount());
                bodyDetailsList.add(bd1.getVat());
                bodyDetailsList.add(bd1.getDetailVATAmount());
                bodyDetailsList.add(bd1.getBarcode());
                bodyDetailsList.add(bd1.getDiscountedPrice());
            }

        }

        // Payment note: when payments exist, each one is written as its type label, its number and
        // its internal date. If there are none, the note shows the due date from the document
        // header instead.
        TCursor cPayed = DatabaseManager.invoicePaymentDetails(documentId);

        if (cPayed.moveToFirst()) {
            StringBuffer invoiceNoAndDate = new StringBuffer();
            do {

                invoiceNoAndDate.append(
                        getPaymentType(cPayed.getStringOrEmpty("PaymentType")) + "" +
                                cPayed.getIntWithStringEmptyCheck("PaymentNo") + "" +
                                cPayed.getString("InternalDate")
                );

                // A separator goes between payments but not after the last one, so a single
                // payment gives no trailing ', '.
                if (!cPayed.isLast()) {
                    invoiceNoAndDate.append(", ");
                }
            } while (cPayed.moveToNext());
            BodyDetails mBd = addInvoiceDetail("" + invoiceNoAndDate.toString());
            bodyDetailsList.add(mBd.getNrCrt());
            bodyDetailsList.add(mBd.getItemName());
            bodyDetailsList.add(mBd.getMU());
            bodyDetailsList.add(mBd.getQtty());
            bodyDetailsList.add(mBd.getUnitPrice());
            bodyDetailsList.add(mBd.getAmount());
            bodyDetailsList.add(mBd.getVat());
            bodyDetailsList.add(mBd.getDetailVATAmount());
            bodyDetailsList.add(mBd.getBarcode());
            bodyDetailsList.add(mBd.getDiscountedPrice());
            bodyDetailsList.add(mBd);
        } else {
            TCursor mc = DatabaseManager.loadDocumentHeaderDetails(documentId, "");
            if (mc.moveToFirst()) {
                String overdueDate = mc.getString("OverdueDate");
                BodyDetails mBd = addInvoiceDetail("la termen " + overdueDate);
                mc.close();
                bodyDetailsList.add(mBd.getNrCrt());
                bodyDetailsList.add(mBd.getItemName());
                bodyDetailsList.add(mBd.getMU());
                bodyDetailsList.add(mBd.getQtty());
                bodyDetailsList.add(mBd.getUnitPrice());
                bodyDetailsList.add(mBd.getAmount());
                bodyDetailsList.add(mBd.getVat());
                bodyDetailsList.add(mBd.getDetailVATAmount());
                bodyDetailsList.add(mBd.getBarcode());
                bodyDetailsList.add(mBd.getDiscountedPrice());
                bodyDetailsList.add(mBd);
            }
        }
        cPayed.close();
        // totalAmountWithVAT is recomputed as totalAmount plus 24 percent. The header cells were
        // already given their data from the database totals, so this does not change what they
        // print.
        totalAmountWithVAT = totalAmount + (totalAmount * 0.24);
        return bodyDetailsList;
    }

    /**
     * Builds body rows from loadInvoiceDetails. A summary discount row is emitted whenever the
     * Discount or TotalDiscount value changes between consecutive rows, and again after the last
     * row. Item amounts are added to totalAmount and emitted percentage discounts are taken off
     * it.
     */
    private static List<PrintData> bodyElements(String documentId) {
        List<PrintData> bodyDetailsList = new ArrayList<PrintData>();
        TCursor c = DatabaseManager.loadInvoiceDetails(documentId);
        int index = 0;
        boolean hasDiscount = false;
        boolean hasValoricDiscount = false;
        double valoricBaseDiscount = -1;
        double baseDiscount = -1;
        double discountAmount = 0;
        double vATPercent = 0;
        boolean fromSpecialOffer = false;

        TCursor commentsCursor = DatabaseManager.loadDocumentHeaderDetails(documentId, "");
        if (commentsCursor.moveToFirst()) {
            // Comments of two or more characters become the observations row.
            if (commentsCursor.getString("Comments").length() > 1) {
                BodyDetails mbx = addObservations(commentsCursor.getString("Comments"));
                bodyDetailsList.add(mbx.getNrCrt());
                bodyDetailsList.add(mbx.getItemName());
                bodyDetailsList.add(mbx.getMU());
                bodyDetailsList.add(mbx.getQtty());
                bodyDetailsList.add(mbx.getUnitPrice());
                bodyDetailsList.add(mbx.getAmount());
                bodyDetailsList.add(mbx.getVat());
                bodyDetailsList.add(mbx.getDetailVATAmount());
                bodyDetailsList.add(mbx.getBarcode());
                bodyDetailsList.add(mbx.getDiscountedPrice());
                bodyDetailsList.add(mbx);
            }
        }
        commentsCursor.close();

        if (c.moveToFirst()) {
            do {
                index++;
                // Rows are numbered from 1, and discount rows draw their numbers from the same
                // counter. Once the counter reaches MAX_ADMITED_ITEMS, the remaining rows are
                // dropped.
                if (index >= MAX_ADMITED_ITEMS) {
                    break;
                }
                // A pending fixed-value discount is closed when this row's TotalDiscount differs
                // from it. The summary row takes the current number and the item moves to the next
                // one. Example: A and B with TotalDiscount 5, then C with 0, are numbered A 1, B
                // 2, discount row 3, C 4.
                if (hasValoricDiscount) {
                    if (c.getDouble("TotalDiscount") != valoricBaseDiscount) {
                        BodyDetails bd = addValoricDiscountLine(index, valoricBaseDiscount, vATPercent);
                        bodyDetailsList.add(bd.getNrCrt());
                        bodyDetailsList.add(bd.getItemName());
                        bodyDetailsList.add(bd.getMU());
                        bodyDetailsList.add(bd.getQtty());
                        bodyDetailsList.add(bd.getUnitPrice());
                        bodyDetailsList.add(bd.getAmount());
                        bodyDetailsList.add(bd.getVat());
                        bodyDetailsList.add(bd.getDetailVATAmount());
                        bodyDetailsList.add(bd.getBarcode());
                        bodyDetailsList.add(bd.getDiscountedPrice());
                        index++;
                        hasValoricDiscount = false;
                        valoricBaseDiscount = -1;
                    }
                }
                // A pending percentage discount is closed the same way, and its amount also comes
                // off totalAmount when the row is emitted.
                if (hasDiscount) {
                    if (c.getDouble("Discount") != baseDiscount) {
                        BodyDetails bd = addDiscountLine(index, baseDiscount, discountAmount, fromSpecialOffer, vATPercent);
                        bodyDetailsList.add(bd.getNrCrt());
                        bodyDetailsList.add(bd.getItemName());
                        bodyDetailsList.add(bd.getMU());
                        bodyDetailsList.add(bd.getQtty());
                        bodyDetailsList.add(bd.getUnitPrice());
                        bodyDetailsList.add(bd.getAmount());
                        bodyDetailsList.add(bd.getVat());
                        bodyDetailsList.add(bd.getDetailVATAmount());
                        bodyDetailsList.add(bd.getBarcode());
                        bodyDetailsList.add(bd.getDiscountedPrice());
                        index++;
                        hasDiscount = false;
                        totalAmount -= discountAmount;
                        discountAmount = 0;
                        fromSpecialOffer = false;
                    }
                }
                BodyDetails bd = new BodyDetails();
                bd.getNrCrt().setData(index + "");
                bd.getNrCrt().setLine(index, 13);
                bd.getItemName().setData(c.getStringOrEmpty("Name"));
                bd.getItemName().setLine(index, 13);
                bd.getMU().setData(c.getStringOrEmpty(""));
                bd.getMU().setLine(index, 13);
                bd.getUnitPrice().setData("" + Utils.TWODFORMAT.format(c.getDouble("ItemPrice")));
                bd.getUnitPrice().setLine(index, 13);
                bd.getQtty().setData(c.getStringOrEmpty(""));
                bd.getQtty().setLine(index, 13);
                bd.getAmount().setData("" + Utils.TWODFORMAT.format(c.getDouble("ItemPrice") * c.getDouble("")));
                bd.getAmount().setLine(index, 13);
                bd.getVat().setData(Utils.NODECIMALFORMAT.format(c.getDouble("VATPercent")));
                bd.getVat().setLine(index, 13);
                bd.getDetailVATAmount().setData(Utils.TWODFORMAT.format(c.getDouble("ItemPrice") * c.getDouble("") * c.getDouble("VATPercent") / 100));
                bd.getDetailVATAmount().setLine(index, 13);
                bd.getBarcode().setData(c.getString("SearchCode"));
                bd.getBarcode().setLine(index, 13);
                bd.getDiscountedPrice().setData(Utils.TWODFORMAT.format(c.getDouble("DiscountedPrice")));
                bd.getDiscountedPrice().setLine(index, 13);
                totalAmount += c.getDouble("ItemPrice") * c.getDouble("");
                // discountAmount grows by price times quantity times rate divided by 100 for each
                // row in the run, reading price and quantity back from the cells' text. Example:
                // 5.00 x 2 and 3.00 x 10, both at 10 percent, add 1 and 3 and give one row of
                // -4.00.
                if (c.getIntWithStringEmptyCheck("Discount") != 0) {
                    hasDiscount = true;
                    vATPercent = c.getDouble("VATPercent");
                    baseDiscount = c.getDouble("Discount");
                    discountAmount += (Double.parseDouble(bd.getUnitPrice().getData()) * Double.parseDouble(bd.getQtty().getData()) * baseDiscount) / 100;
                    P.ls(" sp offer id is " + c.getIntWithStringEmptyCheck("SpecialOfferId"));
                    // The special offer flag and the VAT rate used for the summary row come from
                    // the most recent discounted row.
                    if (c.getIntWithStringEmptyCheck("SpecialOfferId") != 0) {
                        fromSpecialOffer = true;
                    } else {
                        fromSpecialOffer = false;
                    }
                }
                if (c.getIntWithStringEmptyCheck("TotalDiscount") != 0) {
                    hasValoricDiscount = true;
                    vATPercent = c.getDouble("VATPercent");
                    valoricBaseDiscount = c.getDouble("TotalDiscount");
                }
                bodyDetailsList.add(bd.getNrCrt());
                bodyDetailsList.add(bd.getItemName());
                bodyDetailsList.add(bd.getMU());
                bodyDetailsList.add(bd.getQtty());
                bodyDetailsList.add(bd.getUnitPrice());
                bodyDetailsList.add(bd.getAmount());
                bodyDetailsList.add(bd.getVat());
                bodyDetailsList.add(bd.getDetailVATAmount());
                bodyDetailsList.add(bd.getBarcode());
                bodyDetailsList.add(bd.getDiscountedPrice());

                // The last row closes any pending discounts: the percentage discount first, then
                // the fixed-value discount, each taking the next number.
                if (c.isLast()) {
                    if (hasDiscount) {
                        index++;
                        BodyDetails mBd = addDiscountLine(index, baseDiscount, discountAmount, fromSpecialOffer, vATPercent);
                        bodyDetailsList.add(mBd.getNrCrt());
                        bodyDetailsList.add(mBd.getItemName());
                        bodyDetailsList.add(mBd.getMU());
                        bodyDetailsList.add(mBd.getQtty());
                        bodyDetailsList.add(mBd.getUnitPrice());
                        bodyDetailsList.add(mBd.getAmount());
                        bodyDetailsList.add(mBd.getVat());
                        bodyDetailsList.add(mBd.getDetailVATAmount());
                        bodyDetailsList.add(mBd.getBarcode());
                        bodyDetailsList.add(mBd.getDiscountedPrice());

                        totalAmount -= discountAmount;
                        discountAmount = 0;
                    }
                    if (hasValoricDiscount) {
                        index++;
                        BodyDetails mBd = addValoricDiscountLine(index, valoricBaseDiscount, vATPercent);
                        bodyDetailsList.add(mBd.getNrCrt());
                        bodyDetailsList.add(mBd.getItemName());
                        bodyDetailsList.add(mBd.getMU());
                        bodyDetailsList.add(mBd.getQtty());
                        bodyDetailsList.add(mBd.getUnitPrice());
                        bodyDetailsList.add(mBd.getAmount());
                        bodyDetailsList.add(mBd.getVat());
                        bodyDetailsList.add(mBd.getDetailVATAmount());
                        bodyDetailsList.add(mBd.getBarcode());
                        bodyDetailsList.add(mBd.getDiscountedPrice());
                    }
                }

            } while (c.moveToNext());
        }
        c.close();

        // The payment note is built exactly as in bodyElementsEx.
        TCursor cPayed = DatabaseManager.invoicePaymentDetails(documentId);

        if (cPayed.moveToFirst()) {
            StringBuffer invoiceNoAndDate = new StringBuffer();
            do {
                invoiceNoAndDate.append(
                        getPaymentType(cPayed.getStringOrEmpty("PaymentType")) +
                                "" +
                                cPayed.getIntWithStringEmptyCheck("PaymentNo") + "" +
                                cPayed.getString("InternalDate")
                );
                if (!cPayed.isLast()) {
                    invoiceNoAndDate.append(", ");
                }
            } while (cPayed.moveToNext());
            BodyDetails mBd = addInvoiceDetail("" + invoiceNoAndDate.toString());
            bodyDetailsList.add(mBd.getNrCrt());
            bodyDetailsList.add(mBd.getItemName());
            bodyDetailsList.add(mBd.getMU());
            bodyDetailsList.add(mBd.getQtty());
            bodyDetailsList.add(mBd.getUnitPrice());
            bodyDetailsList.add(mBd.getAmount());
            bodyDetailsList.add(mBd.getVat());
            bodyDetailsList.add(mBd.getDetailVATAmount());
            bodyDetailsList.add(mBd.getBarcode());
            bodyDetailsList.add(mBd.getDiscountedPrice());
            bodyDetailsList.add(mBd);
        } else {
            TCursor mc = DatabaseManager.loadDocumentHeaderDetails(documentId, "");
            if (mc.moveToFirst()) {

                String overdueDate = mc.getString("OverdueDate");
                BodyDetails mBd = addInvoiceDetail("la termen " + overdueDate);
                mc.close();
                bodyDetailsList.add(mBd.getNrCrt());
                bodyDetailsList.add(mBd.getItemName());
                bodyDetailsList.add(mBd.getMU());
                bodyDetailsList.add(mBd.getQtty());
                bodyDetailsList.add(mBd.getUnitPrice());
                bodyDetailsList.add(mBd.getAmount());
                bodyDetailsList.add(mBd.getVat());
                bodyDetailsList.add(mBd.getDetailVATAmount());
                bodyDetailsList.add(mBd.getBarcode());
                bodyDetailsList.add(mBd.getDiscountedPrice());
                bodyDetailsList.add(mBd);
            }
        }
        cPayed.close();

        totalAmountWithVAT = totalAmount + (totalAmount * 0.24);
        return bodyDetailsList;
    }

    /**
     * Maps the payment code, in upper or lower case, to its printed label. The codes c, k, o and t
     * each have a label, and any other code gives an empty string. The argument must not be null.
     */
    private static String getPaymentType(String type) {
        return type.equalsIgnoreCase("c") ? "chit." : (type.equalsIgnoreCase("k") ? "cec" :
                (type.equalsIgnoreCase("o") ? "ordin de plata" : (type.equalsIgnoreCase("t") ? "bilet la ordin" : "")));
    }

    /**
     * Fills the header and footer cells inherited from HeaderDetails from the document header, the
     * preferences and the salesman info, and returns them in one list. It also stores the header
     * totals in the static fields that bodyElementsEx reads.
     */
    private static List<PrintData> loadheaderAndFooterAndComments(String documentId) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        List<PrintData> elements = new ArrayList<PrintData>();
        TCursor c = DatabaseManager.loadDocumentHeaderDetails(documentId, "");
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(SFA.get());

        // Without a header row, the cursor-based cells are not set here and keep whatever data
        // they already held, and both totals stay 0.
        if (c.moveToFirst()) {
            PartnerName.setData(c.getStringOrEmpty("CustomerName"));
            ComercialRegistration.setData(c.getStringOrEmpty("ComercialRegistration"));
            FiscalRegistration.setData(c.getStringOrEmpty("FiscalCode"));

            // The partner's seat is cut out of Address: it starts after the first '-' (or at 0 if
            // there is none) and ends right after the first 'ROMANIA', which is marked by
            // appending '&'. Example: 'J1 - Str. X, ROMANIA, Sect' gives ' Str. X, ROMANIA'. An
            // '&' that appears earlier in the address ends the text there instead.
            String address = c.getString("Address");
            int i;
            int beginAt = 0;
            for (i = 0; i < address.length(); i++) {
                if (address.charAt(i) == '-') {
                    beginAt = i + 1;
                    break;
                }
            }
            try {
                address = address.replaceAll("ROMANIA", "ROMANIA" + "&");
            } catch (NullPointerException m) {
                m.printStackTrace();
            }
            int endAt = address.length();
            for (i = 0; i < address.length(); i++) {
                if (address.charAt(i) == '&') {
                    endAt = i;
                    break;
                }
            }
            // Substring failures are swallowed, for example when the first '-' comes after the end
            // marker. In that case PartnerHQ keeps its previous data.
            try {
                PartnerHQ.setData(address.substring(beginAt, endAt));
                P.ls(" new address is " + address.substring(beginAt, endAt));
            } catch (Exception m) {
            }
            DistrictName.setData(c.getStringOrEmpty("DistrictName"));
            ContBancarPartener.setData(c.getStringOrEmpty("BankAccount"));
            NumeBancaPartener.setData(c.getStringOrEmpty("BankName"));
            PunctLucruClient.setData(c.getStringOrEmpty("LocationName"));
            AdresaClient.setData(getCustomerLocationAddress(c));
            // The point of sale address comes from the default shared preferences and is empty
            // when it has not been set.
            PunctLucru.setData(sPref.getString("com.velritia.sfa.POINTOFSALEADDRESS", ""));
            DocumentSeries.setData(c.getStringOrEmpty("DocumentPrefix"));
            DocumentNumber.setData(c.getStringOrEmpty("DocumentNo"));
            DocumentDate.setData(c.getStringOrEmpty("DocumentDate"));
            TermenPlata.setData(c.getStringOrEmpty("OverdueDate"));
            // Delivery date and time are the device's current time when printing, not values
            // stored with the document.
            Calendar cal = Calendar.getInstance();
            Date date = cal.getTime();
            DeliveryDate.setData(dateFormat.format(date));
            DeliveryTime.setData(timeFormat.format(date));
            // These totals feed the footer cells below and the rounding check in bodyElementsEx.
            totalAmount = c.getDouble("Amount");
            totalAmountWithVAT = c.getDouble("TotalValue");
        }
        elements.add(PartnerName);
        elements.add(DocumentSeries);
        elements.add(ComercialRegistration);
        elements.add(FiscalRegistration);
        elements.add(PartnerHQ);
        elements.add(DistrictName);
        elements.add(ContBancarPartener);
        elements.add(NumeBancaPartener);
        elements.add(PunctLucruClient);
        elements.add(AdresaClient);
        elements.add(PunctLucru);
        elements.add(DocumentNumber);
        elements.add(DocumentDate);
        elements.add(NrAviz);
        elements.add(TermenPlata);
        SalesmanInfo info = SalesmanInfo.load();
        DelegateName.setData(info.SalesmanName);
        GestiuneMobila.setData("Gestiunea Mobila: " + info.SalesmanName);
        elements.add(GestiuneMobila);
        CNPEmitent.setData(info.CNP);
        IssuedBy.setData(info.EliberatDe);
        PersEmitent.setData(info.SalesmanName);
        TransportNumber.setData(info.NrTransport);
        // The identity card value is split into a two-character series and the remainder as the
        // number. Empty or shorter values leave both cells as they were.
        if (!TextUtils.isEmpty(info.SerieNrCI) && info.SerieNrCI.length() >= 2) {
            IdentityCardSeries.setData(info.SerieNrCI.substring(0, 2));
            IdentityCardNo.setData(info.SerieNrCI.substring(2));
        }
        TotalAmount.setData(Utils.TWODFORMAT.format(totalAmount));
        // VAT is the gross total minus the net total. Example: 100 and 124 give 24 formatted to
        // two decimals.
        VATAmount.setData(Utils.TWODFORMAT.format(totalAmountWithVAT - totalAmount));
        TotalPayment.setData(Utils.TWODFORMAT.format(totalAmountWithVAT));
        elements.add(DelegateName);
        elements.add(DeliveryDate);
        elements.add(DeliveryTime);
        elements.add(IdentityCardNo);
        elements.add(IdentityCardSeries);
        elements.add(IssuedBy);
        elements.add(PersEmitent);
        elements.add(CNPEmitent);
        elements.add(TransportNumber);
        elements.add(TotalAmount);
        elements.add(VATAmount);
        elements.add(TotalPayment);

        c.close();
        return elements;
    }

    /**
     * Pads every formatted line shorter than the cell width with spaces: on the right for align 0
     * and on the left for align 1. Example: width 8 with right alignment turns '12.50' into '
     * 12.50'. Lines that already fill the width, or cells with any other align value, are left as
     * they are.
     */
    private static void checkCellDataAndAlignment(PrintData data) {
        for (int i = 0; i < data.getFormattedValues().size(); i++) {
            if (data.getFormattedValues().get(i).length() < data.getWidth()) {
                int spacesToBeAdded = data.getWidth() - data.getFormattedValues().get(i).length();
                String filledAndAligned;
                // 0 = left aligned, 1 = right aligned
                if (data.getAlign() == 0) {
                    filledAndAligned = data.getFormattedValues().get(i) + addEmptyCells(spacesToBeAdded);
                    data.getFormattedValues().set(i, filledAndAligned);
                } else if (data.getAlign() == 1) {
                    filledAndAligned = addEmptyCells(spacesToBeAdded) + data.getFormattedValues().get(i);
                    data.getFormattedValues().set(i, filledAndAligned);
                }
            }
        }
    }


    /**
     * Returns empt spaces; zero or a negative count gives an empty string.
     */
    private static String addEmptyCells(int empt) {
        StringBuffer emptyCells = new StringBuffer();
        for (int i = 0; i < empt; i++) {
            emptyCells.append(" ");
        }
        return emptyCells.toString();
    }

    /**
     * Joins grid rows 1 through 68, each followed by CRLF. Row 0 is never output, so anything
     * written there does not print.
     */
    public static String printMatrix() {
        StringBuilder rowToBePrinted = new StringBuilder();
        for (int atRow = 1; atRow < matrix.length; atRow++) {
            rowToBePrinted.append(matrix[atRow]);
            rowToBePrinted.append("\r\n");   //carriage return + line feed
        }
        return rowToBePrinted.toString();
    }

    /**
     * The list returned by clampString becomes the cell's formatted lines, and insertDataIntMatrix
     * uses at most the first two of them.
     */
    public static void formatCellContent(PrintData p) {
        ArrayList<String> wrappedContent = PrinterFactory.clampString(p.getData(), p.getWidth());
        p.setFormattedValues(wrappedContent);
    }

    public static void insertDataIntMatrix(List<PrintData> mData, boolean multiline) {
        // offset counts the wrapped rows seen so far; every later cell lands that many rows lower
        // than its own line.
        int offset = 0;
        // The row whose cell wrapped; the rows after it move down once the next row starts.
        int wrappedLine = -1;
        for (int dataIndex = 0; dataIndex < mData.size(); dataIndex++) {
            PrintData data = mData.get(dataIndex);
            List<String> linesToPrint = data.getFormattedValues();
            // A cell with no lines is skipped and does not close a pending wrap.
            if (linesToPrint.size() == 0) {
                continue;
            }
            if (wrappedLine != -1 && data.getLine() != wrappedLine) {
                offset++;
                wrappedLine = -1;
            }
            int i;
            // Copy length is the cell width, or a cut length so the cell stops one column before
            // the right edge. Example: offset 130 and width 10 give 4 characters, in columns 130
            // to 133. Each line must be at least this long for arraycopy to succeed.
            if (data.getOffset() + data.getWidth() > TABLE_CHARACTERS) {
                i = TABLE_CHARACTERS - data.getOffset() - 1;
            } else {
                i = data.getWidth();
            }
            // A row index of TABLE_ROWS or more, from line plus offset, makes this copy throw
            // ArrayIndexOutOfBoundsException.
            System.arraycopy(
                    linesToPrint.get(0).toCharArray(),
                    0,
                    matrix[data.getLine() + offset],
                    data.getOffset(),
                    i
            );
            // Only the second line of a wrapped cell is printed, and any third or later line is
            // dropped. With multiline false, wrappedLine stays -1 and offset never grows.
            if (multiline && linesToPrint.size() > 1) {
                wrappedLine = data.getLine();
                System.arraycopy(
                        linesToPrint.get(1).toCharArray(),
                        0,
                        matrix[data.getLine() + offset + 1],
                        data.getOffset(),
                        i
                );
            }
        }
    }

    public static void fillMatrixWithEmptyChars() {
        for (int atRow = 0; atRow < matrix.length; atRow++) {
            for (int charIndex = 0; charIndex < matrix[0].length; charIndex++) {
                matrix[atRow][charIndex] = ' ';
            }
        }
    }
}
