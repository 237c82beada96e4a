package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;

/*
 * Command 49 builders: each checks its arguments and assembles the command text before sending it.
 */
public class DP25ROU extends FPBase {

    /** Command 49 Selling with absolute sum discount Variant 1 Version 14. */
    public FiscalResponse command49Variant1Version14(String TextRow1, String TextRow2, String TaxGroup, String ItemPrice, String ItemQuantity, String SellWithAbsoluteSumDiscount) throws IOException, FiscalPrinterException, IllegalArgumentException {
        // Checks run only when getChkInputParams() is on. Each failure throws
        // IllegalArgumentException with a code: -10500 for a null or empty value, -10502 for text
        // that is too long, -10506 for a number above its limit, -10508 for a quantity above its
        // limit.
        if (this.getChkInputParams()) {
            if (TextRow1 == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TextRow1.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            // A row may hold at most 30 characters, which matches the cut length used when
            // auto-cut is on.
            if (TextRow1.length() > 30) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (TextRow2 == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TextRow2.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TextRow2.length() > 30) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (TaxGroup == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            // The tax group must be exactly one character. Nothing separates it from the price in
            // the command text, so a longer group would run into the price digits.
            if (TaxGroup.length() > 1) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (ItemPrice == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (ItemPrice.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            // Only the upper limit of 99999999 is checked for the price here; no lower limit is
            // applied.
            if (toDouble(ItemPrice) > 99999999.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (ItemQuantity == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (ItemQuantity.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            // Quantity uses its own code, -10508, so a caller can tell an oversized quantity from
            // an oversized price (-10506).
            if (toDouble(ItemQuantity) > 99999999.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10508) + ")");
            }
            if (SellWithAbsoluteSumDiscount == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            // The absolute discount is only checked for presence; no range is applied to it.
            if (SellWithAbsoluteSumDiscount.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
        }
        // Command text layout: TextRow1, newline, TextRow2, tab, tax group, price, '*', quantity,
        // ';', absolute discount. For example "Milk", "1L", "B", "2.50", "3" and "0.50" give
        // "Milk\n1L\tB2.50*3;0.50".
        String InputString = "";
        // Auto-cut only shortens values. With checks on, overlong values are already rejected
        // above, so cutting changes the text only when checks are off.
        if (this.getAutoCutInputParams()) {
            if (TextRow1.length() > 30) {
                InputString += TextRow1.substring(0, 30);
            }
            else {
                InputString += TextRow1;
            }
        }
        else {
            InputString += TextRow1;
        }
        // The newline separates the two text rows and must come before TextRow2.
        InputString += "\n";
        if (this.getAutoCutInputParams()) {
            if (TextRow2.length() > 30) {
                InputString += TextRow2.substring(0, 30);
            }
            else {
                InputString += TextRow2;
            }
        }
        else {
            InputString += TextRow2;
        }
        // The tab marks where the texts end and the tax group begins. It is needed even when no
        // text row is sent, as in the other variants.
        InputString += "\t";
        if (this.getAutoCutInputParams()) {
            if (TaxGroup.length() > 1) {
                InputString += TaxGroup.substring(0, 1);
            }
            else {
                InputString += TaxGroup;
            }
        }
        else {
            InputString += TaxGroup;
        }
        // The price is appended directly after the one-character tax group, with no separator
        // between them.
        InputString += (ItemPrice);
        InputString = InputString + "*";
        InputString += (ItemQuantity);
        // ';' marks the value that follows as an absolute sum discount; the percent variants use
        // ',' in this position instead.
        InputString = InputString + ";";
        InputString += (SellWithAbsoluteSumDiscount);
        // The printer's reply from customCommand is not read here. The returned response always
        // carries 0, whatever the printer answered.
        customCommand(49, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }

    /** Command 49 Selling with percent discount Variant 2 Version 0. */
    public FiscalResponse command49Variant2Version0(String TaxGroup, String ItemPrice, String SellWithPercentDiscount) throws IOException, FiscalPrinterException, IllegalArgumentException {
        // Same checks as the other variants, plus a percent discount range of -99 to 99. Above 99
        // it fails with -10506 and below -99 with -10507.
        if (this.getChkInputParams()) {
            if (TaxGroup == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() > 1) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (ItemPrice == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (ItemPrice.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(ItemPrice) > 99999999.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (SellWithPercentDiscount == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (SellWithPercentDiscount.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            // The percent limit of 99 reuses code -10506, the same code as an oversized price, so
            // the code alone does not tell which field failed.
            if (toDouble(SellWithPercentDiscount) > 99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (toDouble(SellWithPercentDiscount) < -99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10507) + ")");
            }
        }
        // Layout without text rows or quantity: tab, tax group, price, ',', percent. For example
        // "A", "10.00" and "5" give "\tA10.00,5".
        String InputString = "";
        InputString += "\t";
        if (this.getAutoCutInputParams()) {
            if (TaxGroup.length() > 1) {
                InputString += TaxGroup.substring(0, 1);
            }
            else {
                InputString += TaxGroup;
            }
        }
        else {
            InputString += TaxGroup;
        }
        InputString += (ItemPrice);
        // ',' marks the value that follows as a percent discount rather than an absolute sum.
        InputString = InputString + ",";
        InputString += (SellWithPercentDiscount);
        customCommand(49, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }

    /** Command 49 Selling with percent discount Variant 2 Version 2. */
    public FiscalResponse command49Variant2Version2(String TaxGroup, String ItemPrice, String ItemQuantity, String SellWithPercentDiscount) throws IOException, FiscalPrinterException, IllegalArgumentException {
        // Checks for tax group, price, quantity and percent discount. They apply only when
        // getChkInputParams() is on.
        if (this.getChkInputParams()) {
            if (TaxGroup == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() > 1) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (ItemPrice == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (ItemPrice.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            // The parsed price is kept in a local variable, but only this one comparison uses it.
            double tmpDbl = toDouble(ItemPrice);
            if (tmpDbl > 99999999.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (ItemQuantity == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (ItemQuantity.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(ItemQuantity) > 99999999.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10508) + ")");
            }
            if (SellWithPercentDiscount == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (SellWithPercentDiscount.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(SellWithPercentDiscount) > 99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (toDouble(SellWithPercentDiscount) < -99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10507) + ")");
            }
        }
        // Layout: tab, tax group, price, '*', quantity, ',', percent. For example "A", "10.00",
        // "2" and "5" give "\tA10.00*2,5".
        String InputString = "";
        InputString += "\t";
        if (this.getAutoCutInputParams()) {
            if (TaxGroup.length() > 1) {
                InputString += TaxGroup.substring(0, 1);
            }
            else {
                InputString += TaxGroup;
            }
        }
        else {
            InputString += TaxGroup;
        }
        InputString += (ItemPrice);
        // '*' separates price from quantity and must come before the ',' discount part.
        InputString = InputString + "*";
        InputString += (ItemQuantity);
        InputString = InputString + ",";
        InputString += (SellWithPercentDiscount);
        customCommand(49, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }

    /** Command 49 Selling with percent discount Variant 2 Version 4. */
    public FiscalResponse command49Variant2Version4(String TextRow2, String TaxGroup, String ItemPrice, String SellWithPercentDiscount) throws IOException, FiscalPrinterException, IllegalArgumentException {
        // This variant sends only the second text row, so TextRow1 is left empty in the command
        // text.
        if (this.getChkInputParams()) {
            if (TextRow2 == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TextRow2.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TextRow2.length() > 30) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (TaxGroup == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() > 1) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (ItemPrice == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (ItemPrice.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(ItemPrice) > 99999999.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (SellWithPercentDiscount == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (SellWithPercentDiscount.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(SellWithPercentDiscount) > 99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (toDouble(SellWithPercentDiscount) < -99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10507) + ")");
            }
        }
        // Layout: newline, TextRow2, tab, tax group, price, ',', percent. For example "Note", "A",
        // "3.00" and "10" give "\nNote\tA3.00,10".
        String InputString = "";
        // The leading newline leaves the first row empty, so TextRow2 lands in the second-row
        // position.
        InputString += "\n";
        if (this.getAutoCutInputParams()) {
            if (TextRow2.length() > 30) {
                InputString += TextRow2.substring(0, 30);
            }
            else {
                InputString += TextRow2;
            }
        }
        else {
            InputString += TextRow2;
        }
        InputString += "\t";
        if (this.getAutoCutInputParams()) {
            if (TaxGroup.length() > 1) {
                InputString += TaxGroup.substring(0, 1);
            }
            else {
                InputString += TaxGroup;
            }
        }
        else {
            InputString += TaxGroup;
        }
        InputString += (ItemPrice);
        InputString = InputString + ",";
        InputString += (SellWithPercentDiscount);
        customCommand(49, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }

    /** Command 49 Selling with percent discount Variant 2 Version 6. */
    public FiscalResponse command49Variant2Version6(String TextRow2, String TaxGroup, String ItemPrice, String ItemQuantity, String SellWithPercentDiscount) throws IOException, FiscalPrinterException, IllegalArgumentException {
        // Like Version 4, with an added quantity. The first text row is left empty.
        if (this.getChkInputParams()) {
            if (TextRow2 == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TextRow2.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TextRow2.length() > 30) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (TaxGroup == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() > 1) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (ItemPrice == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (ItemPrice.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(ItemPrice) > 99999999.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (ItemQuantity == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (ItemQuantity.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(ItemQuantity) > 99999999.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10508) + ")");
            }
            if (SellWithPercentDiscount == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (SellWithPercentDiscount.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(SellWithPercentDiscount) > 99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (toDouble(SellWithPercentDiscount) < -99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10507) + ")");
            }
        }
        // Layout: newline, TextRow2, tab, tax group, price, '*', quantity, ',', percent. For
        // example "Note", "A", "3.00", "2" and "10" give "\nNote\tA3.00*2,10".
        String InputString = "";
        // The leading newline keeps TextRow2 in the second-row position while the first row stays
        // empty.
        InputString += "\n";
        if (this.getAutoCutInputParams()) {
            if (TextRow2.length() > 30) {
                InputString += TextRow2.substring(0, 30);
            }
            else {
                InputString += TextRow2;
            }
        }
        else {
            InputString += TextRow2;
        }
        InputString += "\t";
        if (this.getAutoCutInputParams()) {
            if (TaxGroup.length() > 1) {
                InputString += TaxGroup.substring(0, 1);
            }
            else {
                InputString += TaxGroup;
            }
        }
        else {
            InputString += TaxGroup;
        }
        InputString += (ItemPrice);
        InputString = InputString + "*";
        InputString += (ItemQuantity);
        InputString = InputString + ",";
        InputString += (SellWithPercentDiscount);
        customCommand(49, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }

    /** Command 49 Selling with percent discount Variant 2 Version 8. */
    public FiscalResponse command49Variant2Version8(String TextRow1, String TaxGroup, String ItemPrice, String SellWithPercentDiscount) throws IOException, FiscalPrinterException, IllegalArgumentException {
        // This variant sends only the first text row and has no newline, so no second row is sent.
        if (this.getChkInputParams()) {
            if (TextRow1 == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TextRow1.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TextRow1.length() > 30) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (TaxGroup == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (TaxGroup.length() > 1) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10502) + ")");
            }
            if (ItemPrice == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (ItemPrice.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(ItemPrice) > 99999999.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (SellWithPercentDiscount == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (SellWithPercentDiscount.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (toDouble(SellWithPercentDiscount) > 99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (toDouble(SellWithPercentDiscount) < -99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10507) + ")");
            }
        }
        // Layout: TextRow1, tab, tax group, price, ',', percent. For example "Bread", "A", "1.20"
        // and "5" give "Bread\tA1.20,5".
        String InputString = "";
        if (this.getAutoCutInputParams()) {
            if (TextRow1.length() > 30) {
                InputString += TextRow1.substring(0, 30);
            }
            else {
                InputString += TextRow1;
            }
        }
        else {
            InputString += TextRow1;
        }
        // The tab follows TextRow1 directly. Without a newline before it, the printer receives
        // only one text row.
        InputString += "\t";
        if (this.getAutoCutInputParams()) {
            if (TaxGroup.length() > 1) {
                InputString += TaxGroup.substring(0, 1);
            }
            else {
                InputString += TaxGroup;
            }
        }
        else {
            InputString += TaxGroup;
        }
        InputString += (ItemPrice);
        InputString = InputString + ",";
        InputString += (SellWithPercentDiscount);
        customCommand(49, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }
}
