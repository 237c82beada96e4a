package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;

/**
 * DP-25 family fiscal printer driver ROU version
 */
public class DP25ROU extends FPBase
{   
    /**
     * The command is a part of the group of commands related to sales/storno sales
     * with discount/addition calculated as a percentage or absolute sum (refer to command 
     * group 1, 2, 5, 7, 9, 11).<br>
     * This command performs the same actions as commands 42 or 43, but also sets the text features
     * defined by the user. If the textual features are not set but the text is used by the command,
     * the printing result will be the same as for commands 42, 43. The way features are set by user
     * is described in the table below:
     * Heat-sensitive fiscal printer ROU
     * Item with limited displaying is 
     * one received using parameter
     * Parameter’s length shall be:
     * Formatted
     * Maximum 30 characters, shall be aligned on the right margin of fiscal receipt.
     * Non-formatted
     * Not limited except for the one for the relevant commands group.<br>
     * Note: Double height and wide print command cancels character doubling command.<br>
     * The parameters for each group of commands related to sales/storno sales with discount/addition
     * calculated as a percentage or absolute sum has the following meaning and
     * range of values.
     * <br><b>Table 1</b>	
     * <table border="1">
     * <tbody><tr><td>Parameter’s No</td>
     * <td> Description</td>
     * <td> Lengt</td>
     * <td> Range of values</td>
     * </tr>
     * <tr><td align="center">$P1&nbsp;&nbsp;</td><td>Item’s text</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * 
     * <tr><td align="center">nt&nbsp;&nbsp;</td><td>Tax’s group</td><td align="center">1</td><td>’A’-’H’</td></tr>
     * <tr><td align="center">price</td><td>Item’s price</td><td align="center">&lt;=10</td><td>0 - 99999999.99</td></tr>
     * 
     * <tr><td align="center">P7</td><td>Absolute sum’s discount/ addition</td><td>&lt;=11</td>
     * <td> >=0 discount;&lt;0 addition
     * In case price’s value exceeds the limit, an error notification about authorized 
     * range value will be sent.</td></tr>
     * </tbody></table><b>
     * <br>The general form of the command
     */
    public FiscalResponse command49Variant1Version0(String taxGroup/* A 1 */, String itemPrice/* A 10+[-] */,
                                                    String sellWithAbsoluteSumDiscount/* A 11+[-] */) throws IOException, FiscalPrinterException, IllegalArgumentException
    {
        //Command code
        int commandCode = 49;

        //check input parameters
        if (getChkInputParams())
        {
            // The checks below run only when getChkInputParams() is on. With them off, a null
            // taxGroup fails with a NullPointerException in the auto-cut branch, or is sent as the
            // text "null" when auto-cut is off.
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // An empty tax group would leave nothing between the tab and the price, so the price's
            // first character would be read as the tax group.
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // Exactly one character is allowed because the price follows the tax group with no
            // separator; a second character would be read as part of the price.
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            double tmpDbl = toDouble(itemPrice);
            // Only the upper bound is checked: 99,999,999 passes and 100000000 fails with -10506.
            // Negative prices are not rejected here.
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            // The discount must be non-empty even when none is wanted, so callers pass "0" for no
            // discount or addition.
            if(sellWithAbsoluteSumDiscount == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(sellWithAbsoluteSumDiscount.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");

        }

        //string to be sent for computing response
        String InputString = "";

        //$P1
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            // Auto-cut keeps only the first character of the tax group, so "AB" is sent as "A".
            // With input checks on, this branch is never taken, because the length was already
            // limited to 1.
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                // The tax group is a single character or shorter here, so it is sent as given.
                InputString += taxGroup;
            }
        }
        else
        {
            // Without auto-cut the tax group is sent as given; if checks are also off, extra
            // characters run into the price.
            InputString += taxGroup;
        }
        
        //price
        InputString += itemPrice;
        //P7
        InputString += ";";
        // The built string is "\t" + group + price + ";" + discount. For example, group A, price
        // 12.50 and discount 1.00 give "\tA12.50;1.00".
        InputString += sellWithAbsoluteSumDiscount;

        //send command
        customCommand(commandCode, InputString);
        
        //create response object
        FiscalResponse R = new FiscalResponse(0);


        //return response
        return R;
    }

