package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;

/*
 * Command methods for commands 113 to 122: each builds the request text, sends it
 * and maps the reply fields into a FiscalResponse.
 */
public class DP25ROU extends FPBase {

	public FiscalResponse command113Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        // This command takes no parameters, so an empty request string is sent.
        String InputString 						= "";
		String OutpS 							= customCommand(113, InputString);
        
        FiscalResponse R        				= new FiscalResponse(1);
        // The whole reply is stored unsplit under one key. Commas in the reply stay part of the
        // value.
        R.put("lastDocumentNumber",OutpS);

        return R;
	}


   public FiscalResponse command114Variant0Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    // Input checks run only when getChkInputParams() is true. When they are off, a null
	    // argument is concatenated as the text "null" and an empty one leaves an empty field
	    // before the comma. The codes mean: -10500 for null or empty, and -10510 for a value that
	    // is not an integer.
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// The request is "record,variant". For example, record 120 with variant 0 is sent as
		// "120,0". The variant digit after the comma selects which reply layout the printer
		// returns.
		InputString = InputString + fiscalRecordNumber; 
		InputString = InputString + ","; 
		InputString = InputString + "0"; 
		String OutpS 															= customCommand(114, InputString);
        // The reply is split on commas and read by fixed position. A reply with fewer than nine
        // fields makes the indexing below throw ArrayIndexOutOfBoundsException, and no
        // FiscalResponse is returned. Any fields beyond the ninth are ignored.
        String [] myOutputList 													= split( OutpS , new String[]{","});
        // The capacity passed to FiscalResponse equals the number of fields stored below. Keep the
        // two in step when adding or removing keys.
        FiscalResponse R        												= new FiscalResponse(9);
        R.put("errorCode",myOutputList[0]);
        R.put("lastTaxRatesRecordNumber",myOutputList[1]);
        R.put("decimalsCount",myOutputList[2]);
        R.put("enabledTaxArray",myOutputList[3]);
        R.put("taxPercentRateA",myOutputList[4]);
        R.put("taxPercentRateB",myOutputList[5]);
        R.put("taxPercentRateC",myOutputList[6]);
        R.put("taxPercentRateD",myOutputList[7]);
        R.put("dateAndTime",myOutputList[8]);

        return R;
	}


   public FiscalResponse command114Variant1Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// This is the same request shape as variant 0 with the variant set to 1, so it reads
		// "record,1".
		InputString = InputString + fiscalRecordNumber; 
		InputString = InputString + ","; 
		InputString = InputString + "1"; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
        FiscalResponse R        												= new FiscalResponse(9);
        R.put("errorCode",myOutputList[0]);
        R.put("outputFiscalRecordNumber",myOutputList[1]);
        R.put("fiscalReceiptsCount",myOutputList[2]);
        R.put("totalTurnoverInTaxGroupA",myOutputList[3]);
        R.put("totalTurnoverInTaxGroupB",myOutputList[4]);
        R.put("totalTurnoverInTaxGroupC",myOutputList[5]);
        R.put("totalTurnoverInTaxGroupD",myOutputList[6]);
        R.put("totalTurnoverInTaxGroupE",myOutputList[7]);
        R.put("specialTax",myOutputList[8]);

        return R;
	}


   public FiscalResponse command114Variant1Version1 (String fiscalRecordNumber1,String fiscalRecordNumber2) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    // Each record number is checked on its own, first then second. The first failure throws
	    // and nothing is sent.
	    if (fiscalRecordNumber1 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber1.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber1)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	    if (fiscalRecordNumber2 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber2.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber2)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// Two records are sent as "first,variant,second". For example, 120 and 135 give
		// "120,1,135". The reply has the same nine-field layout as the single-record form. Both
		// records go through the same null, empty and integer checks when checking is on.
		InputString = InputString + fiscalRecordNumber1; 
		InputString = InputString + ","; 
		InputString = InputString + "1"; 
		InputString = InputString + ","; 
		InputString = InputString + fiscalRecordNumber2; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
        FiscalResponse R        												= new FiscalResponse(9);
        R.put("errorCode",myOutputList[0]);
        R.put("outputFiscalRecordNumber",myOutputList[1]);
        R.put("fiscalReceiptsCount",myOutputList[2]);
        R.put("totalTurnoverInTaxGroupA",myOutputList[3]);
        R.put("totalTurnoverInTaxGroupB",myOutputList[4]);
        R.put("totalTurnoverInTaxGroupC",myOutputList[5]);
        R.put("totalTurnoverInTaxGroupD",myOutputList[6]);
        R.put("totalTurnoverInTaxGroupE",myOutputList[7]);
        R.put("specialTax",myOutputList[8]);

        return R;
	}


   public FiscalResponse command114Variant2Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// The request is "record,2". The reply layout matches variant 1 except that positions 3 to
		// 7 hold net amounts per tax group.
		InputString = InputString + fiscalRecordNumber; 
		InputString = InputString + ","; 
		InputString = InputString + "2"; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
        FiscalResponse R        												= new FiscalResponse(9);
        R.put("errorCode",myOutputList[0]);
        R.put("outputFiscalRecordNumber",myOutputList[1]);
        R.put("fiscalReceiptsCount",myOutputList[2]);
        R.put("netAmountInTaxGroupA",myOutputList[3]);
        R.put("netAmountInTaxGroupB",myOutputList[4]);
        R.put("netAmountInTaxGroupC",myOutputList[5]);
        R.put("netAmountInTaxGroupD",myOutputList[6]);
        R.put("netAmountInTaxGroupE",myOutputList[7]);
        R.put("specialTax",myOutputList[8]);

        return R;
	}


   public FiscalResponse command114Variant2Version1 (String fiscalRecordNumber1,String fiscalRecordNumber2) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber1 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber1.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber1)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	    if (fiscalRecordNumber2 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber2.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber2)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// The request is "first,2,second", for example "10,2,20". Field order is the same as the
		// single-record variant 2.
		InputString = InputString + fiscalRecordNumber1; 
		InputString = InputString + ","; 
		InputString = InputString + "2"; 
		InputString = InputString + ","; 
		InputString = InputString + fiscalRecordNumber2; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
        FiscalResponse R        												= new FiscalResponse(9);
        R.put("errorCode",myOutputList[0]);
        R.put("outputFiscalRecordNumber",myOutputList[1]);
        R.put("fiscalReceiptsCount",myOutputList[2]);
        R.put("netAmountInTaxGroupA",myOutputList[3]);
        R.put("netAmountInTaxGroupB",myOutputList[4]);
        R.put("netAmountInTaxGroupC",myOutputList[5]);
        R.put("netAmountInTaxGroupD",myOutputList[6]);
        R.put("netAmountInTaxGroupE",myOutputList[7]);
        R.put("specialTax",myOutputList[8]);

        return R;
	}


   public FiscalResponse command114Variant3Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// The request is "record,3". Only seven fields are read here, with four VAT sums for
		// groups A to D. A reply with fewer than seven fields throws on indexing.
		InputString = InputString + fiscalRecordNumber; 
		InputString = InputString + ","; 
		InputString = InputString + "3"; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
        FiscalResponse R        												= new FiscalResponse(7);
        R.put("errorCode",myOutputList[0]);
        R.put("outputFiscalRecordNumber",myOutputList[1]);
        R.put("fiscalReceiptsCount",myOutputList[2]);
        R.put("vatSumInTaxGroupA",myOutputList[3]);
        R.put("vatSumInTaxGroupB",myOutputList[4]);
        R.put("vatSumInTaxGroupC",myOutputList[5]);
        R.put("vatSumInTaxGroupD",myOutputList[6]);

        return R;
	}


   public FiscalResponse command114Variant3Version1 (String fiscalRecordNumber1,String fiscalRecordNumber2) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber1 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber1.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber1)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	    if (fiscalRecordNumber2 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber2.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber2)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// The request is "first,3,second", read with the same seven-field layout as the
		// single-record variant 3.
		InputString = InputString + fiscalRecordNumber1; 
		InputString = InputString + ","; 
		InputString = InputString + "3"; 
		InputString = InputString + ","; 
		InputString = InputString + fiscalRecordNumber2; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
        FiscalResponse R        												= new FiscalResponse(7);
        R.put("errorCode",myOutputList[0]);
        R.put("outputFiscalRecordNumber",myOutputList[1]);
        R.put("fiscalReceiptsCount",myOutputList[2]);
        R.put("vatSumInTaxGroupA",myOutputList[3]);
        R.put("vatSumInTaxGroupB",myOutputList[4]);
        R.put("vatSumInTaxGroupC",myOutputList[5]);
        R.put("vatSumInTaxGroupD",myOutputList[6]);

        return R;
	}


   public FiscalResponse command114Variant4Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// The request is "record,4". Six fields are read, ending with the date and time at
		// position 5.
		InputString = InputString + fiscalRecordNumber; 
		InputString = InputString + ","; 
		InputString = InputString + "4"; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
        FiscalResponse R        												= new FiscalResponse(6);
        R.put("errorCode",myOutputList[0]);
        R.put("outputFiscalRecordNumber",myOutputList[1]);
        R.put("lastTaxRatesRecordNumber",myOutputList[2]);
        R.put("lastResetRecordNumber",myOutputList[3]);
        R.put("lastElectronicJournalNumber",myOutputList[4]);
        R.put("dateAndTime",myOutputList[5]);

        return R;
	}


   public FiscalResponse command114Variant5Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// The request is "record,5". Unlike variant 0, there is no record-number field at position
		// 1, so the decimals count starts right after the error code.
		InputString = InputString + fiscalRecordNumber; 
		InputString = InputString + ","; 
		InputString = InputString + "5"; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
        FiscalResponse R        												= new FiscalResponse(8);
        R.put("errorCode",myOutputList[0]);
        R.put("decimalsCount",myOutputList[1]);
        R.put("enabledTaxArray",myOutputList[2]);
        R.put("taxPercentRateA",myOutputList[3]);
        R.put("taxPercentRateB",myOutputList[4]);
        R.put("taxPercentRateC",myOutputList[5]);
        R.put("taxPercentRateD",myOutputList[6]);
        R.put("dateAndTime",myOutputList[7]);

        return R;
	}


   public FiscalResponse command114Variant6Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		// The request is "record,6". Only the error code and the date and time are read, so a
		// reply with just two fields is enough.
		InputString = InputString + fiscalRecordNumber; 
		InputString = InputString + ","; 
		InputString = InputString + "6"; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
        FiscalResponse R        												= new FiscalResponse(2);
        R.put("errorCode",myOutputList[0]);
        R.put("dateAndTime",myOutputList[1]);

        return R;
	}


   public FiscalResponse command115Variant0Version0 (String rowNumber,String rowData) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    // Row checks apply in this order: null or empty (-10500), then above 95 (-10511), then
	    // below 0 (-10512). Rows 0 to 95 inclusive pass. toInt is called once for each bound.
	    if (rowNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(rowNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else {if(toInt(rowNumber)>95){throw new IllegalArgumentException("Wrong input data. Error number(-10511)");} else {if(toInt(rowNumber)<0){throw new IllegalArgumentException("Wrong input data. Error number(-10512)");} } }}
	    // Row data is checked only for null or empty. Any commas it contains are sent as they are,
	    // after the first comma.
	    if (rowData == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(rowData.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} }
	   }	
       String InputString 														= "";
		// The write form is "row,data". For example, row 5 with text "ABC" is sent as "5,ABC".
		InputString = InputString + rowNumber; 
		InputString = InputString + ","; 
		InputString = InputString + rowData; 
		// The reply to a write is not read, so the returned response holds no fields.
		customCommand(115, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   public FiscalResponse command115Variant1Version0 (String rowNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    // This applies the same 0 to 95 range check as the write form, but there is no row data to
	    // check.
	    if (rowNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(rowNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else {if(toInt(rowNumber)>95){throw new IllegalArgumentException("Wrong input data. Error number(-10511)");} else {if(toInt(rowNumber)<0){throw new IllegalArgumentException("Wrong input data. Error number(-10512)");} } }}
	   }	
       String InputString 														= "";
		// Reading uses an "R" prefix with no comma. For example, row 5 is sent as "R5". Without
		// the prefix, the text would follow the write form instead.
		InputString = InputString + "R"; 
		InputString = InputString + rowNumber; 
		String OutpS 															= customCommand(115, InputString);
        
        FiscalResponse R        												= new FiscalResponse(1);
        // The reply is stored whole as the row's data, without splitting on commas.
        R.put("rowData",OutpS);

        return R;
	}


   public FiscalResponse command122Variant2Version0 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		// Command 122 takes a fixed code in place of parameters. This method sends "PS", and its
		// sibling methods send "PL", "CS", "CL" and "E". Any reply text is discarded, so every
		// variant returns an empty response.
		InputString = InputString + "PS"; 
		customCommand(122, InputString);
        
        // The response holds no fields. Errors can only surface as the declared exceptions thrown
        // from customCommand.
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   public FiscalResponse command122Variant2Version1 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		InputString = InputString + "PL"; 
		customCommand(122, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   public FiscalResponse command122Variant3Version0 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		InputString = InputString + "CS"; 
		customCommand(122, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   public FiscalResponse command122Variant3Version1 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		InputString = InputString + "CL"; 
		customCommand(122, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   public FiscalResponse command122Variant4Version0 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		InputString = InputString + "E"; 
		customCommand(122, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}
	
}
