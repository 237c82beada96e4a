package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;

/**
 * Each public method sends one printer command through customCommand and wraps the reply in a
 * FiscalResponse. The count passed to FiscalResponse matches the number of fields put into it.
 * Arguments are checked only when getChkInputParams() is on. Over-long text is shortened only when
 * getAutoCutInputParams() is on.
 */
public class DP25ROU extends FPBase {
	
	public FiscalResponse command71Variant0Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// The command is sent with no data. Any reply text is discarded and an empty response is
		// returned.
		customCommand(0x47, InputString);

        FiscalResponse R  = new FiscalResponse(0);
        
        return R;
	}




	// Record number range
	public FiscalResponse command73Variant0Version0(String startRecordNumber, String endRecordNumber) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {



		// Chk input params
		if (getChkInputParams()) {
			// Both record numbers must be non-empty and must parse as integers. An empty value
			// gives -10500 and a non-integer gives -10510. Nothing here checks that the start
			// number is not greater than the end number.
			if (startRecordNumber == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (startRecordNumber.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (notInt(startRecordNumber)) {throw new IllegalArgumentException("Wrong input data. Error number(-10510)");}
			if (endRecordNumber == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (endRecordNumber.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (notInt(endRecordNumber)) {throw new IllegalArgumentException("Wrong input data. Error number(-10510)");}
		}

		// Make InputString by appending data and separators
		String InputString="";
		// The wire format is "start,end", for example "1,25".
		InputString = InputString + startRecordNumber;
		InputString = InputString + ",";
		InputString = InputString + endRecordNumber;

		customCommand(0x49, InputString);

        FiscalResponse R  = new FiscalResponse(0);
        
        return R;
	}




	// Read status
	public FiscalResponse command74Variant0Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// "W" is the only data sent. The variant below sends "X" to the same command 0x4A and
		// parses the reply into the same six keys.
		InputString = InputString + "W";
		String OutpS = customCommand(0x4A, InputString);



    	// Parsing using the special splitting method for the fields in output array of the command
    	String[] myOutputList=split(OutpS,new String[] {","} );

        FiscalResponse R  = new FiscalResponse(6);
        R.put("statusByte0", myOutputList[0]);
        R.put("statusByte1", myOutputList[1]);
        R.put("statusByte2", myOutputList[2]);
        R.put("statusByte3", myOutputList[3]);
        R.put("statusByte4", myOutputList[4]);
        R.put("statusByte5", myOutputList[5]);
        
        return R;
	}




	// Read status
	public FiscalResponse command74Variant1Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// The parsing below is identical to the "W" variant. Callers tell the two apart only by
		// which method they call.
		InputString = InputString + "X";
		String OutpS = customCommand(0x4A, InputString);



    	// Parsing using the special splitting method for the fields in output array of the command
    	String[] myOutputList=split(OutpS,new String[] {","} );

        FiscalResponse R  = new FiscalResponse(6);
        R.put("statusByte0", myOutputList[0]);
        R.put("statusByte1", myOutputList[1]);
        R.put("statusByte2", myOutputList[2]);
        R.put("statusByte3", myOutputList[3]);
        R.put("statusByte4", myOutputList[4]);
        R.put("statusByte5", myOutputList[5]);
        
        return R;
	}




	// Fiscal receipt status
	public FiscalResponse command76Variant0Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// The constant "T" selects this four-field reply. The reply must have at least four
		// comma-separated fields.
		InputString = InputString + "T";
		String OutpS = customCommand(0x4C, InputString);



    	// Parsing using the special splitting method for the fields in output array of the command
    	String[] myOutputList=split(OutpS,new String[] {","} );

        FiscalResponse R  = new FiscalResponse(4);
        R.put("receiptIsOpened", myOutputList[0]);
        R.put("countOfRegisteredSales", myOutputList[1]);
        R.put("lastFiscalReceiptAmount", myOutputList[2]);
        R.put("lastFiscalReceiptTender", myOutputList[3]);
        
        return R;
	}




	// Date range, each date up to 6 characters
	public FiscalResponse command79Variant0Version0(String startDate, String endDate) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {



		// Chk input params
		if (getChkInputParams()) {
			// Both dates must be non-empty and at most 6 characters. An empty value gives -10500
			// and a longer one gives -10502. The content and order of the dates are not checked
			// here.
			if (startDate == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (startDate.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (startDate.length() > 6) {throw new IllegalArgumentException("Wrong input data. Error number(-10502)");}
			if (endDate == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (endDate.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (endDate.length() > 6) {throw new IllegalArgumentException("Wrong input data. Error number(-10502)");}
		}

		// Make InputString by appending data and separators
		String InputString="";
		// The checks above already reject a start date longer than 6 characters. So this
		// truncation only matters when input checking is off and auto-cut is on. For example,
		// "0101245" would be sent as "010124".
		if (getAutoCutInputParams()){
    	if (startDate.length() > 6) {
    	InputString = InputString + (startDate.substring(0, 6));
    	}else
    	{
		InputString = InputString + startDate;
    	}
		}else{
		InputString = InputString + startDate;
		}
		// The wire format is "start,end", for example "010124,310124".
		InputString = InputString + ",";
		if (getAutoCutInputParams()){
    	if (endDate.length() > 6) {
    	InputString = InputString + (endDate.substring(0, 6));
    	}else
    	{
		InputString = InputString + endDate;
    	}
		}else{
		InputString = InputString + endDate;
		}

		customCommand(0x4F, InputString);

        FiscalResponse R  = new FiscalResponse(0);
        
        return R;
	}




	// Play a sound.
	public FiscalResponse command80Variant0Version0(String soundData) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {

		// Make InputString by appending data and separators
		String InputString="";
		// soundData is sent as given, with no checks or truncation.
		InputString = InputString + soundData;

		customCommand(0x50, InputString);

        FiscalResponse R  = new FiscalResponse(0);
        
        return R;
	}




	// Set currency and tax settings
	public FiscalResponse command83Variant0Version0(String inputMultiplier, String inputDecimals, String inputCurrency, String inputEnabledTaxesArray, String inputTaxGroupA, String inputTaxGroupB, String inputTaxGroupC, String inputTaxGroupD, String inputTaxGroupE, String inputTaxGroupF, String inputTaxGroupG) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {



		// Chk input params
		if (getChkInputParams()) {
			if (inputMultiplier == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputMultiplier.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			// The multiplier must parse as an integer from 0 to 3. A negative value gives -10512
			// and a value above 3 gives -10511.
			int tmpInt = toInt(inputMultiplier);
			if ( tmpInt < 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10512)");}
			if (toInt(inputMultiplier) > 3) {throw new IllegalArgumentException("Wrong input data. Error number(-10511)");}
			if (inputDecimals == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputDecimals.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			// Decimals is compared by exact string equality against the allowed list, which holds
			// only "0". So "00" or " 0" is rejected with -10504.
			boolean tmpBol=false;
			String [] myList= new String[]{"0"};
			for(int i=0;i<myList.length;i++){
			if (myList[i].equals(inputDecimals)){
			tmpBol=true;
			break;}}
			if(!tmpBol) {throw new IllegalArgumentException("Wrong input data. Error number(-10504)");}
			if (inputCurrency == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputCurrency.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputCurrency.length() > 6) {throw new IllegalArgumentException("Wrong input data. Error number(-10502)");}
			if (inputEnabledTaxesArray == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputEnabledTaxesArray.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputEnabledTaxesArray.length() > 8) {throw new IllegalArgumentException("Wrong input data. Error number(-10502)");}
			if (inputTaxGroupA == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputTaxGroupA.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (notDbl(inputTaxGroupA)) {throw new IllegalArgumentException("Wrong input data. Error number(-10505)");}
			if (inputTaxGroupB == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputTaxGroupB.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (notDbl(inputTaxGroupB)) {throw new IllegalArgumentException("Wrong input data. Error number(-10505)");}
			if (inputTaxGroupC == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputTaxGroupC.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (notDbl(inputTaxGroupC)) {throw new IllegalArgumentException("Wrong input data. Error number(-10505)");}
			if (inputTaxGroupD == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputTaxGroupD.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (notDbl(inputTaxGroupD)) {throw new IllegalArgumentException("Wrong input data. Error number(-10505)");}
		}

		// Make InputString by appending data and separators
		String InputString="";
		InputString = InputString + inputMultiplier;
		InputString = InputString + ",";
		InputString = InputString + inputDecimals;
		InputString = InputString + ",";
		// When checking is off, the currency is cut to 6 characters and the enabled-taxes field to
		// 8. With auto-cut also off, they are passed through at any length. A null value would
		// then be appended as the text "null".
		if (getAutoCutInputParams()){
    	if (inputCurrency.length() > 6) {
    	InputString = InputString + (inputCurrency.substring(0, 6));
    	}else
    	{
		InputString = InputString + inputCurrency;
    	}
		}else{
		InputString = InputString + inputCurrency;
		}
		InputString = InputString + ",";
		if (getAutoCutInputParams()){
    	if (inputEnabledTaxesArray.length() > 8) {
    	InputString = InputString + (inputEnabledTaxesArray.substring(0, 8));
    	}else
    	{
		InputString = InputString + inputEnabledTaxesArray;
    	}
		}else{
		InputString = InputString + inputEnabledTaxesArray;
		}
		// The eleven fields go out in a fixed comma-separated order: multiplier, decimals,
		// currency, enabled taxes, then tax groups A to G. A comma inside any value would shift
		// every later field, and none of the checks above look for one.
		InputString = InputString + ",";
		InputString = InputString + inputTaxGroupA;
		InputString = InputString + ",";
		InputString = InputString + inputTaxGroupB;
		InputString = InputString + ",";
		InputString = InputString + inputTaxGroupC;
		InputString = InputString + ",";
		InputString = InputString + inputTaxGroupD;
		InputString = InputString + ",";
		InputString = InputString + inputTaxGroupE;
		InputString = InputString + ",";
		InputString = InputString + inputTaxGroupF;
		InputString = InputString + ",";
		InputString = InputString + inputTaxGroupG;

		String OutpS = customCommand(0x53, InputString);



    	// Parsing using the special splitting method for the fields in output array of the command
    	String[] myOutputList=split(OutpS,new String[] {","} );

        // The reply is split on commas and read by position. A reply with fewer than 11 fields
        // makes the array access throw ArrayIndexOutOfBoundsException.
        FiscalResponse R  = new FiscalResponse(11);
        R.put("outputMultiplier", myOutputList[0]);
        R.put("outputDecimals", myOutputList[1]);
        R.put("outputCurrency", myOutputList[2]);
        R.put("outputEnabledTaxesArray", myOutputList[3]);
        R.put("outputTaxA", myOutputList[4]);
        R.put("outputTaxB", myOutputList[5]);
        R.put("outputTaxC", myOutputList[6]);
        R.put("outputTaxD", myOutputList[7]);
        R.put("outputTaxGroupE", myOutputList[8]);
        R.put("outputTaxGroupF", myOutputList[9]);
        R.put("outputTaxGroupG", myOutputList[10]);
        
        return R;
	}




	// Read currency and tax settings
	public FiscalResponse command83Variant1Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// Sending command 0x53 with empty data reads the current settings. The reply is parsed
		// into the same eleven keys as the setter returns.
		String OutpS = customCommand(0x53, InputString);



    	// Parsing using the special splitting method for the fields in output array of the command
    	String[] myOutputList=split(OutpS,new String[] {","} );

        FiscalResponse R  = new FiscalResponse(11);
        R.put("outputMultiplier", myOutputList[0]);
        R.put("outputDecimals", myOutputList[1]);
        R.put("outputCurrency", myOutputList[2]);
        R.put("outputEnabledTaxesArray", myOutputList[3]);
        R.put("outputTaxA", myOutputList[4]);
        R.put("outputTaxB", myOutputList[5]);
        R.put("outputTaxC", myOutputList[6]);
        R.put("outputTaxD", myOutputList[7]);
        R.put("outputTaxGroupE", myOutputList[8]);
        R.put("outputTaxGroupF", myOutputList[9]);
        R.put("outputTaxGroupG", myOutputList[10]);
        
        return R;
	}




	// Additional payment name setting
	public FiscalResponse command85Variant0Version0(String additionalPaymentTypeOption, String inputAdditionalPaymentName) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {



		// Chk input params
		if (getChkInputParams()) {
			if (additionalPaymentTypeOption == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (additionalPaymentTypeOption.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (additionalPaymentTypeOption.length() > 1) {throw new IllegalArgumentException("Wrong input data. Error number(-10502)");}
			// The payment type option must be exactly one of the single letters I, J or K. The
			// match is case-sensitive, so "i" fails with -10504.
			boolean tmpBol=false;
			String [] myList= new String[]{"I","J","K"};
			for(int i=0;i<myList.length;i++){
			if (myList[i].equals(additionalPaymentTypeOption)){
			tmpBol=true;
			break;}}
			if(!tmpBol) {throw new IllegalArgumentException("Wrong input data. Error number(-10504)");}
			if (inputAdditionalPaymentName == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputAdditionalPaymentName.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputAdditionalPaymentName.length() > 24) {throw new IllegalArgumentException("Wrong input data. Error number(-10502)");}
		}

		// Make InputString by appending data and separators
		String InputString="";
		if (getAutoCutInputParams()){
    	if (additionalPaymentTypeOption.length() > 1) {
    	InputString = InputString + (additionalPaymentTypeOption.substring(0, 1));
    	}else
    	{
		InputString = InputString + additionalPaymentTypeOption;
    	}
		}else{
		InputString = InputString + additionalPaymentTypeOption;
		}
		InputString = InputString + ",";
		// Payment names longer than 24 characters are rejected when checking is on. Otherwise they
		// are cut to 24 characters only if auto-cut is on.
		if (getAutoCutInputParams()){
    	if (inputAdditionalPaymentName.length() > 24) {
    	InputString = InputString + (inputAdditionalPaymentName.substring(0, 24));
    	}else
    	{
		InputString = InputString + inputAdditionalPaymentName;
    	}
		}else{
		InputString = InputString + inputAdditionalPaymentName;
		}

		String OutpS = customCommand(0x55, InputString);



    	// Parsing using the special splitting method for the fields in output array of the command
    	String[] myOutputList=split(OutpS,new String[] {","} );

        FiscalResponse R  = new FiscalResponse(1);
        R.put("outputText", myOutputList[0].substring(0, 1));
        
        return R;
	}




	// Read additional payment name
	public FiscalResponse command85Variant0Version1(String additionalPaymentTypeOption) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {



		// Chk input params
		if (getChkInputParams()) {
			// The same option rules apply as when setting the name: one character from I, J or K.
			// Sending only the option, with no name, is what makes this call a read.
			if (additionalPaymentTypeOption == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (additionalPaymentTypeOption.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (additionalPaymentTypeOption.length() > 1) {throw new IllegalArgumentException("Wrong input data. Error number(-10502)");}
			boolean tmpBol=false;
			String [] myList= new String[]{"I","J","K"};
			for(int i=0;i<myList.length;i++){
			if (myList[i].equals(additionalPaymentTypeOption)){
			tmpBol=true;
			break;}}
			if(!tmpBol) {throw new IllegalArgumentException("Wrong input data. Error number(-10504)");}
		}

		// Make InputString by appending data and separators
		String InputString="";
		if (getAutoCutInputParams()){
    	if (additionalPaymentTypeOption.length() > 1) {
    	InputString = InputString + (additionalPaymentTypeOption.substring(0, 1));
    	}else
    	{
		InputString = InputString + additionalPaymentTypeOption;
    	}
		}else{
		InputString = InputString + additionalPaymentTypeOption;
		}

		// The whole reply is stored as the payment name without splitting, so any commas in it are
		// kept.
		String OutpS = customCommand(0x55, InputString);

        FiscalResponse R  = new FiscalResponse(1);
        R.put("outputAdditionalPaymentName", OutpS);
        
        return R;
	}




	// Last fiscal memory date
	public FiscalResponse command86Variant0Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// The reply is returned unparsed as a single field.
		String OutpS = customCommand(0x56, InputString);

        FiscalResponse R  = new FiscalResponse(1);
        R.put("lastFiscalMemoryDate", OutpS);
        
        return R;
	}




	// Printer name, firmware data and serial number
	public FiscalResponse command90Variant0Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// The constant "1" is the only data sent. It selects the reply layout parsed below.
		InputString = InputString + "1";
		String OutpS = customCommand(0x5A, InputString);



    	// Parsing using the special splitting method for the fields in output array of the command
    	String[] myOutputList=split(OutpS,new String[] {",", " "} );

        FiscalResponse R  = new FiscalResponse(7);
        R.put("printerName", myOutputList[0]);
        R.put("firmwareRevision", myOutputList[1]);
        R.put("firmwareDate", myOutputList[2]);
        R.put("firmwareTime", myOutputList[3]);
        R.put("checkSum", myOutputList[4]);
        R.put("softwareSwitches", myOutputList[5]);
        R.put("serialNumber", myOutputList[6]);
        
        return R;
	}




	public FiscalResponse command92Variant0Version0(String lineType) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {

		// Make InputString by appending data and separators
		String InputString="";
		// lineType is sent as given, with no checks or truncation.
		InputString = InputString + lineType;

		customCommand(0x5C, InputString);

        FiscalResponse R  = new FiscalResponse(0);
        
        return R;
	}




	// Date range, each date up to 6 characters
	public FiscalResponse command94Variant0Version0(String startDate, String endDate) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {



		// Chk input params
		if (getChkInputParams()) {
			// These are the same date rules as command 79. Both dates must be non-empty and at
			// most 6 characters.
			if (startDate == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (startDate.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (startDate.length() > 6) {throw new IllegalArgumentException("Wrong input data. Error number(-10502)");}
			if (endDate == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (endDate.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (endDate.length() > 6) {throw new IllegalArgumentException("Wrong input data. Error number(-10502)");}
		}

		// Make InputString by appending data and separators
		String InputString="";
		if (getAutoCutInputParams()){
    	if (startDate.length() > 6) {
    	InputString = InputString + (startDate.substring(0, 6));
    	}else
    	{
		InputString = InputString + startDate;
    	}
		}else{
		InputString = InputString + startDate;
		}
		InputString = InputString + ",";
		if (getAutoCutInputParams()){
    	if (endDate.length() > 6) {
    	InputString = InputString + (endDate.substring(0, 6));
    	}else
    	{
		InputString = InputString + endDate;
    	}
		}else{
		InputString = InputString + endDate;
		}

		customCommand(0x5E, InputString);

        FiscalResponse R  = new FiscalResponse(0);
        
        return R;
	}


}