    /**
     * The command is a part of the group of commands related to sales/storno sales
     * with discount/addition calculated as a percentage or absolute sum (refer to command 
     * group 1, 2, 5, 7, 9, 11).<br>
     * This command performs the same actions as commands 42 or 43, but also sets the text features
     * defined by the user. If the textual features are not set but the text is used by the command,
     * the printing result will be the same as for commands 42, 43. The way features are set by user
     * is described in the table below:
     * Heat-sensitive fiscal printer ROU
     * Item with limited displaying is 
     * one received using parameter
     * Parameter’s length shall be:
     * Formatted
     * Maximum 30 characters, shall be aligned on the right margin of fiscal receipt.
     * Non-formatted
     * Not limited except for the one for the relevant commands group.<br>
     * Note: Double height and wide print command cancels character doubling command.<br>
     * The parameters for each group of commands related to sales/storno sales with discount/addition
     * calculated as a percentage or absolute sum has the following meaning and
     * range of values.
     * <br><b>Table 1</b>	
     * <table border="1">
     * <tbody><tr><td>Parameter’s No</td>
     * <td> Description</td>
     * <td> Lengt</td>
     * <td> Range of values</td>
     * </tr>
     * <tr><td align="center">$P1&nbsp;&nbsp;</td><td>Item’s text</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * 
     * <tr><td align="center">nt&nbsp;&nbsp;</td><td>Tax’s group</td><td align="center">1</td><td>’A’-’H’</td></tr>
     * <tr><td align="center">price</td><td>Item’s price</td><td align="center">&lt;=10</td><td>0 - 99999999.99</td></tr>
     * 
     * <tr><td align="center">P7</td><td>Absolute sum’s discount/ addition</td><td>&lt;=11</td>
     * <td> >=0 discount;&lt;0 addition
     * In case price’s value exceeds the limit, an error notification about authorized 
     * range value will be sent.</td></tr>
     * 
     * <tr><td align="center">quantity</td><td>Item’s quantity</td><td align="center">&lt;=10</td>
     * <td> 0 - 99999999.99.Incase the quantity’s value exceeds the limit, an error
     * notification about authorized range value will be sent.</td></tr>
     * 
     * </tbody></table>
     * <b>
     * <br>The general form of the command
     */
    public FiscalResponse command49Variant1Version2(String taxGroup/* A 1 */, String itemPrice/* A 10+[-] */,
                                                    String itemQuantity/* A 10+[-] */, String sellWithAbsoluteSumDiscount/* A 11+[-] */) throws IOException, FiscalPrinterException, IllegalArgumentException
    {
        //Command code
        int commandCode = 49;

        //check input parameters
        if (getChkInputParams())
        {
            // The same gate applies as in the other variants: these checks run only while
            // getChkInputParams() is on.
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // An empty tax group would let the price's first character be taken as the tax group.
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The tax group has no separator after it, so it must be exactly one character.
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The price is appended to the tax group directly, so it must not be null or empty.
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The parsed value is used only for the range check; itemPrice is sent as the caller's
            // text.
            double tmpDbl = toDouble(itemPrice);
            // Prices above 99,999,999 are rejected with -10506. There is no lower-bound check.
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            // The quantity follows "*"; an empty one would leave "*" directly before ";".
            if(itemQuantity == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemQuantity.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // Quantities above 99,999,999 are rejected with their own code, -10508, distinct from
            // the price code. There is no lower-bound check.
            if(toDouble(itemQuantity) > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
            // Pass "0" when no discount or addition is wanted, because an empty value is rejected.
            if(sellWithAbsoluteSumDiscount == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(sellWithAbsoluteSumDiscount.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
        }

        //string to be sent for computing response
        String InputString = "";

        //$P1
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            // Auto-cut trims the tax group to its first character. When checks are on, longer
            // values never reach this point.
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                // Here the tax group is already one character or shorter.
                InputString += taxGroup;
            }
        }
        else
        {
            // Without auto-cut the tax group goes out untrimmed.
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;
        //quantity
        InputString += "*";
        // Quantity sits between "*" and ";". For example, price 12.50, quantity 2 and discount 0
        // give "\tA12.50*2;0".
        InputString += itemQuantity;
        //P7
        InputString += ";";
        // The full string is "\t" + group + price + "*" + quantity + ";" + discount.
        InputString += sellWithAbsoluteSumDiscount;

        //send command
        customCommand(commandCode, InputString);

        //create response object
        FiscalResponse R = new FiscalResponse(0);

        //return response
        return R;
    }
    /**
     * The command is a part of the group of commands related to sales/storno sales
     * with discount/addition calculated as a percentage or absolute sum (refer to command 
     * group 1, 2, 5, 7, 9, 11).<br>
     * This command performs the same actions as commands 42 or 43, but also sets the text features
     * defined by the user. If the textual features are not set but the text is used by the command,
     * the printing result will be the same as for commands 42, 43. The way features are set by user
     * is described in the table below:
     * Heat-sensitive fiscal printer ROU
     * Item with limited displaying is 
     * one received using parameter
     * Parameter’s length shall be:
     * Formatted
     * Maximum 30 characters, shall be aligned on the right margin of fiscal receipt.
     * Non-formatted
     * Not limited except for the one for the relevant commands group.<br>
     * Note: Double height and wide print command cancels character doubling command.<br>
     * The parameters for each group of commands related to sales/storno sales with discount/addition
     * calculated as a percentage or absolute sum has the following meaning and
     * range of values.
     * <br><b>Table 1</b>	
     * <table border="1">
     * <tbody><tr><td>Parameter’s No</td>
     * <td> Description</td>
     * <td> Lengt</td>
     * <td> Range of values</td>
     * </tr>
     * <tr><td align="center">$P1&nbsp;&nbsp;</td><td>Line 2</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * 
     * <tr><td align="center">$P2&nbsp;&nbsp;</td><td>Item’s text</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * 
     * <tr><td align="center">nt&nbsp;&nbsp;</td><td>Tax’s group</td><td align="center">1</td><td>’A’-’H’</td></tr>
     * <tr><td align="center">price</td><td>Item’s price</td><td align="center">&lt;=10</td><td>0 - 99999999.99</td></tr>
     * 
     * <tr><td align="center">P7</td><td>Absolute sum’s discount/ addition</td><td>&lt;=11</td>
     * <td> >=0 discount;&lt;0 addition
     * In case price’s value exceeds the limit, an error notification about authorized 
     * range value will be sent.</td></tr>
     * 
     * </tbody></table><b>
     * <br>The general form of the command
     */
    public FiscalResponse command49Variant1Version4(String textRow2/* A <=30 */, String taxGroup/* A 1 */, String itemPrice/* A 10+[-] */,
                                                    String sellWithAbsoluteSumDiscount/* A 11+[-] */) throws IOException, FiscalPrinterException, IllegalArgumentException
    {
        //Command code
        int commandCode = 49;

        //check input parameters
        if (getChkInputParams())
        {
            // This variant starts with "\n" before the text row, so the row is placed as the
            // second text line.
            if(textRow2 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // An empty row would leave "\n" directly followed by the tab.
            if(textRow2.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // Rows longer than 30 characters are rejected here; without checks, auto-cut trims
            // them instead.
            if(textRow2.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The tax-group rules are the same as in the other variants: non-null, non-empty, and
            // one character.
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // A longer tax group would run into the price, since no separator follows it.
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The price must be present because it is written straight after the tax group.
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The parsed value serves only the upper-bound check; the text itself is sent.
            double tmpDbl = toDouble(itemPrice);
            // Values over 99,999,999 fail with -10506.
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            // The discount must be non-empty; "0" means none.
            if(sellWithAbsoluteSumDiscount == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(sellWithAbsoluteSumDiscount.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
        }

        //string to be sent for computing response
        String InputString = "";

        //line 2
        InputString += "\n";

        // Auto-cut limits the row to 30 characters. With input checks on, a longer row has already
        // thrown, so trimming only happens when checks are off.
        if(getAutoCutInputParams())
        {
            // For example, a 35-character row is sent as its first 30 characters.
            if(textRow2.length() > 30)
            {
                InputString += textRow2.substring(0, 30);
            }
            else
            {
                // Rows of 30 characters or fewer go out unchanged.
                InputString += textRow2;
            }
        }
        else
        {
            // Without auto-cut the row is sent at full length.
            InputString += textRow2;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            // Only the first tax-group character is kept, so "AB" becomes "A".
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                // The tax group is already short enough here.
                InputString += taxGroup;
            }
        }
        else
        {
            // The tax group is sent untrimmed.
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;
        //P7
        InputString += ";";
        // The result is "\n" + row + "\t" + group + price + ";" + discount. For example,
        // "\nGift\tB5.00;0".
        InputString += sellWithAbsoluteSumDiscount;

        //send command
        customCommand(commandCode, InputString);

        //create response object
        FiscalResponse R = new FiscalResponse(0);

        //return response
        return R;
    }

    /**
     * The command is a part of the group of commands related to sales/storno sales
     * with discount/addition calculated as a percentage or absolute sum (refer to command 
     * group 1, 2, 5, 7, 9, 11).<br>
     * This command performs the same actions as commands 42 or 43, but also sets the text features
     * defined by the user. If the textual features are not set but the text is used by the command,
     * the printing result will be the same as for commands 42, 43. The way features are set by user
     * is described in the table below:
     * Heat-sensitive fiscal printer ROU
     * Item with limited displaying is 
     * one received using parameter
     * Parameter’s length shall be:
     * Formatted
     * Maximum 30 characters, shall be aligned on the right margin of fiscal receipt.
     * Non-formatted
     * Not limited except for the one for the relevant commands group.<br>
     * Note: Double height and wide print command cancels character doubling command.<br>
     * The parameters for each group of commands related to sales/storno sales with discount/addition
     * calculated as a percentage or absolute sum has the following meaning and
     * range of values.
     * <br><b>Table 1</b>	
     * <table border="1">
     * <tbody><tr><td>Parameter’s No</td>
     * <td> Description</td>
     * <td> Lengt</td>
     * <td> Range of values</td>
     * </tr>
     * <tr><td align="center">$P1&nbsp;&nbsp;</td><td>Line 2</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * 
     * <tr><td align="center">$P2&nbsp;&nbsp;</td><td>Item’s text</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * 
     * <tr><td align="center">nt&nbsp;&nbsp;</td><td>Tax’s group</td><td align="center">1</td><td>’A’-’H’</td></tr>
     * <tr><td align="center">price</td><td>Item’s price</td><td align="center">&lt;=10</td><td>0 - 99999999.99</td></tr>
     * 
     * <tr><td align="center">P7</td><td>Absolute sum’s discount/ addition</td><td>&lt;=11</td>
     * <td> >=0 discount;&lt;0 addition
     * In case price’s value exceeds the limit, an error notification about authorized 
     * range value will be sent.</td></tr>
     * <tr><td align="center">quantity</td><td>Item’s quantity</td><td align="center">&lt;=10</td>
     * <td> 0 - 99999999.99.Incase the quantity’s value exceeds the limit, an error
     * notification about authorized range value will be sent.</td></tr>
     * 
     * </tbody></table><b>
     * <br>The general form of the command
     */
    public FiscalResponse command49Variant1Version6(String textRow2/* A <=30 */, String taxGroup/* A 1 */, String itemPrice/* A 10+[-] */,
                                                    String itemQuantity/* A 10+[-] */, String sellWithAbsoluteSumDiscount/* A 11+[-] */) throws IOException, FiscalPrinterException, IllegalArgumentException
    {
        //Command code
        int commandCode = 49;

        //check input parameters
        if (getChkInputParams())
        {
            // The row is preceded by "\n", as in Version4, and a quantity is added after the
            // price.
            if(textRow2 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // An empty row would put "\n" directly before the tab.
            if(textRow2.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The 30-character limit applies only when checks are on; otherwise auto-cut may trim.
            if(textRow2.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The tax group must be exactly one character because no separator follows it.
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // A second character here would be read as the start of the price.
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The price must be non-null and non-empty.
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The parsed value is only compared; the original text is what gets sent.
            double tmpDbl = toDouble(itemPrice);
            // Prices over 99,999,999 are rejected with -10506.
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            // The quantity goes after "*" and must not be empty.
            if(itemQuantity == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemQuantity.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // Quantities over 99,999,999 are rejected with -10508.
            if(toDouble(itemQuantity) > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
            // The discount is required; pass "0" for none.
            if(sellWithAbsoluteSumDiscount == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(sellWithAbsoluteSumDiscount.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
        }

        //string to be sent for computing response
        String InputString = "";

        //line 2
        InputString += "\n";

        // Auto-cut is the only limit on the row when checks are off.
        if(getAutoCutInputParams())
        {
            // Rows over 30 characters are cut to their first 30.
            if(textRow2.length() > 30)
            {
                InputString += textRow2.substring(0, 30);
            }
            else
            {
                // Rows within the limit are kept whole.
                InputString += textRow2;
            }
        }
        else
        {
            // Without auto-cut the row is sent at full length.
            InputString += textRow2;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            // Auto-cut keeps the first tax-group character.
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                // The tax group is already at most one character.
                InputString += taxGroup;
            }
        }
        else
        {
            // The tax group is sent untrimmed.
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;
        //quantity
        InputString += "*";
        // For example, row "Gift", group B, price 5.00, quantity 3 and discount 0 give
        // "\nGift\tB5.00*3;0".
        InputString += itemQuantity;
        //P7
        InputString += ";";
        // The discount always ends the string, after ";".
        InputString += sellWithAbsoluteSumDiscount;

        //send command
        customCommand(commandCode, InputString);

        //create response object
        FiscalResponse R = new FiscalResponse(0);

        //return response
        return R;
    }

    /**
     * The command is a part of the group of commands related to sales/storno sales
     * with discount/addition calculated as a percentage or absolute sum (refer to command 
     * group 1, 2, 5, 7, 9, 11).<br>
     * This command performs the same actions as commands 42 or 43, but also sets the text features
     * defined by the user. If the textual features are not set but the text is used by the command,
     * the printing result will be the same as for commands 42, 43. The way features are set by user
     * is described in the table below:
     * Heat-sensitive fiscal printer ROU
     * Item with limited displaying is 
     * one received using parameter
     * Parameter’s length shall be:
     * Formatted
     * Maximum 30 characters, shall be aligned on the right margin of fiscal receipt.
     * Non-formatted
     * Not limited except for the one for the relevant commands group.<br>
     * Note: Double height and wide print command cancels character doubling command.<br>
     * The parameters for each group of commands related to sales/storno sales with discount/addition
     * calculated as a percentage or absolute sum has the following meaning and
     * range of values.
     * <br><b>Table 1</b>	
     * <table border="1">
     * <tbody><tr><td>Parameter’s No</td>
     * <td> Description</td>
     * <td> Lengt</td>
     * <td> Range of values</td>
     * </tr>
     * <tr><td align="center">$P1&nbsp;&nbsp;</td><td>Line 1</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * 
     * <tr><td align="center">nt&nbsp;&nbsp;</td><td>Tax’s group</td><td align="center">1</td><td>’A’-’H’</td></tr>
     * <tr><td align="center">price</td><td>Item’s price</td><td align="center">&lt;=10</td><td>0 - 99999999.99</td></tr>
     * 
     * <tr><td align="center">P7</td><td>Absolute sum’s discount/ addition</td><td>&lt;=11</td>
     * <td> >=0 discount;&lt;0 addition
     * In case price’s value exceeds the limit, an error notification about authorized 
     * range value will be sent.</td></tr>
     * 
     * </tbody></table><b>
     * <br>The general form of the command
     */
    public FiscalResponse command49Variant1Version8(String textRow1/* A <=30 */, String taxGroup/* A 1 */, String itemPrice/* A 10+[-] */,
                                                    String sellWithAbsoluteSumDiscount/* A 11+[-] */) throws IOException, FiscalPrinterException, IllegalArgumentException
    {
        //Command code
        int commandCode = 49;

        //check input parameters
        if (getChkInputParams())
        {
            // Unlike Version4, nothing precedes this row, so it is the first text line.
            if(textRow1 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // An empty row would make the string start with the tab.
            if(textRow1.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The limit is 30 characters with checks on; with checks off, auto-cut may trim
            // instead.
            if(textRow1.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The tax group must be one character, directly followed by the price.
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // A longer tax group is rejected because there is no separator before the price.
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The price is required.
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The parsed value is used for the bound check only.
            double tmpDbl = toDouble(itemPrice);
            // Values above 99,999,999 fail with -10506.
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            // The discount is required; "0" means none.
            if(sellWithAbsoluteSumDiscount == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(sellWithAbsoluteSumDiscount.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
        }

        //string to be sent for computing response
        String InputString = "";

        //line 1
        if(getAutoCutInputParams())
        {
            // Rows over 30 characters are cut to 30; this only happens when checks are off.
            if(textRow1.length() > 30)
            {
                InputString += textRow1.substring(0, 30);
            }
            else
            {
                // Rows within the limit are unchanged.
                InputString += textRow1;
            }
        }
        else
        {
            // Without auto-cut the row is sent in full.
            InputString += textRow1;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            // Only the first tax-group character is kept.
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                // The tax group is already one character.
                InputString += taxGroup;
            }
        }
        else
        {
            // The tax group is sent untrimmed.
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;

        //P7
        InputString += ";";
        // The result is row + "\t" + group + price + ";" + discount. For example, "Milk\tA2.40;0".
        InputString += sellWithAbsoluteSumDiscount;

        //send command
        customCommand(commandCode, InputString);

        //create response object
        FiscalResponse R = new FiscalResponse(0);

        //return response
        return R;
    }

    /**
     * The command is a part of the group of commands related to sales/storno sales
     * with discount/addition calculated as a percentage or absolute sum (refer to command 
     * group 1, 2, 5, 7, 9, 11).<br>
     * This command performs the same actions as commands 42 or 43, but also sets the text features
     * defined by the user. If the textual features are not set but the text is used by the command,
     * the printing result will be the same as for commands 42, 43. The way features are set by user
     * is described in the table below:
     * Heat-sensitive fiscal printer ROU
     * Item with limited displaying is 
     * one received using parameter
     * Parameter’s length shall be:
     * Formatted
     * Maximum 30 characters, shall be aligned on the right margin of fiscal receipt.
     * Non-formatted
     * Not limited except for the one for the relevant commands group.<br>
     * Note: Double height and wide print command cancels character doubling command.<br>
     * The parameters for each group of commands related to sales/storno sales with discount/addition
     * calculated as a percentage or absolute sum has the following meaning and
     * range of values.
     * <br><b>Table 1</b>	
     * <table border="1">
     * <tbody><tr><td>Parameter’s No</td>
     * <td> Description</td>
     * <td> Lengt</td>
     * <td> Range of values</td>
     * </tr>
     * <tr><td align="center">$P1&nbsp;&nbsp;</td><td>Line 1</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * 
     * <tr><td align="center">nt&nbsp;&nbsp;</td><td>Tax’s group</td><td align="center">1</td><td>’A’-’H’</td></tr>
     * <tr><td align="center">price</td><td>Item’s price</td><td align="center">&lt;=10</td><td>0 - 99999999.99</td></tr>
     * 
     * <tr><td align="center">P7</td><td>Absolute sum’s discount/ addition</td><td>&lt;=11</td>
     * <td> >=0 discount;&lt;0 addition
     * In case price’s value exceeds the limit, an error notification about authorized 
     * range value will be sent.</td></tr>
     * <tr><td align="center">quantity</td><td>Item’s quantity</td><td align="center">&lt;=10</td>
     * <td> 0 - 99999999.99.Incase the quantity’s value exceeds the limit, an error
     * notification about authorized range value will be sent.</td></tr>
     * 
     * </tbody></table><b>
     * <br>The general form of the command
     */
    public FiscalResponse command49Variant1Version10(String textRow1/* A <=30 */, String taxGroup/* A 1 */, String itemPrice/* A 10+[-] */,
                                                     String itemQuantity/* A 10+[-] */, String sellWithAbsoluteSumDiscount/* A 11+[-] */) throws IOException, FiscalPrinterException, IllegalArgumentException
    {
        //Command code
        int commandCode = 49;

        //check input parameters
        if (getChkInputParams())
        {
            // The row is the first text line, with no leading "\n"; a quantity follows the price.
            if(textRow1 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // An empty row would start the string with the tab.
            if(textRow1.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The 30-character limit is enforced only when checks are on.
            if(textRow1.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The tax group must be exactly one character.
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // A second character would merge into the price.
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The price is required.
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The parsed value is only range-checked.
            double tmpDbl = toDouble(itemPrice);
            // Values above 99,999,999 give -10506.
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            // The quantity must be present after "*".
            if(itemQuantity == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemQuantity.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // Quantities above 99,999,999 give -10508.
            if(toDouble(itemQuantity) > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
            // The discount is required; "0" means none.
            if(sellWithAbsoluteSumDiscount == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(sellWithAbsoluteSumDiscount.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
        }

        //string to be sent for computing response
        String InputString = "";

        //line 1
        if(getAutoCutInputParams())
        {
            // Rows over 30 characters are trimmed to 30 when auto-cut is on.
            if(textRow1.length() > 30)
            {
                InputString += textRow1.substring(0, 30);
            }
            else
            {
                // Rows within the limit are unchanged.
                InputString += textRow1;
            }
        }
        else
        {
            // Without auto-cut the row is sent in full.
            InputString += textRow1;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            // Auto-cut keeps the first tax-group character.
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                // The tax group is already one character.
                InputString += taxGroup;
            }
        }
        else
        {
            // The tax group is sent untrimmed.
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;

        //quantity
        InputString += "*";
        // For example, "Milk\tA2.40*2;0" is sent for two items at 2.40 with no discount.
        InputString += itemQuantity;

        //P7
        InputString += ";";
        // The discount is always the last field, after ";".
        InputString += sellWithAbsoluteSumDiscount;

        //send command
        customCommand(commandCode, InputString);

        //create response object
        FiscalResponse R = new FiscalResponse(0);

        //return response
        return R;
    }

    /**
     * The command is a part of the group of commands related to sales/storno sales
     * with discount/addition calculated as a percentage or absolute sum (refer to command 
     * group 1, 2, 5, 7, 9, 11).<br>
     * This command performs the same actions as commands 42 or 43, but also sets the text features
     * defined by the user. If the textual features are not set but the text is used by the command,
     * the printing result will be the same as for commands 42, 43. The way features are set by user
     * is described in the table below:
     * Heat-sensitive fiscal printer ROU
     * Item with limited displaying is 
     * one received using parameter
     * Parameter’s length shall be:
     * Formatted
     * Maximum 30 characters, shall be aligned on the right margin of fiscal receipt.
     * Non-formatted
     * Not limited except for the one for the relevant commands group.<br>
     * Note: Double height and wide print command cancels character doubling command.<br>
     * The parameters for each group of commands related to sales/storno sales with discount/addition
     * calculated as a percentage or absolute sum has the following meaning and
     * range of values.
     * <br><b>Table 1</b>	
     * <table border="1">
     * <tbody><tr><td>Parameter’s No</td>
     * <td> Description</td>
     * <td> Lengt</td>
     * <td> Range of values</td>
     * </tr>
     * <tr><td align="center">$P1&nbsp;&nbsp;</td><td>Line 1</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * <tr><td align="center">$P2&nbsp;&nbsp;</td><td>Line 2</td><td align="center">&lt;= 30</td><td>Any symbol in a string with the code 
     * from the code table Fxx -
     * see sect. 4.6</td></tr>
     * 
     * 
     * <tr><td align="center">nt&nbsp;&nbsp;</td><td>Tax’s group</td><td align="center">1</td><td>’A’-’H’</td></tr>
     * <tr><td align="center">price</td><td>Item’s price</td><td align="center">&lt;=10</td><td>0 - 99999999.99</td></tr>
     * 
     * <tr><td align="center">P7</td><td>Absolute sum’s discount/ addition</td><td>&lt;=11</td>
     * <td> >=0 discount;&lt;0 addition
     * In case price’s value exceeds the limit, an error notification about authorized 
     * range value will be sent.</td></tr>
     * 
     * </tbody></table><b>
     * <br>The general form of the command
     */
    public FiscalResponse command49Variant1Version12(String textRow1/* A <=30 */, String textRow2/* A <=30 */, String taxGroup/* A 1 */,
                                                     String itemPrice/* A 10+[-] */, String sellWithAbsoluteSumDiscount/* A 11+[-] */) throws IOException, FiscalPrinterException, IllegalArgumentException
    {
        //Command code
        int commandCode = 49;

        //check input parameters
        if (getChkInputParams())
        {
            // Two rows are checked here; both must be non-empty and at most 30 characters when
            // checks are on.
            if(textRow1 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // An empty first row would start the string with "\n".
            if(textRow1.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The first row is limited to 30 characters.
            if(textRow1.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");

            // The second row follows the "\n" separator and must also be present.
            if(textRow2 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // An empty second row would put the tab directly after "\n".
            if(textRow2.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The second row is limited to 30 characters.
            if(textRow2.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");

            // The tax group must be exactly one character.
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // No separator follows the tax group, so a second character would run into the price.
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            // The price is required.
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // The parsed value serves only the range check.
            double tmpDbl = toDouble(itemPrice);
            // Values over 99,999,999 give -10506.
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            // The discount is required; "0" means none.
            if(sellWithAbsoluteSumDiscount == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // This is the last check; nothing further is validated before the string is built.
            if(sellWithAbsoluteSumDiscount.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");


        }

        //string to be sent for computing response
        String InputString = "";

        //line 1
        if(getAutoCutInputParams())
        {
            // Each row is trimmed to 30 characters independently, and only when auto-cut is on.
            if(textRow1.length() > 30)
            {
                InputString += textRow1.substring(0, 30);
            }
            else
            {
                // Row 1 is within the limit and is kept whole.
                InputString += textRow1;
            }
        }
        else
        {
            // Without auto-cut, row 1 is sent in full.
            InputString += textRow1;
        }

        //line 2
        InputString += "\n";

        // Row 2 gets the same 30-character auto-cut as row 1.
        if(getAutoCutInputParams())
        {
            // For example, a 40-character row is sent as its first 30 characters.
            if(textRow2.length() > 30)
            {
                InputString += textRow2.substring(0, 30);
            }
            else
            {
                // Row 2 is within the limit and is kept whole.
                InputString += textRow2;
            }
        }
        else
        {
            // Without auto-cut, row 2 is sent in full.
            InputString += textRow2;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            // Auto-cut keeps the first tax-group character.
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                // The tax group is already one character.
                InputString += taxGroup;
            }
        }
        else
        {
            // The tax group is sent untrimmed.
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;

        //P7
        InputString += ";";
        // The result is row1 + "\n" + row2 + "\t" + group + price + ";" + discount. For example,
        // "Milk\n1L\tA2.40;0".
        InputString += sellWithAbsoluteSumDiscount;

        //send command
        customCommand(commandCode, InputString);

        //create response object
        FiscalResponse R = new FiscalResponse(0);

        //return response
        return R;
    }


   
}
