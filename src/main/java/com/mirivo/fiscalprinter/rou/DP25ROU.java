package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DP25ROU extends FPBase 
{
	// ===========================================================//
	// USEFUL PROPERTIES //
	// ===========================================================//
	private int deviceType;
	private int modelType;
	private int countryCode;
	private int deviceDealerCode;
	private String deviceName;
	private int MajorVersion;
	private int BuildNumber;
	private String serialNumber;
	private String defaultOpCode;
	private String defaultOpPass;
	private String defaultTillNumber;
	
	// ===========================================================//
	// END USEFUL PROPERTIES //
	// ===========================================================//

	// ===========================================================//
	// USEFUL METHODS //
	// ===========================================================//
	/**
	 * 
	 * @return Type Of Device (for DP devices the result is 1;
	 * for FMP devices the result is 2; otherwise -1)
	 */
	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * 
	 * @return the model type of the device.
	 */
	public int getModelType() {
		return modelType;
	}

	/**
	 * 
	 * @return the current country code.
	 */
	public int getCountryCode() {
		return countryCode;
	}

	/**
	 * 
	 * @return the Dealer Number of the device.
	 */
	public int getDealerCode() {
		return deviceDealerCode;
	}

	/**
	 * 
	 * @return the firmware Major Version
	 */
	public int getMajorVersion() {
		return MajorVersion;
	}

	/**
	 * 
	 * @return the firmware build number
	 */
	public int getBuildNumber() {
		return BuildNumber;
	}

	/**
	 * 
	 * @return Name of the Device
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * 
	 * @return Serial Number
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	
	/**
	 * Only models 100001 and 200001 get default operator, password and till values. For any other
	 * model they stay null, and openFiscalCheckWithDefaultValues would send "null,null,null".
	 */
	private void setModelRestrictions()
	{		
		switch (modelType) 
		{
		case 100001:
			defaultOpCode="1";
			defaultOpPass="1";
			defaultTillNumber="1";
			break;
		case 200001:
			defaultOpCode="1";
			defaultOpPass="0000";
			defaultTillNumber="1";
			break;
		} 
	}

	
	
	/**
	 * this function checks status bytes returned by printer
	 * and throws FiscalPrinterException when an error bit is set.
	 */
	@Override
	protected void CHECK_STATUS() throws FiscalPrinterException
	{
		// The checks run in this order, and the first set bit decides the message. The
		// general-error bit 5 of byte 0 is tested before the specific bits 0 to 2, so a syntax
		// error that also raises bit 5 is reported as the general error.
		if ( (mSB[0] & (1 << 5)) > 0 )	throw new FiscalPrinterException("General error OR of all errors marked with \u2018#\u2019", mSB);
		if ( (mSB[0] & (1 << 2)) > 0 )	throw new FiscalPrinterException("Printer clock is not set", mSB);
		if ( (mSB[0] & (1 << 1)) > 0 )	throw new FiscalPrinterException("Code of incoming command is invalid", mSB);
		if ( (mSB[0] & (1 << 0)) > 0 )	throw new FiscalPrinterException("Incoming data has syntax error", mSB);
		if ( (mSB[1] & (1 << 2)) > 0 )	throw new FiscalPrinterException("# Electronic journal end (95% full)", mSB);
		if ( (mSB[1] & (1 << 1)) > 0 )	throw new FiscalPrinterException("If command cannot be performed in the current fiscal mode", mSB);
		if ( (mSB[1] & (1 << 0)) > 0 )	throw new FiscalPrinterException("If during command some of the fields for the sums overflow.", mSB);
		if ( (mSB[2] & (1 << 0)) > 0 )	throw new FiscalPrinterException("# Out of paper", mSB);
		// Byte 4 bit 5 is tested before bits 4 and 0 for the same reason. Byte 3 and byte 5 never
		// cause an exception here.
		if ( (mSB[4] & (1 << 5)) > 0 )	throw new FiscalPrinterException("OR of all mistakes marked by \u2018*\u2019 from bytes 4 and 5", mSB);
		if ( (mSB[4] & (1 << 4)) > 0 )	throw new FiscalPrinterException("* Fiscal memory is full", mSB);
		if ( (mSB[4] & (1 << 0)) > 0 )	throw new FiscalPrinterException("* Fiscal memory write error", mSB);
	}

	
	
	
	private FiscalResponse detectDevice() throws IOException, FiscalPrinterException,IllegalArgumentException
	{
		String OutpS = "";
		FiscalResponse R = new FiscalResponse(8);
		try {
			OutpS = customCommand(90, "1");
		} catch (FiscalPrinterException F) {
			// syntax error or invalid command code is tolerated; any other error is rethrown
			byte[] bArr = F.getStatusBytes();
			// Only the "invalid command code" and "syntax error" bits of byte 0 are tolerated. Any
			// other status error, or a set bit on top of these, is rethrown. When an error is
			// tolerated, OutpS stays "" and parsing continues with it.
			if (!((bArr[0] & (1 << 1)) > 0 || (bArr[0] & (1 << 0)) > 0))
				throw F;
		} catch (IOException E) {
			// The streams are closed before the I/O failure propagates, so a failed detection
			// leaves no half-open connection.
			close();
			throw E;
		}
		

		// The reply is split on commas and on spaces. A printer name or date that contains a space
		// therefore shifts every later field by one position.
		String[] myOutputList = split(OutpS,new String[] {",", " "});
		// A short reply fills only the leading keys. The missing trailing keys are simply absent
		// from R.
		try {
			R.put("printerName", myOutputList[0]);
			R.put("firmwareRevision", myOutputList[1]);
			R.put("firmwareDate", myOutputList[2]);
			R.put("firmwareTime", myOutputList[3]);
			R.put("checkSum", myOutputList[4]);
			R.put("softwareSwitches", myOutputList[5]);
			R.put("serialNumber", myOutputList[6]);

		} catch (ArrayIndexOutOfBoundsException e) {
		}

		// Every identity field is reset before matching, so a repeated detection cannot keep
		// values from an earlier device.
		modelType = -1;
		deviceType = -1;
		countryCode = -1;
		deviceName = R.get("printerName");
		deviceDealerCode = -1;
		MajorVersion = -1;
		BuildNumber = -1;
		serialNumber = R.get("serialNumber");
		
		if (deviceName.contains("FMP")==true)
		{
			modelType = 200001;
			deviceType = 2;
		}
		
		// This check runs after the FMP check and overwrites it. A name containing both "FMP" and
		// "DP" ends up as model 100001, device type 1.
		if (deviceName.contains("DP")==true)
		{
			modelType = 100001;
			deviceType = 1;
		}
		
		return R;
	}
	
	

	@Override
	public void INIT(boolean ChekInputParams, boolean AutoCutInputParams) throws IOException, FiscalPrinterException,
			IllegalArgumentException
	{
		setAutoCutInputParams(AutoCutInputParams);
		setChkInputParams(ChekInputParams);
		setLanguageIndex(0);
		setAutoCutInputParams(AutoCutInputParams);
		setChkInputParams(ChekInputParams);
		setLanguageIndex(0);
		detectDevice();
		// Defaults are applied only once detection has recognised a model; the unknown model stays
		// -1.
		if (modelType > 0) 	setModelRestrictions();

	}
	

	/**
	 * Byte indexes outside 0 to 5 return "". So do bit indexes outside 0 to 7.
	 */
	public String getStatusBitEnStr(int byteIndex, int bitIndex)
	{
		String tmpResult="";
		switch (byteIndex) {
		case 0:
			switch (bitIndex) {
			case 0:
				tmpResult = "# Incoming data has syntax error";
				break;
			case 1:
				tmpResult = "# Invalid command code";
				break;
			case 2:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 3:
				tmpResult = "Not connected a customer display";
				break;
			case 4:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 5:
				tmpResult = "General error - OR of all errors marked with \u2018#\u2019";
				break;
			case 6:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 7:
				tmpResult = "Reserved \u2013 always 1";
				break;
			}
			break;
		case 1:
			switch (bitIndex) {
			case 0:
				tmpResult = "If during command some of the fields for the sums overflow.";
				break;
			case 1:
				tmpResult = "# Command cannot be performed in the current fiscal mode";
				break;
			case 2:
				tmpResult = "# Electronic journal end (95% full)";
				break;
			case 3:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 4:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 5:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 6:
				tmpResult = "Reserved - always 0";
				break;
			case 7:
				tmpResult = "Reserved \u2013 always 0";
				break;
			}
			break;
		case 2:
			switch (bitIndex) {
			case 0:
				tmpResult = "# Out of paper";
				break;
			case 1:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 2:
				tmpResult = "Reserved - always 0";
				break;
			case 3:
				tmpResult = "A fiscal receipt is opened";
				break;
			case 4:
				tmpResult = "Reserved - always 0";
				break;
			case 5:
				tmpResult = "A non-fiscal receipt is opened";
				break;
			case 6:
				tmpResult = "Not used";
				break;
			case 7:
				tmpResult = "Reserved \u2013 always 1";
				break;
			}
			break;
		case 3:
			switch (bitIndex) {
			case 0:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 1:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 2:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 3:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 4:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 5:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 6:
				tmpResult = "Reserved \u2013 always 0";
				break;
			case 7:
				tmpResult = "Reserved \u2013 always 1";
				break;
			}
			break;
		case 4:
			switch (bitIndex) {
			case 0:
				tmpResult = "* Fiscal memory write error";
				break;
			case 1:
				tmpResult = "VAT registration number - programmed";
				break;
			case 2:
				tmpResult = "Serial number and fiscal memory number - programmed";
				break;
			case 3:
				tmpResult = "Less than 50 records can be stored in the fiscal memory";
				break;
			case 4:
				tmpResult = "* Fiscal memory is full";
				break;
			case 5:
				tmpResult = "OR of all mistakes marked by *";
				break;
			case 6:
				tmpResult = "Not used";
				break;
			case 7:
				tmpResult = "Reserved";
				break;
			}
			break;
		case 5:
			switch (bitIndex) {
			case 0:
				tmpResult = "Reserved";
				break;
			case 1:
				tmpResult = "The fiscal memory is formatted";
				break;
			case 2:
				tmpResult = "Reserved";
				break;
			case 3:
				tmpResult = "The cash register is in a fiscal mode";
				break;
			case 4:
				tmpResult = "Tax rates have been entered at least once";
				break;
			case 5:
				tmpResult = "Reserved";
				break;
			case 6:
				tmpResult = "Not used";
				break;
			case 7:
				tmpResult = "Reserved";
				break;
			}
			break;
		default:
			tmpResult = "";
			break;
		}
		return tmpResult;

	}
		
	// ===========================================================//
	// END USEFUL METHODS //
	// ===========================================================//

	
	// ===========================================================//
	// CONSTRUCTOR //
	// ===========================================================//
	public DP25ROU(InputStream in, OutputStream out) throws IOException, FiscalPrinterException,
			IllegalArgumentException 
	{
		// INIT runs inside the constructor, so a new instance has already queried the printer
		// before it is returned.
		super(in, out,1252);
		try {
			// Input checking starts off, and text auto-cutting starts on.
			INIT(false, true);
		} catch (IOException E) {
			close();
			throw E;
		}
	}
	// ===========================================================//
	// END CONSTRUCTOR //
	// ===========================================================//
	

	// ===========================================================//
	// HIGH LEVEL METHODS //
	// ===========================================================//
	/**
	 * This method Begin Fiscal Receipt
	 * @param operatorCode - Operator Code (1-16)
	 * @param operatorPassword - Operator Password (up to 99999999)
	 * @param tillNumber - TM Number (up to 99999)
	 * @return AllReceiptNumber; Fiscal receipt number.
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse openFiscalCheck(String operatorCode, String operatorPassword, String tillNumber)
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		// The checks run in order: null, then empty, then range. Each value is known to be
		// non-empty before toInt parses it.
		if (getChkInputParams() == true) 
		{
			if (operatorCode == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (operatorCode.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(operatorCode) > 16) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			if (toInt(operatorCode) < 1) throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
			if (operatorPassword == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (operatorPassword.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			// The password and till number have only an upper bound. Zero or negative values pass.
			if (toInt(operatorPassword) > 99999999) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			if (tillNumber == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (tillNumber.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(tillNumber) > 99999) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
		}
		// The fields are sent as "code,password,till", for example "1,0000,1".
		String InputString = "";
		InputString += operatorCode;
		InputString += ",";
		InputString += operatorPassword;
		InputString += ",";
		InputString += tillNumber;
		String OutpS = customCommand(48, InputString);
		String[] myOutputList = split(OutpS,new String[] { "," });
		FiscalResponse R = new FiscalResponse(2);
		// The reply must hold at least two comma-separated fields, or indexing throws.
		R.put("allReceiptNumber", myOutputList[0]);
		R.put("fiscalReceiptNumber", myOutputList[1]);
		return R;
	}

	/**
	 * This method Begin Fiscal Receipt with default values
	 * @return
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse openFiscalCheckWithDefaultValues()
			throws IOException, FiscalPrinterException, IllegalArgumentException
			{
		// This sends the defaults without any validation. They come from setModelRestrictions.
		String InputString = "";
		InputString += defaultOpCode;
		InputString += ",";
		InputString += defaultOpPass;
		InputString += ",";
		InputString += defaultTillNumber;
		String OutpS = customCommand(48, InputString);
		String[] myOutputList = split(OutpS,new String[] { "," });
		FiscalResponse R = new FiscalResponse(2);
		R.put("allReceiptNumber", myOutputList[0]);
		R.put("fiscalReceiptNumber", myOutputList[1]);
		return R;
	}
	
	
	/**
	 * This method calculates the total of the fiscal receipt and pays it in cash.
	 * @return paid code and amount out
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse totalInCash()
			throws IOException, FiscalPrinterException, IllegalArgumentException
	{
		String InputString = "";
		InputString += "";
		String OutpS = customCommand(53, InputString);
		String[] myOutputList = split(OutpS,new String[] { "," });
		FiscalResponse R = new FiscalResponse(2);
		// The reply's first field is split into a one-character paid code and the remaining
		// amount. For example, "D1.50" gives paidCode "D" and amountOut "1.50". An empty first
		// field makes substring throw.
		R.put("paidCode", myOutputList[0].substring(0, 1));
		R.put("amountOut", myOutputList[0].substring(1));
		return R;
	}
	
	/**
	 * This method Close Fiscal Receipt
	 * @return
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse closeFiscalCheck()
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		String InputString = "";
		String OutpS = customCommand(56, InputString);
		String[] myOutputList = split(OutpS,new String[] { "," });
		FiscalResponse R = new FiscalResponse(2);
		R.put("allReceipt", myOutputList[0]);
		R.put("fiscalReceipt", myOutputList[1]);
		return R;
	}
	
	
	/**
	 * This method checks if a fiscal or non-fiscal check is opened.
	 * If one is opened, it tries to close it.
	 * @return - true: if an opened check is closed successfully, else false.
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public boolean checkAndResolve()
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		boolean tmpResult=false;
		String InputString = "";
		InputString += "T";
		// Command 76 with "T" reports the open-receipt state. Its reply must carry at least four
		// comma-separated fields, or indexing throws.
		String OutpS = customCommand(76, InputString);
		String[] myOutputList = split(OutpS,new String[] { "," });
		FiscalResponse R = new FiscalResponse(4);
		R.put("FT_Opened", myOutputList[0]);
		R.put("Sales_Num", myOutputList[1]);
		R.put("Amount", myOutputList[2]);
		R.put("Tender", myOutputList[3]);
		
		boolean fBON_OPENED=false;
		boolean sBON_OPENED=false;
		boolean tryToResolve=false;
		// The receipt status bits are read only when the printer reports an open receipt, i.e.
		// FT_Opened equals 1. They reflect the status bytes of the last command, which is command
		// 76.
		if (toInt(R.get("FT_Opened"))==1)
		{
			tryToResolve=true;
			// All model branches read the same bits: byte 2 bit 3 for a fiscal receipt and bit 5
			// for a non-fiscal one.
			switch (modelType)
			{
			case 100001:
				fBON_OPENED=getStatusBitBol(2,3);
				sBON_OPENED=getStatusBitBol(2,5);
				break;
			case 200001:
				fBON_OPENED=getStatusBitBol(2,3);
				sBON_OPENED=getStatusBitBol(2,5);
				break;
			default:
				fBON_OPENED=getStatusBitBol(2,3);
				sBON_OPENED=getStatusBitBol(2,5);
			}
			
		}
		
		if (tryToResolve==true)
		{
			// The fiscal receipt is handled before the non-fiscal one.
			if (fBON_OPENED==true)
			{
				try
				{
					// opened fiscal check - trying to close
					command60Variant0Version0();
					tmpResult=true;
				}
				catch (FiscalPrinterException F)
				{
					// on failure pay the total in cash and close the fiscal check
					command53Variant1Version0();
					// Paying in cash must come first, because the receipt can only be closed once
					// it is fully paid. A failure in either step propagates, unlike the first
					// attempt.
					command56Variant0Version0();
					tmpResult=true;
				}
				
			}

			if (sBON_OPENED==true)
			{
				try
				{
					// opened non-fiscal check trying to close
					command39Variant0Version0();
					tmpResult=true;
				}
				catch (FiscalPrinterException F)
				{}				
			}
		}
		return tmpResult;
	}
	
	// ===========================================================//
	// END HIGH LEVEL METHOD //
	// ===========================================================//
	

	// ===========================================================//
	// PRIMITIVE COMMANDS //
	// ===========================================================//

	
	
	/**
	 * 
	 * Prints a copy from the last fiscal or non-fiscal receipt. - 33
	 * @return
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse command33Variant0Version0()
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		String InputString = "";
		// The reply is discarded, and an empty response is returned.
		customCommand(33, InputString);
		FiscalResponse R = new FiscalResponse(0);
		return R;
	}

	/**
	 * Text line on fiscal receipt. - 35
	 * @param inputText
	 * @return
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse command35Variant0Version0(String inputText)
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		String InputString = "";
		InputString += inputText;
		customCommand(35, InputString);
		FiscalResponse R = new FiscalResponse(0);
		return R;
	}

	/**
	 * Prints an Allreceipt number, fiscal memory number and serial number on the receipt. - 38
	 * @return AllReceiptNumber
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse command38Variant0Version0()
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		String InputString = "";
		String OutpS = customCommand(38, InputString);
		FiscalResponse R = new FiscalResponse(1);
		R.put("Allreceipt", OutpS);
		return R;
	}

	
	/**
	 * Non-fiscal receipt close.- 39
	 * @return AllReceiptNumber
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse command39Variant0Version0()
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		String InputString = "";
		String OutpS = customCommand(39, InputString);
		FiscalResponse R = new FiscalResponse(1);
		// The key contains a trailing tab character. Lookups must use "AllReceipt\t" exactly.
		R.put("AllReceipt\t", OutpS);
		return R;
	}

	/**
	 * Text on non-fiscal receipt. - 42
	 * @param inputText
	 * @return
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse command42Variant0Version0(String inputText)
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		// With checking on, text longer than 30 characters is rejected before the cut below is
		// reached. The cut therefore only shortens text when checking is off.
		if (getChkInputParams() == true)
		{
			if (inputText == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (inputText.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (inputText.length() > 30) throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
		}
		String InputString = "";
		if (getAutoCutInputParams() == true) 
		{
			// The text is cut to its first 30 characters. For example, a 35-character line loses
			// its last 5 characters.
			if (inputText.length() > 30) InputString += inputText.substring(0, 30);
				else InputString += inputText;
		}
		else
		{
			InputString +=inputText;
		}
		customCommand(42, InputString);
		FiscalResponse R = new FiscalResponse(0);
		return R;
	}

	/**
	 * Command 43.
	 * @param itemIndex
	 * @param dataValue
	 * @return
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse command43Variant0Version0(String itemIndex,String dataValue)
			throws IOException, FiscalPrinterException,	IllegalArgumentException
	{
		if (getChkInputParams() == true) 
		{
			if (itemIndex == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (itemIndex.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
		}

		String InputString = "";
		// The index and the value are joined with no separator. For example, "1" and "ABC" are
		// sent as "1ABC".
		InputString += itemIndex;
		InputString += dataValue;
		customCommand(43, InputString);
		FiscalResponse R = new FiscalResponse(0);
		return R;
	}

	/**
	 * Scrolls paper. - 44
	 * @param targetLines
	 * @return
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse command44Variant0Version0(String targetLines)
			throws IOException, FiscalPrinterException,	IllegalArgumentException 
	{
		if (getChkInputParams() == true) 
		{
			if (targetLines == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (targetLines.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			// The line count is accepted only from 1 to 99.
			if (toInt(targetLines) > 99) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			if (toInt(targetLines) < 1) throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
		}
		String InputString = "";
		InputString += targetLines;
		customCommand(44, InputString);
		FiscalResponse R = new FiscalResponse(0);
		return R;
	}

	
	/**
	 * The text is passed to command 47 unchanged and without any checks.
	 */
	public FiscalResponse command47Variant0Version0(String inputText)
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		String InputString = "";
		InputString += inputText;
		customCommand(47, InputString);
		FiscalResponse R = new FiscalResponse(0);
		return R;
	}


	/**
	 * Opens a fiscal receipt. - 48
	 * @param operatorCode
	 * @param operatorPassword
	 * @param tillNumber
	 * @return AllReceiptNumber; Fiscal receipt number.
	 * @throws IOException
	 * @throws FiscalPrinterException
	 * @throws IllegalArgumentException
	 */
	public FiscalResponse command48Variant0Version0(String operatorCode,String operatorPassword,String tillNumber)
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		// The same validation as openFiscalCheck, applied before command 48.
		if (getChkInputParams() == true)
		{
			if (operatorCode == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (operatorCode.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(operatorCode) > 16) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			if (toInt(operatorCode) < 1) throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
			if (operatorPassword == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (operatorPassword.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(operatorPassword) > 99999999) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			if (tillNumber == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (tillNumber.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(tillNumber) > 99999) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
		}
		String InputString = "";
		InputString += operatorCode;
		InputString += ",";
		InputString += operatorPassword;
		InputString += ",";
		InputString += tillNumber;
		String OutpS = customCommand(48, InputString);
		String[] myOutputList = split(OutpS,new String[] { "," });
		FiscalResponse R = new FiscalResponse(2);
		R.put("allReceiptNumber", myOutputList[0]);
		R.put("fiscalReceiptNumber", myOutputList[1]);
		return R;
	}

	// ===========================================================//
	// END PRIMITIVE COMMANDS //
	// ===========================================================//
		
}
