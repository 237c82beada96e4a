package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;

/**
 * Wraps numbered printer commands. Each method builds the text for one command, sends it through
 * customCommand and splits the reply on commas into named FiscalResponse fields. Checks run only
 * when getChkInputParams is on, and truncation happens only when getAutoCutInputParams is on.
 */
public class DP25ROU extends FPBase {

    /**
    * Description: Total payment and closing non fiscal recepit. 
    * @param textRow2 line 2 of the payment.
    * @param paidMode payment type(paid code).
    * @param amountIn amount paid with paid type. 
     * 最大长度32, when auto_cut_params is 1
    **/
    public FiscalResponse command53Variant0Version1(String textRow2, String paidMode, String amountIn) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            // When input checks are on, a null textRow2 throws NullPointerException here, not
            // IllegalArgumentException. The same holds when checks are off and the row is
            // appended.
            if (textRow2.length() > 32){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
            if (paidMode == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (paidMode.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            boolean tmpBol = false;
            // The payment code must match one of these single letters exactly, case included, so
            // "p" is rejected with -10504.
            String [] myList = {"P", "N", "C", "D", "I", "J", "K", };
            for (int i=0; i<myList.length; i++) {
                if (myList[i].equals(paidMode))
                   {tmpBol = true; break;}
            }
            if (!tmpBol)
               {throw new IllegalArgumentException("Wrong input data. Error number(-10504)");}
            if (amountIn == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (amountIn.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (toDouble(amountIn) > 999999999.0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            }
            if (toDouble(amountIn) < 0.0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10507)");
            }
            if (notDbl(amountIn)){
                throw new IllegalArgumentException("Wrong input data. Error number(-10505)");
            }
        }
        String InputString = "";
        // The leading newline leaves row 1 empty, so textRow2 lands in the second row position of
        // the command.
        InputString += "\n";
        // With auto cut on, a row over 32 characters is cut to its first 32. Auto cut only matters
        // when input checks are off, because the check above already throws at that length.
        if (getAutoCutInputParams()){
            if (textRow2.length() > 32){
                InputString += textRow2.substring(0, 32);
            } else {
                InputString += textRow2;
            }
        }else{
            InputString += textRow2;
        }
        InputString += "\t";
        InputString += paidMode;
        InputString += "+";
        InputString += amountIn;
        // Command 53 is sent as optional text rows, then a tab, then the payment code with "+" and
        // the amount. For example, an empty row, "P" and "12.50" give "\n\tP+12.50".
        String OutpS = customCommand(53, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(2);
        // The first reply field holds a one-character payment code with the amount right after it.
        // For example, "P12.50" gives paidCode "P" and amountOut "12.50". A shorter or empty reply
        // makes substring throw.
        R.put("paidCode", myOutputList[0].substring(0, 1));
        R.put("amountOut", myOutputList[0].substring(1));
        return R;
    }
    /**
    * Description: Total payment and closing non fiscal recepit. 
    * @param textRow1 line 1 of the payment.
    * @param paidMode payment type(paid code).
    * @param amountIn amount paid with paid type. 
     * 最大长度 30, when auto_cut_params is 1
    **/
    public FiscalResponse command53Variant0Version2(String textRow1, String paidMode, String amountIn) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            // Row 1 has a limit of 30 characters, two fewer than row 2.
            if (textRow1.length() > 30){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
            if (paidMode == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (paidMode.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            boolean tmpBol = false;
            String [] myList = {"P", "N", "C", "D", "I", "J", "K", };
            for (int i=0; i<myList.length; i++) {
                if (myList[i].equals(paidMode))
                   {tmpBol = true; break;}
            }
            if (!tmpBol)
               {throw new IllegalArgumentException("Wrong input data. Error number(-10504)");}
            if (amountIn == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (amountIn.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (toDouble(amountIn) > 999999999.0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            }
            if (toDouble(amountIn) < 0.0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10507)");
            }
            if (notDbl(amountIn)){
                throw new IllegalArgumentException("Wrong input data. Error number(-10505)");
            }
        }
        // There is no leading newline here, so textRow1 fills the first row and row 2 is left out.
        String InputString = "";
        if (getAutoCutInputParams()) {
            if (textRow1.length() > 30){
                InputString += textRow1.substring(0, 30);
            } else {
                InputString += textRow1;
            }
        } else {
            InputString += textRow1;
        }
        InputString += "\t";
        InputString += paidMode;
        InputString += "+";
        InputString += amountIn;
        String OutpS = customCommand(53, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(2);
        R.put("paidCode", myOutputList[0].substring(0, 1));
        R.put("amountOut", myOutputList[0].substring(1));
        return R;
    }
    /**
    * Description: Total payment and closing non fiscal recepit. 
    * @param textRow1 line 1 of the payment.
    * @param textRow2 line 2 of the payment.
    * @param paidMode payment type(paid code).
    * @param amountIn amount paid with paid type. 
     * 最大长度： line1 : 30, line2  : 32, when autoCutParams is 1
    **/
    public FiscalResponse command53Variant0Version4(String textRow1, String textRow2, String paidMode, String amountIn) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            if (textRow1.length() > 30){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
            if (textRow2.length() > 32){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
            if (paidMode == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (paidMode.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            boolean tmpBol = false;
            String [] myList = {"P", "N", "C", "D", "I", "J", "K", };
            for (int i=0; i<myList.length; i++) {
                if (myList[i].equals(paidMode))
                   {tmpBol = true; break;}
            }
            if (!tmpBol)
               {throw new IllegalArgumentException("Wrong input data. Error number(-10504)");}
            if (amountIn == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (amountIn.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            // This method tests the format with notDbl before the range tests, unlike the other
            // command 53 variants.
            if (notDbl(amountIn)){
                throw new IllegalArgumentException("Wrong input data. Error number(-10505)");
            }
            if (toDouble(amountIn) < 0.0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10507)");
            }
            if (toDouble(amountIn) > 999999999.0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            }
        }
        String InputString = "";
        if (getAutoCutInputParams()){
            if (textRow1.length() > 30){
                InputString += textRow1.substring(0, 30);
            } else {
                InputString += textRow1;
            }
        } else {
            InputString += textRow1;
        }
        // The newline separates the two rows. It is always sent, even when textRow2 is empty.
        InputString += "\n";
        if (getAutoCutInputParams()){
            if (textRow2.length() > 32){
                InputString += textRow2.substring(0, 32);
            } else {
                InputString += textRow2;
            }
        } else {
            InputString += textRow2;
        }
        InputString += "\t";
        InputString += paidMode;
        InputString += "+";
        InputString += amountIn;
        String OutpS = customCommand(53, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(2);
        R.put("paidCode", myOutputList[0].substring(0, 1));
        R.put("amountOut", myOutputList[0].substring(1));
        return R;
    }
    /**
    * Description: Total payment and closing non fiscal recepit. 
    **/
    public FiscalResponse command53Variant1Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        String InputString = "";
        // A bare tab with no payment code or amount still closes the receipt through command 53.
        InputString += "\t";
        String OutpS = customCommand(53, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(2);
        R.put("paidCode", myOutputList[0].substring(0, 1));
        R.put("amountOut", myOutputList[0].substring(1));
        return R;
    }
    /**
    * Description: Total payment and closing non fiscal recepit. 
    * @param textRow2 line 2 of the payment.
     * 最大长度 32, when auto_cut_params is 1
    **/
    public FiscalResponse command53Variant1Version1(String textRow2) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            // Without a payment code or amount, the only check left here is the row length.
            if (textRow2.length() > 32){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
        }
        String InputString = "";
        InputString += "\n";
        if (getAutoCutInputParams()){
            if (textRow2.length() > 32){
                InputString += textRow2.substring(0, 32);
            } else {
                InputString += textRow2;
            }
        } else {
            InputString += textRow2;
        }
        InputString += "\t";
        String OutpS = customCommand(53, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(2);
        R.put("paidCode", myOutputList[0].substring(0, 1));
        R.put("amountOut", myOutputList[0].substring(1));
        return R;
    }
    /**
    * Description: Total payment and closing non fiscal recepit. 
    * @param textRow1 line 1 of the payment.
     * 最大长度 30, when auto_cut_params is 1
    **/
    public FiscalResponse command53Variant1Version2(String textRow1) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            if (textRow1.length() > 30){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
        }
        String InputString = "";
        if (getAutoCutInputParams()) {
            if (textRow1.length() > 30){
                InputString += textRow1.substring(0, 30);
            } else {
                InputString += textRow1;
            }
        } else {
            InputString += textRow1;
        }
        InputString += "\t";
        String OutpS = customCommand(53, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(2);
        R.put("paidCode", myOutputList[0].substring(0, 1));
        R.put("amountOut", myOutputList[0].substring(1));
        return R;
    }
    /**
    * Description: Total payment and closing non fiscal recepit. 
    * @param textRow1 line 1 of the payment.
    * @param textRow2 line 2 of the payment.
     * 最大长度： line1 : 30, line2  : 32, when autoCutParams is 1
    **/
    public FiscalResponse command53Variant1Version3(String textRow1, String textRow2) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            if (textRow1.length() > 30){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
            if (textRow2.length() > 32){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
        }
        String InputString = "";
        if (getAutoCutInputParams()){
            if (textRow1.length() > 30){
                InputString += textRow1.substring(0, 30);
            } else {
                InputString += textRow1;
            }
        } else {
            InputString += textRow1;
        }
        InputString += "\n";
        if (getAutoCutInputParams()){
            if (textRow2.length() > 32){
                InputString += textRow2.substring(0, 32);
            } else {
                InputString += textRow2;
            }
        } else {
            InputString += textRow2;
        }
        InputString += "\t";
        String OutpS = customCommand(53, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(2);
        R.put("paidCode", myOutputList[0].substring(0, 1));
        R.put("amountOut", myOutputList[0].substring(1));
        return R;
    }
    /**
    * Description: Print free text in non fiscal receipt. 
    * @param inputText receipt text.
     * 最大长度 30, when auto_cut_params is 1
    **/
    public FiscalResponse command54Variant0Version0(String inputText) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            // Unlike the command 53 rows, this text must be present and non-empty.
            if (inputText == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (inputText.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (inputText.length() > 30){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
        }
        String InputString = "";
        if (getAutoCutInputParams()) {
            if (inputText.length() > 30){
                InputString += inputText.substring(0, 30);
            } else {
                InputString += inputText;
            }
        } else {
            InputString += inputText;
        }
        customCommand(54, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }
    /**
    * Description: Returns the receipt counters (all receipts and fiscal receipts). 
    **/
    public FiscalResponse command56Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        String InputString = "";
        String OutpS = customCommand(56, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        // The reply must have at least two comma-separated fields, or indexing throws
        // ArrayIndexOutOfBoundsException.
        FiscalResponse R = new FiscalResponse(2);
        R.put("allReceipt", myOutputList[0]);
        R.put("fiscalReceipt", myOutputList[1]);
        return R;
    }
    /**
    * Description: Cancel print job and partial cut. 
    **/
    public FiscalResponse command60Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        String InputString = "";
        customCommand(60, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }
    /**
    * Description: Set date and time 
    * @param targetDate required, New date value.
    * @param targetTime required, New time value. 
     * 最大长度 8
    **/
    public FiscalResponse command61Variant0Version0(String targetDate, String targetTime) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            if (targetDate == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (targetDate.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (targetDate.length() > 8){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
            if (targetTime == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (targetTime.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (targetTime.length() > 8){
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            }
        }
        String InputString = "";
        if (getAutoCutInputParams()) {
            if (targetDate.length() > 8){
                InputString += targetDate.substring(0, 8);
            } else {
                InputString += targetDate;
            }
        } else {
            InputString += targetDate;
        }
        // Date and time are sent joined by a single space, each at most 8 characters.
        InputString += " ";
        if (getAutoCutInputParams()) {
            if (targetTime.length() > 8){
                InputString += targetTime.substring(0, 8);
            } else {
                InputString += targetTime;
            }
        } else {
            InputString += targetTime;
        }
        customCommand(61, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }
    /**
    * Description: Returns information for date and time. 
    **/
    public FiscalResponse command62Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        String InputString = "";
        String OutpS = customCommand(62, InputString);
        FiscalResponse R = new FiscalResponse(1);
        // The whole reply is returned unsplit, so parsing is left to the caller.
        R.put("outputText", OutpS);
        return R;
    }
    /**
    * Description: Control word and partial cut. 
    **/
    public FiscalResponse command63Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        String InputString = "";
        customCommand(63, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }
    /**
    * Description: Returns information on total fiscal daily taxes 
    **/
    public FiscalResponse command64Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        String InputString = "";
        String OutpS = customCommand(64, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        // This reads fields 0 to 3 and field 9, so the reply needs at least ten comma-separated
        // fields. Some keys reuse the same reply field, and fiscalRecordDate is put twice with the
        // same value.
        FiscalResponse R = new FiscalResponse(10);
        // The first field is split into a one-character code and the receipt count that follows
        // it.
        R.put("errorCode", myOutputList[0].substring(0, 1));
        R.put("receiptCount", myOutputList[0].substring(1));
        R.put("totalSumInTaxGroupA", myOutputList[1].substring(0));
        R.put("totalSumInTaxGroupB", myOutputList[2].substring(0));
        R.put("totalSumInTaxGroupC", myOutputList[1].substring(0));
        R.put("totalSumInTaxGroupD", myOutputList[2].substring(0));
        R.put("totalSumInTaxGroupE", myOutputList[3].substring(0));
        R.put("totalSumInTaxGroupF", myOutputList[0].substring(0));
        R.put("totalSumInTaxGroupG", myOutputList[0].substring(0));
        R.put("fiscalRecordDate", myOutputList[9].substring(0));
        R.put("fiscalRecordDate", myOutputList[9].substring(0));
        return R;
    }
    /**
    * Description: Returns information on daily taxes 
    **/
    public FiscalResponse command65Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        String InputString = "";
        String OutpS = customCommand(65, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        // The reply needs at least seven fields, for groups A to G in order.
        FiscalResponse R = new FiscalResponse(7);
        R.put("totalSumInTaxGroupA", myOutputList[0]);
        R.put("totalSumInTaxGroupB", myOutputList[1]);
        R.put("totalSumInTaxGroupC", myOutputList[2]);
        R.put("totalSumInTaxGroupD", myOutputList[3]);
        R.put("totalSumInTaxGroupE", myOutputList[4]);
        R.put("totalSumInTaxGroupF", myOutputList[5]);
        R.put("totalSumInTaxGroupG", myOutputList[6]);
        return R;
    }
    /**
    * Description: Returns the number of logically written receipts. 
    **/
    public FiscalResponse command68Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        String InputString = "";
        String OutpS = customCommand(68, InputString);
        FiscalResponse R = new FiscalResponse(1);
        R.put("logicalFiscalRecordsCount", OutpS);
        return R;
    }
    /**
    * Description: Print daily information on used taxes. 
    * @param reportTypeOption required, report type option. 
    **/
    public FiscalResponse command69Variant0Version0(String reportTypeOption) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            if (reportTypeOption == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (reportTypeOption.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
        }
        // The report type is sent as given. Only null and empty values are rejected.
        String InputString = "";
        InputString += reportTypeOption;
        String OutpS = customCommand(69, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        // Tax groups A to F need at least eight fields, and group G is added only when a ninth
        // field is present.
        FiscalResponse R = new FiscalResponse(9);
        R.put("fiscalRecordNumber", myOutputList[0]);
        R.put("totalSumForTheDay", myOutputList[1]);
        R.put("totalSumInTaxGroupA", myOutputList[2]);
        R.put("totalSumInTaxGroupB", myOutputList[3]);
        R.put("totalSumInTaxGroupC", myOutputList[4]);
        R.put("totalSumInTaxGroupD", myOutputList[5]);
        R.put("totalSumInTaxGroupE", myOutputList[6]);
        R.put("totalSumInTaxGroupF", myOutputList[7]);
        // Tax group G is present only in longer replies
        if (myOutputList.length >= 9) R.put("totalSumInTaxGroupG", myOutputList[8]);
        return R;
    }
    /**
    * Description: Inputing and Outputing money from and to the cash drawer 
    * @param amountInOut amount to put into or take out of the cash drawer. 
    **/
    public FiscalResponse command70Variant0Version0(String amountInOut) throws IOException, FiscalPrinterException, IllegalArgumentException{
        //Param Checks
        if (getChkInputParams()) {
            // Only the number format is checked here: no null, empty, sign or range test. A
            // negative amount is passed through as it stands.
            if (notDbl(amountInOut)){
                throw new IllegalArgumentException("Wrong input data. Error number(-10505)");
            }
        }
        String InputString = "";
        InputString += amountInOut;
        String OutpS = customCommand(70, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        // The same four reply fields are read whether an amount is sent or not.
        FiscalResponse R = new FiscalResponse(4);
        R.put("exitCode", myOutputList[0]);
        R.put("sumInCashRegister", myOutputList[1]);
        R.put("totalForAllInputs", myOutputList[2]);
        R.put("totalForOutputs", myOutputList[3]);
        return R;
    }
    /**
    * Description: Inputing and Outputing money from and to the cash drawer 
    **/
    public FiscalResponse command70Variant0Version1() throws IOException, FiscalPrinterException, IllegalArgumentException{
        // With an empty parameter, command 70 still returns the four drawer totals.
        String InputString = "";
        String OutpS = customCommand(70, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(4);
        R.put("exitCode", myOutputList[0]);
        R.put("sumInCashRegister", myOutputList[1]);
        R.put("totalForAllInputs", myOutputList[2]);
        R.put("totalForOutputs", myOutputList[3]);
        return R;
    }
}
