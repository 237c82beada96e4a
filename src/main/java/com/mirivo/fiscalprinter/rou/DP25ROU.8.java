package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;

/*
 * Command methods that build an input string, send it through customCommand and
 * wrap the reply in a FiscalResponse, including the input validation for each command.
 */
public class DP25ROU extends FPBase {
	/**
	 * Sends the start and end fiscal record numbers as one comma-separated pair, for example
	 * "10,25". When input checking is on, both must be non-empty integers; their order relative to
	 * each other is not checked here.
	 */
	public FiscalResponse command95Variant0Version0(String startFiscalRecordNumber, 
                                                    String endFiscalRecordNumber) throws IOException, 
                                                                                         FiscalPrinterException, 
                                                                                         IllegalArgumentException {
		// All validation sits behind getChkInputParams; with it off, null or empty values go
		// straight into the input string.
		if (getChkInputParams()) {
			if (startFiscalRecordNumber == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (startFiscalRecordNumber.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (notInt(startFiscalRecordNumber)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10510)");
			}
			if (endFiscalRecordNumber == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (endFiscalRecordNumber.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (notInt(endFiscalRecordNumber)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10510)");
			}
		}		
		
		String InputString = "";		
		InputString += startFiscalRecordNumber;
		InputString += ",";
		InputString += endFiscalRecordNumber;
		
		// The reply text is not read; an empty FiscalResponse is returned once customCommand
		// returns without throwing.
		customCommand(95, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	/**
	 * Reads seven comma-separated values, one per tax group A to G, in reply order.
	 */
	public FiscalResponse command97Variant0Version0() throws IOException, 
                                                             FiscalPrinterException, 
                                                             IllegalArgumentException {		
		String InputString = "";		
		
		String OutpS = customCommand(97, InputString);
		// The reply must hold at least seven fields; fewer makes the index reads below throw
		// ArrayIndexOutOfBoundsException.
		String[] myOutputList = split(OutpS, new String[] { "," });
		FiscalResponse R = new FiscalResponse(7);		
		R.put("taxGroupA", myOutputList[0]);
		R.put("taxGroupB", myOutputList[1]);
		R.put("taxGroupC", myOutputList[2]);
		R.put("taxGroupD", myOutputList[3]);
		R.put("taxGroupE", myOutputList[4]);
		R.put("taxGroupF", myOutputList[5]);
		R.put("taxGroupG", myOutputList[6]);
		return R;
    }
		
	/**
	 * The whole reply string is stored unsplit under vatNumber.
	 */
	public FiscalResponse command99Variant0Version0() throws IOException, 
                                                             FiscalPrinterException, 
                                                             IllegalArgumentException {		
		String InputString = "";		
		
		String OutpS = customCommand(99, InputString);
		FiscalResponse R = new FiscalResponse(1);		
		R.put("vatNumber", OutpS);
		return R;
    }
		
	/**
	 * The text is passed through exactly as given, with no length or null check.
	 */
	public FiscalResponse command100Variant0Version0(String inputText) throws IOException, 
                                                                              FiscalPrinterException, 
                                                                              IllegalArgumentException {		
		String InputString = "";		
		InputString += inputText;
		
		customCommand(100, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	/**
	 * Changes an operator password. The input is "code,old,new", for example "3,1234,5678". With
	 * checks on, the code must be 1 to 16 and each password 4 to 8 characters long.
	 */
	public FiscalResponse command101Variant0Version0(String operatorCode, 
                                                     String oldOperatorPassword, 
                                                     String newOperatorPassword) throws IOException, 
                                                                                        FiscalPrinterException, 
                                                                                        IllegalArgumentException {
		if (getChkInputParams()) {
			if (operatorCode == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (operatorCode.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			// toInt is called here without a prior notInt check, unlike command 112.
			if (toInt(operatorCode) > 16) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			}
			if (toInt(operatorCode) < 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
			}
			if (oldOperatorPassword == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (oldOperatorPassword.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (oldOperatorPassword.length() > 8) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (oldOperatorPassword.length() < 4) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10503)");
			}
			if (newOperatorPassword == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (newOperatorPassword.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (newOperatorPassword.length() > 8) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (newOperatorPassword.length() < 4) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10503)");
			}
		}		
		
		String InputString = "";		
		InputString += operatorCode;
		InputString += ",";
		
		// The cut only matters when input checking is off, because with checks on any password
		// over 8 characters has already been rejected.
		if (this.getAutoCutInputParams()) {		
			if (oldOperatorPassword.length() > 8) {			
				InputString += oldOperatorPassword.substring(0, 8);
			} else {				
				InputString += oldOperatorPassword;
			}
		} else {			
			InputString += oldOperatorPassword;
		}
		
		InputString += ",";
		
		if (this.getAutoCutInputParams()) {		
			if (newOperatorPassword.length() > 8) {			
				InputString += newOperatorPassword.substring(0, 8);
			} else {				
				InputString += newOperatorPassword;
			}
		} else {			
			InputString += newOperatorPassword;
		}
		
		customCommand(101, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	/**
	 * Sets an operator's password and name as "code,password,name". The password must be 4 to 8
	 * characters and the name 1 to 30 characters.
	 */
	public FiscalResponse command102Variant0Version0(String operatorCode, 
                                                     String operatorPassword, 
                                                     String operatorName) throws IOException, 
                                                                                 FiscalPrinterException, 
                                                                                 IllegalArgumentException {
		if (getChkInputParams()) {
			if (operatorCode == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (operatorCode.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toInt(operatorCode) > 16) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			}
			if (toInt(operatorCode) < 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
			}
			if (operatorPassword == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (operatorPassword.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (operatorPassword.length() > 8) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (operatorPassword.length() < 4) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10503)");
			}
			if (operatorName == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (operatorName.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (operatorName.length() > 30) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
		}		
		
		String InputString = "";		
		InputString += operatorCode;
		InputString += ",";
		
		if (this.getAutoCutInputParams()) {		
			if (operatorPassword.length() > 8) {			
				InputString += operatorPassword.substring(0, 8);
			} else {				
				InputString += operatorPassword;
			}
		} else {			
			InputString += operatorPassword;
		}
		
		InputString += ",";
		
		// Names longer than 30 characters are cut to their first 30 when auto-cut is on; with
		// auto-cut off they are sent whole.
		if (this.getAutoCutInputParams()) {		
			if (operatorName.length() > 30) {			
				InputString += operatorName.substring(0, 30);
			} else {				
				InputString += operatorName;
			}
		} else {			
			InputString += operatorName;
		}
		
		customCommand(102, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	/**
	 * Splits the reply into ten fields: a sale-void flag, seven tax group values A to G, then Inv
	 * and InvNmb, in that order.
	 */
	public FiscalResponse command103Variant0Version0() throws IOException, 
                                                             FiscalPrinterException, 
                                                             IllegalArgumentException {		
		String InputString = "";		
		
		String OutpS = customCommand(103, InputString);
		// The reply must have at least ten comma-separated fields, or the reads below throw.
		String[] myOutputList = split(OutpS, new String[] { "," });
		FiscalResponse R = new FiscalResponse(10);		
		R.put("saleVoidIsPossible", myOutputList[0]);
		R.put("taxGroupA", myOutputList[1]);
		R.put("taxGroupB", myOutputList[2]);
		R.put("taxGroupC", myOutputList[3]);
		R.put("taxGroupD", myOutputList[4]);
		R.put("taxGroupE", myOutputList[5]);
		R.put("taxGroupF", myOutputList[6]);
		R.put("taxGroupG", myOutputList[7]);
		R.put("Inv", myOutputList[8]);
		R.put("InvNmb", myOutputList[9]);
		return R;
    }
		
	public FiscalResponse command105Variant0Version0() throws IOException, 
                                                             FiscalPrinterException, 
                                                             IllegalArgumentException {		
		String InputString = "";		
		
		customCommand(105, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	/**
	 * mSec is sent unchanged and is never checked, even when input checking is on.
	 */
	public FiscalResponse command106Variant0Version0(String mSec) throws IOException, 
                                                                        FiscalPrinterException, 
                                                                        IllegalArgumentException {		
		String InputString = "";		
		InputString += mSec;
		
		customCommand(106, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	/**
	 * Only null and empty values are rejected for the report option; its content is not checked
	 * against any list.
	 */
	public FiscalResponse command108Variant0Version0(String reportTypeOption) throws IOException, 
                                                                                     FiscalPrinterException, 
                                                                                     IllegalArgumentException {
		if (getChkInputParams()) {
			if (reportTypeOption == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (reportTypeOption.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
		}		
		
		String InputString = "";		
		InputString += reportTypeOption;
		
		String OutpS = customCommand(108, InputString);
		// Nine fields are expected: the record number, the day total, then totals for tax groups A
		// to G.
		String[] myOutputList = split(OutpS, new String[] { "," });
		FiscalResponse R = new FiscalResponse(9);		
		R.put("fiscalRecordNumber", myOutputList[0]);
		R.put("totalSumForTheDay", myOutputList[1]);
		R.put("totalSumInTaxGroupA", myOutputList[2]);
		R.put("totalSumInTaxGroupB", myOutputList[3]);
		R.put("totalSumInTaxGroupC", myOutputList[4]);
		R.put("totalSumInTaxGroupD", myOutputList[5]);
		R.put("totalSumInTaxGroupE", myOutputList[6]);
		R.put("totalSumInTaxGroupF", myOutputList[7]);
		R.put("totalSumInTaxGroupG", myOutputList[8]);
		return R;
    }
		
	/**
	 * receiptCount must be an integer when checks are on; no range limit is applied.
	 */
	public FiscalResponse command109Variant0Version0(String receiptCount) throws IOException, 
                                                                                 FiscalPrinterException, 
                                                                                 IllegalArgumentException {
		if (getChkInputParams()) {
			if (receiptCount == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (receiptCount.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (notInt(receiptCount)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10510)");
			}
		}		
		
		String InputString = "";		
		InputString += receiptCount;
		
		customCommand(109, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	/**
	 * Ten fields are expected: eight payment-type sums, then the current fiscal record number and
	 * the next receipt number.
	 */
	public FiscalResponse command110Variant0Version0() throws IOException, 
                                                             FiscalPrinterException, 
                                                             IllegalArgumentException {		
		String InputString = "";		
		
		String OutpS = customCommand(110, InputString);
		String[] myOutputList = split(OutpS, new String[] { "," });
		FiscalResponse R = new FiscalResponse(10);		
		R.put("paidInCash", myOutputList[0]);
		R.put("paidWithCreditCart", myOutputList[1]);
		R.put("paidWithDebitCard", myOutputList[2]);
		R.put("paidWithCheque", myOutputList[3]);
		R.put("paidInAdditionalPaymentType1", myOutputList[4]);
		R.put("paidInAdditionalPaymentType2", myOutputList[5]);
		R.put("paidInAdditionalPaymentType3", myOutputList[6]);
		R.put("paidInAdditionalPaymentType4", myOutputList[7]);
		R.put("currentFiscalRecordNumber", myOutputList[8]);
		R.put("nextFiscalReceiptNumber", myOutputList[9]);
		return R;
    }
		
	/**
	 * Builds the option letter followed directly by the start number, with no comma, then ",end".
	 * For example, "S", "1" and "50" give "S1,50".
	 */
	public FiscalResponse command111Variant0Version0(String printOption, 
                                                     String startItemNumber, 
                                                     String endItemNumber) throws IOException, 
                                                                                  FiscalPrinterException, 
                                                                                  IllegalArgumentException {
		if (getChkInputParams()) {
			if (printOption == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (printOption.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (printOption.length() > 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			
			// The only accepted option is "S"; any other single character fails with -10504.
			boolean tmpBol = false;
			String[] myList = new String[] { "S" };
			for (int i = 0; i < myList.length; i++) {
				if (myList[i].equals(printOption)) {
					tmpBol = true;
					break;
				}
			}
			if (tmpBol != true) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10504)");
			}
			if (startItemNumber == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (startItemNumber.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (notInt(startItemNumber)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10510)");
			}
			
			// The start must be at least 1 and the end at most 999999999. The end's lower bound
			// and its order relative to the start are not checked.
			int tmpInt = toInt(startItemNumber);
			if (tmpInt < 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
			}
			
			if (endItemNumber == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (endItemNumber.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (notInt(endItemNumber)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10510)");
			}
			if (toInt(endItemNumber) > 999999999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			}
		}		
		
		String InputString = "";
		
		// With checks on the option is already one character, so this cut only matters when checks
		// are off.
		if (this.getAutoCutInputParams()) {		
			if (printOption.length() > 1) {			
				InputString += printOption.substring(0, 1);
			} else {				
				InputString += printOption;
			}
		} else {			
			InputString += printOption;
		}
		
		// The start number is appended without a separator after the option letter.
		InputString += startItemNumber;
		InputString += ",";
		InputString += endItemNumber;
		
		String OutpS = customCommand(111, InputString);
		// The whole reply is stored as errorCode without splitting.
		FiscalResponse R = new FiscalResponse(1);		
		R.put("errorCode", OutpS);
		return R;
    }
		
	/**
	 * Same as variant 0, with an item group appended after a comma, for example "S1,50,3". The
	 * group must be between 1 and 99.
	 */
	public FiscalResponse command111Variant1Version0(String Option, 
                                                     String StartNum, 
                                                     String EndNum, 
                                                     String itemGroup) throws IOException, 
                                                                               FiscalPrinterException, 
                                                                               IllegalArgumentException {
		if (getChkInputParams()) {
			if (Option == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (Option.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (Option.length() > 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			
			boolean tmpBol = false;
			String[] myList = new String[] { "S" };
			for (int i = 0; i < myList.length; i++) {
				if (myList[i].equals(Option)) {
					tmpBol = true;
					break;
				}
			}
			if (tmpBol != true) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10504)");
			}
			if (StartNum == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (StartNum.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (notInt(StartNum)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10510)");
			}
			
			int tmpInt = toInt(StartNum);
			if (tmpInt < 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
			}
			
			if (EndNum == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (EndNum.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (notInt(EndNum)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10510)");
			}
			if (toInt(EndNum) > 999999999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			}
			
			if (itemGroup == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (itemGroup.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			// toInt is applied to itemGroup without a notInt check first.
			if (toInt(itemGroup) > 99) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			}
			if (toInt(itemGroup) < 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
			}
		}		
		
		String InputString = "";
		
		if (this.getAutoCutInputParams()) {		
			if (Option.length() > 1) {			
				InputString += Option.substring(0, 1);
			} else {				
				InputString += Option;
			}
		} else {			
			InputString += Option;
		}
		
		InputString += StartNum;
		InputString += ",";
		InputString += EndNum;
		InputString += ",";
		InputString += itemGroup;
		
		String OutpS = customCommand(111, InputString);
		FiscalResponse R = new FiscalResponse(1);		
		R.put("errorCode", OutpS);
		return R;
    }
		
	/**
	 * Sends only the option letter, which must be "S" when checks are on, with no item range.
	 */
	public FiscalResponse command111Variant2Version0(String printOption) throws IOException, 
                                                                                FiscalPrinterException, 
                                                                                IllegalArgumentException {
		if (getChkInputParams()) {
			if (printOption == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (printOption.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (printOption.length() > 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			
			boolean tmpBol = false;
			String[] myList = new String[] { "S" };
			for (int i = 0; i < myList.length; i++) {
				if (myList[i].equals(printOption)) {
					tmpBol = true;
					break;
				}
			}
			if (tmpBol != true) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10504)");
			}
		}		
		
		String InputString = "";
		
		if (this.getAutoCutInputParams()) {		
			if (printOption.length() > 1) {			
				InputString += printOption.substring(0, 1);
			} else {				
				InputString += printOption;
			}
		} else {			
			InputString += printOption;
		}
		
		String OutpS = customCommand(111, InputString);
		FiscalResponse R = new FiscalResponse(1);		
		R.put("errorCode", OutpS);
		return R;
    }
		
	/**
	 * Operator code 1 to 16; here it is checked with notInt before the range checks.
	 */
	public FiscalResponse command112Variant0Version0(String operatorCode) throws IOException, 
                                                                                 FiscalPrinterException, 
                                                                                 IllegalArgumentException {
		if (getChkInputParams()) {
			if (operatorCode == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (operatorCode.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (notInt(operatorCode)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10510)");
			}
			if (toInt(operatorCode) > 16) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			}
			if (toInt(operatorCode) < 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
			}
		}		
		
		String InputString = "";		
		InputString += operatorCode;
		
		String OutpS = customCommand(112, InputString);
		// The reply is split on both commas and semicolons, so the name and password fields may be
		// separated by either one. At least eleven fields are needed.
		String[] myOutputList = split(OutpS, new String[] { ",", ";" });
		FiscalResponse R = new FiscalResponse(11);		
		R.put("receiptCountForOperator", myOutputList[0]);
		R.put("registeredSalesCountForOperator", myOutputList[1]);
		R.put("totalAccumulatedSum", myOutputList[2]);
		R.put("discountCountForOperator", myOutputList[3]);
		R.put("totalDiscounts", myOutputList[4]);
		R.put("surchargeCountForOperator", myOutputList[5]);
		R.put("totalSurcharges", myOutputList[6]);
		R.put("voidCountForOperator", myOutputList[7]);
		R.put("totalVoidSum", myOutputList[8]);
		R.put("operatorName", myOutputList[9]);
		// The operator password is returned as the printer reports it.
		R.put("operatorPassword", myOutputList[10]);
		return R;
    }
}
