package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The device fields below are filled by detectDevice and the three default operator fields by
 * setModelRestrictions, both during INIT, so the getters return meaningful values only after
 * construction has finished. The check and auto-cut flags that INIT sets are read again by each
 * command method on each call, so changing them later through INIT changes how every following
 * command validates and trims its arguments.
 */
public class DP25ROU extends FPBase 
{
	// ===========================================================//
	// USEFUL PROPERTIES //
	// ===========================================================//
	private int deviceType;
	/**
	 * Model code chosen in detectDevice from the printer name: 100001 when the name contains DP,
	 * 200001 when it contains FMP, and -1 when neither matches. setModelRestrictions,
	 * checkAndResolve and command51Variant0Version1 switch on it, and the constants DP and SP
	 * further down hold the same two codes.
	 */
	private int modelType;
	/**
	 * detectDevice resets this to -1 during each detection, and getCountryCode reports that value.
	 */
	private int countryCode;
	private int deviceDealerCode;
	/**
	 * Taken from the first field of the command 90 reply; detectDevice searches it for the
	 * substrings FMP and DP to pick modelType, so its exact case and spelling decide the model.
	 */
	private String deviceName;
	/**
	 * Like the other numeric identity fields, detectDevice sets this to -1 each time it runs.
	 */
	private int MajorVersion;
	private int BuildNumber;
	/**
	 * Seventh part of the split command 90 reply. When the reply has fewer parts the put for
	 * serialNumber is skipped, and this field then holds whatever R.get yields for a key that was
	 * never put.
	 */
	private String serialNumber;
	/**
	 * These three strings are filled only by setModelRestrictions, which INIT calls only when
	 * modelType is positive; openFiscalCheckWithDefaultValues joins them as code,password,till. If
	 * no model matched they stay null, and Java string concatenation writes each of them as the
	 * text null.
	 */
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
		// Holds 1 or 2 only when detectDevice found DP or FMP in the printer name; detectDevice
		// resets it to -1 before matching, so calling INIT again cannot leave an older type in
		// place.
		return deviceType;
	}

	/**
	 * 
	 * @return the model type of the device.
	 */
	public int getModelType() {
		// Returns one of the codes 100001, 200001 or -1 assigned in detectDevice.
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
		// Returns the first part of the command 90 reply as captured during INIT, without any
		// trimming or case change.
		return deviceName;
	}

	/**
	 * 
	 * @return Serial Number
	 */
	public String getSerialNumber() {
		// Read once during INIT; later commands do not refresh it.
		return serialNumber;
	}

	
	/**
	 * Fills the default operator code, password and till for the detected model. The switch has no
	 * default branch, so any modelType other than the two listed codes leaves the three fields
	 * with their earlier values. For modelType 100001 the later default text becomes 1,1,1, and
	 * for 200001 it becomes 1,0000,1.
	 */
	private void setModelRestrictions()
	{		
		switch (modelType) 
		{
		case 100001:
			// The values are kept as strings so that a password such as 0000 keeps its leading
			// zeros when it is concatenated into the command text.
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
		// The tests run in this fixed order and the first set bit wins, so the general error bit 5
		// of byte 0 is reported before the more specific bits of the same byte. Example: with bits
		// 1 and 0 of byte 0 set and bits 5 and 2 clear, the exception says the command code is
		// invalid, and the syntax-error test after it is never reached. Every exception carries
		// the whole status array mSB so callers can inspect the other bits.
		if ( (mSB[0] & (1 << 5)) > 0 )	throw new FiscalPrinterException("General error OR of all errors marked with \u2018#\u2019", mSB);
		if ( (mSB[0] & (1 << 2)) > 0 )	throw new FiscalPrinterException("Printer clock is not set", mSB);
		if ( (mSB[0] & (1 << 1)) > 0 )	throw new FiscalPrinterException("Code of incoming command is invalid", mSB);
		if ( (mSB[0] & (1 << 0)) > 0 )	throw new FiscalPrinterException("Incoming data has syntax error", mSB);
		// Byte 1 and byte 2 follow byte 0. Byte 3 and byte 5 are never examined here, and of byte
		// 2 only bit 0 is, so flags such as an open fiscal receipt in byte 2 bit 3 never cause an
		// exception.
		if ( (mSB[1] & (1 << 2)) > 0 )	throw new FiscalPrinterException("# Electronic journal end (95% full)", mSB);
		if ( (mSB[1] & (1 << 1)) > 0 )	throw new FiscalPrinterException("If command cannot be performed in the current fiscal mode", mSB);
		if ( (mSB[1] & (1 << 0)) > 0 )	throw new FiscalPrinterException("If during command some of the fields for the sums overflow.", mSB);
		if ( (mSB[2] & (1 << 0)) > 0 )	throw new FiscalPrinterException("# Out of paper", mSB);
		// Byte 4 is tested last: its OR bit 5 first, then fiscal memory full in bit 4 and write
		// error in bit 0. Bits 1 to 3, which getStatusBitEnStr labels as programming flags and the
		// fewer-than-50-records warning, are not treated as errors.
		if ( (mSB[4] & (1 << 5)) > 0 )	throw new FiscalPrinterException("OR of all mistakes marked by \u2018*\u2019 from bytes 4 and 5", mSB);
		if ( (mSB[4] & (1 << 4)) > 0 )	throw new FiscalPrinterException("* Fiscal memory is full", mSB);
		if ( (mSB[4] & (1 << 0)) > 0 )	throw new FiscalPrinterException("* Fiscal memory write error", mSB);
	}

	
	
	
	/**
	 * Queries command 90 with argument 1 and fills both the returned FiscalResponse and the
	 * identity fields of this object; INIT ignores the returned map and relies only on the field
	 * side effects. The reply is split on both commas and spaces, and the parts are taken in order
	 * as printerName, firmwareRevision, firmwareDate, firmwareTime, checkSum, softwareSwitches and
	 * serialNumber.
	 */
	private FiscalResponse detectDevice() throws IOException, FiscalPrinterException,IllegalArgumentException
	{
		// Starts as an empty string so that a tolerated status error below leaves a defined, empty
		// reply for the split that follows.
		String OutpS = "";
		FiscalResponse R = new FiscalResponse(8);
		try {
			// Same request as command90Variant0Version0, but the errors are handled here so that
			// detection can continue.
			OutpS = customCommand(90, "1");
		} catch (FiscalPrinterException F) {
			// syntax error or invalid command code is tolerated; any other error is rethrown
			byte[] bArr = F.getStatusBytes();
			// Bits 1 and 0 of status byte 0 are the bits CHECK_STATUS reports as invalid command
			// code and syntax error. When either is set the exception is dropped and the parsing
			// below runs with OutpS still empty; any other error bit rethrows the original
			// exception.
			if (!((bArr[0] & (1 << 1)) > 0 || (bArr[0] & (1 << 0)) > 0))
				throw F;
		} catch (IOException E) {
			// An I/O failure calls close() before rethrowing; the constructor also catches this
			// IOException and calls close() again before passing it on.
			close();
			throw E;
		}
		

		// Comma and space are both passed as delimiters, so words separated by spaces inside the
		// first comma field become separate parts; the seven indexes used below depend on that
		// combined split.
		String[] myOutputList = split(OutpS,new String[] {",", " "});
		// Parts are stored in order. When the reply has fewer than seven parts, the
		// ArrayIndexOutOfBoundsException stops the puts at the first missing index and is
		// swallowed, so the earlier keys are kept and the later ones are never put. Extra parts
		// beyond the seventh are ignored.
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

		// All identity numbers are reset to -1 before matching, so a name that contains neither
		// FMP nor DP leaves modelType and deviceType at -1, and INIT then skips
		// setModelRestrictions.
		modelType = -1;
		deviceType = -1;
		countryCode = -1;
		// deviceName and serialNumber are taken from the map rather than from the array, so they
		// reflect exactly what the guarded puts above managed to store.
		deviceName = R.get("printerName");
		deviceDealerCode = -1;
		MajorVersion = -1;
		BuildNumber = -1;
		serialNumber = R.get("serialNumber");
		
		// Order matters: the DP test runs after the FMP test, so a name containing both substrings
		// ends with modelType 100001 and deviceType 1. String.contains is case-sensitive, so a
		// lower-case dp does not match.
		if (deviceName.contains("FMP")==true)
		{
			modelType = 200001;
			deviceType = 2;
		}
		
		if (deviceName.contains("DP")==true)
		{
			modelType = 100001;
			deviceType = 1;
		}
		
		// The map is returned for callers that want the raw identity parts; INIT discards it.
		return R;
	}
	
	

	/**
	 * Sets the check and auto-cut flags and the language index, then detects the model and applies
	 * its defaults. The constructor calls it with checks off and auto-cut on; a caller can run it
	 * again to switch the flags, which also repeats detection. The flags must be in place before
	 * any command method runs, because each one reads them on every call.
	 */
	@Override
	public void INIT(boolean ChekInputParams, boolean AutoCutInputParams) throws IOException, FiscalPrinterException,
			IllegalArgumentException
	{
		// The same three setters run twice in a row with identical values; the state after the
		// second round equals the state after the first.
		setAutoCutInputParams(AutoCutInputParams);
		setChkInputParams(ChekInputParams);
		// Language index 0 is fixed here; INIT has no parameter that changes it.
		setLanguageIndex(0);
		setAutoCutInputParams(AutoCutInputParams);
		setChkInputParams(ChekInputParams);
		setLanguageIndex(0);
		// Has to come before setModelRestrictions because modelType is only known after the
		// printer name has been read.
		detectDevice();
		// Only positive model codes carry defaults; with -1 the default operator fields keep
		// whatever they held before.
		if (modelType > 0) 	setModelRestrictions();

	}
	

	/**
	 * Lookup of the English label for one status bit, used for reporting rather than for control
	 * flow; bytes 0 to 5 and bits 0 to 7 are covered. Any other byte index returns the empty
	 * string through the default branch, and an out-of-range bit inside a known byte also returns
	 * empty because tmpResult keeps its initial value. Labels starting with # or * belong to the
	 * groups ORed into byte 0 bit 5 and byte 4 bit 5. Example: byte 4, bit 3 returns the
	 * fewer-than-50-records text.
	 */
	public String getStatusBitEnStr(int byteIndex, int bitIndex)
	{
		// This initial empty value is what callers get for any bit index outside 0 to 7, such as 8
		// or -1.
		String tmpResult="";
		switch (byteIndex) {
		// Byte 0 holds the command-level errors; bits 0, 1 and 5 match the first bits tested in
		// CHECK_STATUS.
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
		// Byte 1 carries the overflow, fiscal-mode and journal bits that CHECK_STATUS tests after
		// byte 0.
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
		// Bits 3 and 5 of byte 2 label an open fiscal and an open non-fiscal receipt;
		// checkAndResolve reads exactly these two bits to decide which receipt to close.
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
		// Every bit of byte 3 is labelled reserved, so a caller inspecting this byte gets no
		// meaningful status text.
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
		// Byte 4 mixes errors, bits 0 and 4 marked with *, with informational programming and
		// capacity flags in bits 1 to 3.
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
		// Byte 5 carries only state flags, none of which CHECK_STATUS treats as an error.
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
		// Byte indexes above 5 or below 0 fall through to here and give the empty string.
		default:
			tmpResult = "";
			break;
		}
		// The label is returned without checking whether the bit is actually set; the caller
		// decides which bits to look up.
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
		// The streams and the third argument are handed to FPBase before INIT runs, so the base
		// object is set up when detection sends its first command.
		super(in, out,1252);
		try {
			// Initial flags: input checks disabled and auto-cut enabled. With these defaults the
			// IllegalArgumentException blocks in the command methods do not run and over-long text
			// is trimmed instead; calling INIT again changes this.
			INIT(false, true);
		} catch (IOException E) {
			// Only IOException triggers close() here; a FiscalPrinterException or
			// IllegalArgumentException from INIT leaves the constructor without calling close().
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
		// Validation happens only when the check flag is on; with the constructor defaults none of
		// these tests run and any strings, null included, are concatenated as given. With checks
		// on, the operator code must be 1 to 16, the password at most 99999999 and the till at
		// most 99999, all compared through toInt.
		if (getChkInputParams() == true) 
		{
			if (operatorCode == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (operatorCode.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			// Null and empty text are rejected before toInt is reached, so the range tests only
			// ever see non-empty strings.
			if (toInt(operatorCode) > 16) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			if (toInt(operatorCode) < 1) throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
			if (operatorPassword == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (operatorPassword.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(operatorPassword) > 99999999) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			if (tillNumber == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (tillNumber.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(tillNumber) > 99999) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
		}
		// Builds code,password,till; for example 1, 0000 and 1 give 1,0000,1, and the leading
		// zeros stay because the values are passed as strings.
		String InputString = "";
		InputString += operatorCode;
		InputString += ",";
		InputString += operatorPassword;
		InputString += ",";
		InputString += tillNumber;
		// Command 48 with the same wire format that command48Variant0Version0 produces.
		String OutpS = customCommand(48, InputString);
		// The reply must contain at least two comma fields; with fewer, the second put throws
		// ArrayIndexOutOfBoundsException after the command has already been sent to the printer.
		String[] myOutputList = split(OutpS,new String[] { "," });
		FiscalResponse R = new FiscalResponse(2);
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
		// Uses the per-model defaults from setModelRestrictions without any validation; after
		// detecting modelType 200001 the text sent is 1,0000,1.
		String InputString = "";
		InputString += defaultOpCode;
		InputString += ",";
		InputString += defaultOpPass;
		InputString += ",";
		InputString += defaultTillNumber;
		// Reply handling matches openFiscalCheck: two comma fields, with the all-receipt number
		// first and the fiscal receipt number second.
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
		// Sends command 53 with an empty argument; the second append adds nothing, so the text
		// stays empty, unlike command53Variant1Version0, which sends a single tab.
		String InputString = "";
		InputString += "";
		String OutpS = customCommand(53, InputString);
		String[] myOutputList = split(OutpS,new String[] { "," });
		FiscalResponse R = new FiscalResponse(2);
		// The first reply field packs a one-character paid code followed by the amount; a first
		// field of R12.50 gives paidCode R and amountOut 12.50. An empty first field makes
		// substring(0, 1) throw StringIndexOutOfBoundsException.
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
		// Command 56 with no argument; the two counters come back under the keys allReceipt and
		// fiscalReceipt, which differ from the allReceiptNumber and fiscalReceiptNumber keys of
		// the open methods.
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
		// Recovery helper: queries command 76 with T to learn whether a receipt is open and, if
		// so, tries to close the kind the status bits report. Returns true when at least one close
		// path finished without an exception escaping, and false when nothing was open or when
		// only the non-fiscal attempt failed. Exceptions from the fallback payment steps propagate
		// to the caller.
		boolean tmpResult=false;
		String InputString = "";
		InputString += "T";
		// Same query as command76Variant0Version0; the reply needs four comma fields, or the puts
		// below throw ArrayIndexOutOfBoundsException before any recovery is tried.
		String OutpS = customCommand(76, InputString);
		String[] myOutputList = split(OutpS,new String[] { "," });
		FiscalResponse R = new FiscalResponse(4);
		R.put("FT_Opened", myOutputList[0]);
		R.put("Sales_Num", myOutputList[1]);
		R.put("Amount", myOutputList[2]);
		R.put("Tender", myOutputList[3]);
		
		// The three flags start false, so the method returns false whenever the first reply field
		// is not 1.
		boolean fBON_OPENED=false;
		boolean sBON_OPENED=false;
		boolean tryToResolve=false;
		// Only the value 1 in the first field starts recovery; any other value, for example 0,
		// makes the method return false without reading any status bits.
		if (toInt(R.get("FT_Opened"))==1)
		{
			tryToResolve=true;
			// All three branches read the same bits, byte 2 bit 3 for a fiscal receipt and byte 2
			// bit 5 for a non-fiscal one, so modelType does not change the outcome here.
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
			// The fiscal path runs before the non-fiscal path, and both run in one call if both
			// bits are set.
			if (fBON_OPENED==true)
			{
				// The first attempt is command 60 with no argument. If the printer rejects it with
				// a FiscalPrinterException, the fallback pays the whole total with command 53
				// carrying only a tab, then requests command 56; an exception thrown by either
				// fallback call is not caught and leaves the method.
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
					// Runs only after command53Variant1Version0 returned, so the counters are
					// requested once the payment step was accepted.
					command56Variant0Version0();
					tmpResult=true;
				}
				
			}

			if (sBON_OPENED==true)
			{
				// A FiscalPrinterException from command 39 is swallowed, so tmpResult turns true
				// here only if the close succeeds; an IOException still propagates.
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
		// No argument and nothing parsed; the empty FiscalResponse only signals that customCommand
		// returned without throwing.
		String InputString = "";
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
		// inputText is appended unchecked and untrimmed whatever the flags say; a null argument
		// becomes the text null.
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
		// The whole reply is stored unsplit under the key Allreceipt.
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
		// The result key ends with a tab character, so callers must look it up as AllReceipt
		// followed by a tab, not as plain AllReceipt.
		String InputString = "";
		String OutpS = customCommand(39, InputString);
		FiscalResponse R = new FiscalResponse(1);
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
		// With checks on, the text must be 1 to 30 characters. With checks off and auto-cut on,
		// the constructor default, longer text is cut to its first 30 characters; with both off it
		// is sent whole. Example: a 35-character string goes out as characters 0 to 29.
		if (getChkInputParams() == true)
		{
			if (inputText == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (inputText.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (inputText.length() > 30) throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
		}
		String InputString = "";
		if (getAutoCutInputParams() == true) 
		{
			// With checks off, a null inputText reaches length() here and throws
			// NullPointerException.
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
		// Only itemIndex is validated; dataValue is appended directly after it with no separator,
		// so index 1 and value ABC produce 1ABC.
		if (getChkInputParams() == true) 
		{
			if (itemIndex == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (itemIndex.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
		}

		String InputString = "";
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
		// The line count must be 1 to 99 when checks are on; the number goes out as bare text, for
		// example 5.
		if (getChkInputParams() == true) 
		{
			if (targetLines == null) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (targetLines.length() == 0) throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(targetLines) > 99) throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			if (toInt(targetLines) < 1) throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
		}
		String InputString = "";
		InputString += targetLines;
		customCommand(44, InputString);
		FiscalResponse R = new FiscalResponse(0);
		return R;
	}

	
	public FiscalResponse command47Variant0Version0(String inputText)
			throws IOException, FiscalPrinterException, IllegalArgumentException 
	{
		// Raw pass-through: no checks, no trimming and no reply parsing.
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
		// Same validation ranges and the same code,password,till text as openFiscalCheck, and the
		// same two-field reply.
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
		

	public FiscalResponse command49Variant0Version0(String TaxGroup, String ItemPrice) throws IOException, FiscalPrinterException, IllegalArgumentException
	{
		if (this.getChkInputParams())
		{
			double TmpDbl;
			
			// Input argument range check
			if (TaxGroup == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() > 1)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (ItemPrice == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemPrice.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemPrice);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
		}

		// --- Prepare the command input string
		String InputString = "";

		// --- Setting the delimiter
		InputString += '\t';

		// With checks on, a longer group has already been rejected, so this cut changes something
		// only when checks are off and auto-cut is on; then AB becomes A.
		if (this.getAutoCutInputParams())
		{
			if (TaxGroup.length() > 1)
			{
				TaxGroup = TaxGroup.substring(0,1);
			}
		}
		InputString += TaxGroup;
		// The price follows the group with no separator, so the one-character group length is what
		// lets the two be told apart in the text.
		InputString += ItemPrice;
		
		// The reply text is not read; success is simply the absence of an exception.
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}
		
	/**
	 * Like command49Variant0Version0 plus a quantity: the text becomes tab, group, price, star,
	 * quantity, so A, 2.00 and 3 give tab A2.00*3. The quantity shares the 99999999 ceiling but
	 * reports error -10508 instead of -10506.
	 */
	public FiscalResponse command49Variant0Version2(String TaxGroup, String ItemPrice, String ItemQuantity) throws IOException, FiscalPrinterException, IllegalArgumentException
	{
	 		if (this.getChkInputParams())
		{
			double TmpDbl;
			
			// Input argument range check
			if (TaxGroup == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() > 1)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (ItemPrice == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemPrice.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemPrice);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (ItemQuantity == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemQuantity.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			// TmpDbl is reused for the quantity after the price check has passed; the strings
			// themselves are sent exactly as typed.
			TmpDbl = toDouble(ItemQuantity);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
			}
		}

		// --- Prepare the command input string
		String InputString = "";

		// --- Setting the delimiter
		InputString += '\t';

		if (this.getAutoCutInputParams())
		{
			if (TaxGroup.length() > 1)
			{
				TaxGroup = TaxGroup.substring(0,1);
			}
		}
		InputString += TaxGroup;
		InputString += ItemPrice;
		InputString += '*';
		InputString += ItemQuantity;
		
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}
	
	/**
	 * Sends only the second text row: a leading newline marks an empty first row, then row two of
	 * up to 30 characters, a tab, the group and the price. Example: row two Milk, group B and
	 * price 1.20 give newline Milk tab B1.20.
	 */
	public FiscalResponse command49Variant0Version4(String TextRow2, String TaxGroup, String ItemPrice) throws IOException, FiscalPrinterException, IllegalArgumentException
	{
	 		if (this.getChkInputParams())
		{
			double TmpDbl;
			
			// Input argument range check
			if (TextRow2 == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow2.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow2.length() > 30)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (TaxGroup == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() > 1)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (ItemPrice == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemPrice.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemPrice);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
		}

		// --- Prepare the command input string
		String InputString = "";

		// --- Setting the delimiter
		InputString += '\n';

		// TmpStrVar holds the possibly trimmed copy so the argument itself stays unchanged; only
		// row two exists in this version.
		String TmpStrVar = TextRow2;
		// --- Preparing argument: <TextRow2>
		if (this.getAutoCutInputParams())
		{
			if (TmpStrVar.length() > 30)
			{
				TmpStrVar = TmpStrVar.substring(0,30);
			}
		}
		InputString += TmpStrVar;
		
		// --- Setting the delimiter
		InputString += '\t';

		if (this.getAutoCutInputParams())
		{
			if (TaxGroup.length() > 1)
			{
				TaxGroup = TaxGroup.substring(0,1);
			}
		}
		InputString += TaxGroup;
		InputString += ItemPrice;
		
		// Nothing from the reply is kept; the empty response only confirms the command was
		// accepted.
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}

	/**
	 * Second-row text plus quantity: newline, row two, tab, group, price, star, quantity. With
	 * checks off and auto-cut on, a 40-character row two goes out as its first 30 characters.
	 */
	public FiscalResponse command49Variant0Version6(String TextRow2, String TaxGroup, String ItemPrice, String ItemQuantity) throws IOException, FiscalPrinterException, IllegalArgumentException
	{
	 		if (this.getChkInputParams())
		{
			double TmpDbl;
			
			// Input argument range check
			if (TextRow2 == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow2.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow2.length() > 30)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (TaxGroup == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() > 1)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (ItemPrice == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemPrice.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemPrice);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (ItemQuantity == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemQuantity.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			// The quantity check mirrors the price check but reports -10508, so callers can tell
			// which value was too large.
			TmpDbl = toDouble(ItemQuantity);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
			}
		}

		// --- Prepare the command input string
		String InputString = "";

		// --- Setting the delimiter
		InputString += '\n';

		String TmpStrVar = TextRow2;
		// --- Preparing argument: <TextRow2>
		if (this.getAutoCutInputParams())
		{
			if (TmpStrVar.length() > 30)
			{
				TmpStrVar = TmpStrVar.substring(0,30);
			}
		}
		InputString += TmpStrVar;
		
		// --- Setting the delimiter
		InputString += '\t';

		if (this.getAutoCutInputParams())
		{
			if (TaxGroup.length() > 1)
			{
				TaxGroup = TaxGroup.substring(0,1);
			}
		}
		InputString += TaxGroup;
		InputString += ItemPrice;
		InputString += '*';
		InputString += ItemQuantity;
		
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}

	/**
	 * First-row text only: no leading separator, row one of up to 30 characters, then tab, group
	 * and price; Bread, A and 2.10 give Bread tab A2.10. The missing leading newline is what
	 * distinguishes row one from row two in these builders.
	 */
	public FiscalResponse command49Variant0Version8(String TextRow1, String TaxGroup, String ItemPrice) throws IOException, FiscalPrinterException, IllegalArgumentException
	{
	 		if (this.getChkInputParams())
		{
			double TmpDbl;
			
			// Input argument range check
			if (TextRow1 == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow1.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow1.length() > 30)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (TaxGroup == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() > 1)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (ItemPrice == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemPrice.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemPrice);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
		}

		// --- Prepare the command input string
		String InputString = "";

		String TmpStrVar = TextRow1;
		// --- Preparing argument: <TextRow1>
		if (this.getAutoCutInputParams())
		{
			if (TmpStrVar.length() > 30)
			{
				TmpStrVar = TmpStrVar.substring(0,30);
			}
		}
		// The item text comes first and the tab after it separates the text from the tax group.
		InputString += TmpStrVar;
		
		// --- Setting the delimiter
		InputString += '\t';

		if (this.getAutoCutInputParams())
		{
			if (TaxGroup.length() > 1)
			{
				TaxGroup = TaxGroup.substring(0,1);
			}
		}
		InputString += TaxGroup;
		InputString += ItemPrice;
		
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}	

	/**
	 * Row one plus quantity: row one, tab, group, price, star, quantity; Bread, A, 2.10 and 2 give
	 * Bread tab A2.10*2.
	 */
	public FiscalResponse command49Variant0Version10(String TextRow1, String TaxGroup, String ItemPrice, String ItemQuantity) throws IOException, FiscalPrinterException, IllegalArgumentException
	{
	 		if (this.getChkInputParams())
		{
			double TmpDbl;
			
			// Input argument range check
			if (TextRow1 == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow1.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow1.length() > 30)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (TaxGroup == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() > 1)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (ItemPrice == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemPrice.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemPrice);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (ItemQuantity == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemQuantity.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemQuantity);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
			}
		}

		// --- Prepare the command input string
		String InputString = "";

		String TmpStrVar = TextRow1;
		// --- Preparing argument: <TextRow1>
		if (this.getAutoCutInputParams())
		{
			if (TmpStrVar.length() > 30)
			{
				TmpStrVar = TmpStrVar.substring(0,30);
			}
		}
		InputString += TmpStrVar;
		
		// --- Setting the delimiter
		InputString += '\t';

		if (this.getAutoCutInputParams())
		{
			if (TaxGroup.length() > 1)
			{
				TaxGroup = TaxGroup.substring(0,1);
			}
		}
		InputString += TaxGroup;
		InputString += ItemPrice;
		InputString += '*';
		InputString += ItemQuantity;
		
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}
	
	/**
	 * Both text rows: row one, newline, row two, tab, group, price. Each row is validated and
	 * trimmed to 30 characters on its own.
	 */
	public FiscalResponse command49Variant0Version12(String TextRow1, String TextRow2, String TaxGroup, String ItemPrice) throws IOException, FiscalPrinterException, IllegalArgumentException
	{
	 		if (this.getChkInputParams())
		{
			double TmpDbl;
			
			// Input argument range check
			if (TextRow1 == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow1.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow1.length() > 30)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (TextRow2 == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow2.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow2.length() > 30)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (TaxGroup == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() > 1)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (ItemPrice == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemPrice.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemPrice);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
		}

		// --- Prepare the command input string
		String InputString = "";

		String TmpStrVar = TextRow1;
		// --- Preparing argument: <TextRow1>
		if (this.getAutoCutInputParams())
		{
			if (TmpStrVar.length() > 30)
			{
				TmpStrVar = TmpStrVar.substring(0,30);
			}
		}
		InputString += TmpStrVar;
		
		// --- Setting the delimiter
		InputString += '\n';

		// TmpStrVar is reused for row two after row one has already been appended.
		TmpStrVar = TextRow2;
		// --- Preparing argument: <TextRow2>
		if (this.getAutoCutInputParams())
		{
			if (TmpStrVar.length() > 30)
			{
				TmpStrVar = TmpStrVar.substring(0,30);
			}
		}
		InputString += TmpStrVar;
		
		// --- Setting the delimiter
		InputString += '\t';

		if (this.getAutoCutInputParams())
		{
			if (TaxGroup.length() > 1)
			{
				TaxGroup = TaxGroup.substring(0,1);
			}
		}
		InputString += TaxGroup;
		InputString += ItemPrice;
		
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}
	
	/**
	 * Full form of variant 0: row one, newline, row two, tab, group, price, star, quantity.
	 * Example: Bread, Whole, A, 2.10 and 2 produce Bread newline Whole tab A2.10*2.
	 */
	public FiscalResponse command49Variant0Version14(String TextRow1, String TextRow2, String TaxGroup, String ItemPrice, String ItemQuantity) throws IOException, FiscalPrinterException, IllegalArgumentException
	{
	 		if (this.getChkInputParams())
		{
			double TmpDbl;
			
			// Input argument range check
			if (TextRow1 == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow1.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow1.length() > 30)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (TextRow2 == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow2.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TextRow2.length() > 30)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (TaxGroup == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() > 1)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (ItemPrice == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemPrice.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemPrice);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (ItemQuantity == null)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (ItemQuantity.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			TmpDbl = toDouble(ItemQuantity);
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
			}
		}

		// --- Prepare the command input string
		String InputString = "";

		String TmpStrVar = TextRow1;
		// --- Preparing argument: <TextRow1>
		if (this.getAutoCutInputParams())
		{
			if (TmpStrVar.length() > 30)
			{
				TmpStrVar = TmpStrVar.substring(0,30);
			}
		}
		InputString += TmpStrVar;
		
		// --- Setting the delimiter
		InputString += '\n';

		TmpStrVar = TextRow2;
		// --- Preparing argument: <TextRow2>
		if (this.getAutoCutInputParams())
		{
			if (TmpStrVar.length() > 30)
			{
				TmpStrVar = TmpStrVar.substring(0,30);
			}
		}
		InputString += TmpStrVar;
		
		// --- Setting the delimiter
		InputString += '\t';

		if (this.getAutoCutInputParams())
		{
			if (TaxGroup.length() > 1)
			{
				TaxGroup = TaxGroup.substring(0,1);
			}
		}
		InputString += TaxGroup;
		InputString += ItemPrice;
		InputString += '*';
		InputString += ItemQuantity;
		
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}

/**
 * DP-25 family fiscal printer driver ROU version
 */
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
            // Validation mirrors command49Variant0Version0 and adds a non-empty discount; the
            // discount value itself is not range-checked, so its sign and size are passed through.
            // 9.9999999E07 is the same 99999999 ceiling written in exponent form.
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            double tmpDbl = toDouble(itemPrice);
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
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
            // This cut can only take effect when checks are off, because with checks on a group
            // longer than one character was already rejected.
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                InputString += taxGroup;
            }
        }
        else
        {
            InputString += taxGroup;
        }
        
        //price
        InputString += itemPrice;
        //P7
        InputString += ";";
        // The semicolon before this value introduces the absolute discount or addition after the
        // price; A, 10.00 and 1.50 give tab A10.00;1.50.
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
            // Adds a quantity between price and discount, so the order is price, star, quantity,
            // semicolon, discount; A, 10.00, 2 and 1.50 give tab A10.00*2;1.50.
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            double tmpDbl = toDouble(itemPrice);
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            if(itemQuantity == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemQuantity.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            // Only the numeric value is compared; the quantity string goes out exactly as typed,
            // so 2.000 stays 2.000.
            if(toDouble(itemQuantity) > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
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
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                InputString += taxGroup;
            }
        }
        else
        {
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;
        //quantity
        InputString += "*";
        InputString += itemQuantity;
        //P7
        InputString += ";";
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
            // Second-row text with an absolute discount: newline, row two, tab, group, price,
            // semicolon, discount. Checks cover row two at 1 to 30 characters, the one-character
            // group, the price ceiling and a non-empty discount.
            if(textRow2 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow2.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow2.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            double tmpDbl = toDouble(itemPrice);
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            if(sellWithAbsoluteSumDiscount == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(sellWithAbsoluteSumDiscount.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
        }

        //string to be sent for computing response
        String InputString = "";

        //line 2
        InputString += "\n";

        // Auto-cut keeps the first 30 characters of row two; without auto-cut and with checks off
        // an over-long row is sent whole.
        if(getAutoCutInputParams())
        {
            if(textRow2.length() > 30)
            {
                InputString += textRow2.substring(0, 30);
            }
            else
            {
                InputString += textRow2;
            }
        }
        else
        {
            InputString += textRow2;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            // As in the other builders, only the checks-off path can reach a group longer than one
            // character here.
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                InputString += taxGroup;
            }
        }
        else
        {
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;
        //P7
        InputString += ";";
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
            // Row two, quantity and absolute discount: newline, row two, tab, group, price, star,
            // quantity, semicolon, discount; Whole, A, 2.10, 3 and 0.30 give newline Whole tab
            // A2.10*3;0.30.
            if(textRow2 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow2.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow2.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            double tmpDbl = toDouble(itemPrice);
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            if(itemQuantity == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemQuantity.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(toDouble(itemQuantity) > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
            if(sellWithAbsoluteSumDiscount == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(sellWithAbsoluteSumDiscount.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
        }

        //string to be sent for computing response
        String InputString = "";

        //line 2
        InputString += "\n";

        // Row two is trimmed before the tab is appended, so the tab always follows the trimmed
        // text.
        if(getAutoCutInputParams())
        {
            if(textRow2.length() > 30)
            {
                InputString += textRow2.substring(0, 30);
            }
            else
            {
                InputString += textRow2;
            }
        }
        else
        {
            InputString += textRow2;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                InputString += taxGroup;
            }
        }
        else
        {
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;
        //quantity
        InputString += "*";
        InputString += itemQuantity;
        //P7
        InputString += ";";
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
            // Row one with an absolute discount: no separator before row one, then tab, group,
            // price, semicolon, discount; Bread, A, 2.10 and 0.10 give Bread tab A2.10;0.10.
            if(textRow1 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow1.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow1.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            double tmpDbl = toDouble(itemPrice);
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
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
            // Trims row one to 30 characters only when auto-cut is on; the check flag decides
            // separately whether longer text is rejected before this point.
            if(textRow1.length() > 30)
            {
                InputString += textRow1.substring(0, 30);
            }
            else
            {
                InputString += textRow1;
            }
        }
        else
        {
            InputString += textRow1;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                InputString += taxGroup;
            }
        }
        else
        {
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;

        //P7
        InputString += ";";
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
            // Row one, quantity and absolute discount: row one, tab, group, price, star, quantity,
            // semicolon, discount, for example Bread tab A2.10*2;0.20.
            if(textRow1 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow1.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow1.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            double tmpDbl = toDouble(itemPrice);
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
            if(itemQuantity == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemQuantity.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(toDouble(itemQuantity) > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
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
            // With checks on, a longer row one was already rejected, so this branch trims only
            // when checks are off.
            if(textRow1.length() > 30)
            {
                InputString += textRow1.substring(0, 30);
            }
            else
            {
                InputString += textRow1;
            }
        }
        else
        {
            InputString += textRow1;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                InputString += taxGroup;
            }
        }
        else
        {
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;

        //quantity
        InputString += "*";
        InputString += itemQuantity;

        //P7
        InputString += ";";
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
            // Both rows with an absolute discount and no quantity: row one, newline, row two, tab,
            // group, price, semicolon, discount.
            if(textRow1 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow1.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow1.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");

            if(textRow2 == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow2.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(textRow2.length() > 30)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");

            if(taxGroup == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(taxGroup.length() > 1)
                throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
            if(itemPrice == null)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            if(itemPrice.length() == 0)
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            double tmpDbl = toDouble(itemPrice);
            if(tmpDbl > 9.9999999E07)
                throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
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
            if(textRow1.length() > 30)
            {
                InputString += textRow1.substring(0, 30);
            }
            else
            {
                InputString += textRow1;
            }
        }
        else
        {
            InputString += textRow1;
        }

        //line 2
        InputString += "\n";

        // Row two is trimmed separately from row one, so a 31-character row one with a
        // 10-character row two loses only the last character of row one.
        if(getAutoCutInputParams())
        {
            if(textRow2.length() > 30)
            {
                InputString += textRow2.substring(0, 30);
            }
            else
            {
                InputString += textRow2;
            }
        }
        else
        {
            InputString += textRow2;
        }

        //tax group separator
        InputString += "\t";

        //nt
        if(getAutoCutInputParams())
        {
            if(taxGroup.length() > 1)
            {
                InputString += taxGroup.substring(0, 1);
            }
            else
            {
                InputString += taxGroup;
            }
        }
        else
        {
            InputString += taxGroup;
        }

        //price
        InputString += itemPrice;

        //P7
        InputString += ";";
        InputString += sellWithAbsoluteSumDiscount;

        //send command
        customCommand(commandCode, InputString);

        //create response object
        FiscalResponse R = new FiscalResponse(0);

        //return response
        return R;
    }


   

/*
 * Command 49 builders: each checks its arguments and assembles the command text before sending it.
 */

    /** Command 49 Selling with absolute sum discount Variant 1 Version 14. */
    public FiscalResponse command49Variant1Version14(String TextRow1, String TextRow2, String TaxGroup, String ItemPrice, String ItemQuantity, String SellWithAbsoluteSumDiscount) throws IOException, FiscalPrinterException, IllegalArgumentException {
        // Most complete absolute-discount form. With checks on, -10500 marks a null or empty
        // argument, -10502 over-long text or group, -10506 a price above 99999999 and -10508 a
        // quantity above it; Integer.toString only renders these numbers into the message text.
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
            if (SellWithAbsoluteSumDiscount == null) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
            if (SellWithAbsoluteSumDiscount.length() == 0) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10500) + ")");
            }
        }
        // Text built below: row one, newline, row two, tab, group, price, star, quantity,
        // semicolon, discount, for example Bread newline Whole tab A2.10*2;0.20.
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
        InputString = InputString + ";";
        InputString += (SellWithAbsoluteSumDiscount);
        // The reply is ignored; only an exception from customCommand signals failure.
        customCommand(49, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }

    /** Command 49 Selling with percent discount Variant 2 Version 0. */
    public FiscalResponse command49Variant2Version0(String TaxGroup, String ItemPrice, String SellWithPercentDiscount) throws IOException, FiscalPrinterException, IllegalArgumentException {
        // Percent discount form: tab, group, price, comma, percent. With checks on the percent
        // must lie from -99 to 99 inclusive; above 99 reports -10506 and below -99 reports -10507.
        // Example: A, 10.00 and 5 give tab A10.00,5.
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
            if (toDouble(SellWithPercentDiscount) > 99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10506) + ")");
            }
            if (toDouble(SellWithPercentDiscount) < -99.0D) {
                throw new IllegalArgumentException("Wrong input data. Error number(" + Integer.toString(-10507) + ")");
            }
        }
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
        // Variant 2 separates the discount with a comma where the absolute-discount builders of
        // variant 1 use a semicolon.
        InputString = InputString + ",";
        InputString += (SellWithPercentDiscount);
        customCommand(49, InputString);
        FiscalResponse R = new FiscalResponse(0);
        return R;
    }

    /** Command 49 Selling with percent discount Variant 2 Version 2. */
    public FiscalResponse command49Variant2Version2(String TaxGroup, String ItemPrice, String ItemQuantity, String SellWithPercentDiscount) throws IOException, FiscalPrinterException, IllegalArgumentException {
        // Adds a quantity: tab, group, price, star, quantity, comma, percent; A, 10.00, 2 and -5
        // give tab A10.00*2,-5, and -5 passes the -99 lower bound.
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
            // tmpDbl holds only the price; the quantity and the percent are converted inline in
            // their own tests.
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
        // Row two with a percent discount: newline, row two, tab, group, price, comma, percent.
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
        String InputString = "";
        // The leading newline leaves row one empty, so the text lands on the second row.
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
        // Row two, quantity and percent: newline, row two, tab, group, price, star, quantity,
        // comma, percent; Whole, A, 2.10, 3 and 10 give newline Whole tab A2.10*3,10.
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
        String InputString = "";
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
        // Row one with a percent discount: row one, tab, group, price, comma, percent; Bread, A,
        // 2.10 and 10 give Bread tab A2.10,10.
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



	/**
	 * These constants equal the modelType codes that detectDevice assigns for names containing DP
	 * and FMP respectively; command51Variant0Version1 switches on them.
	 */
	private static final int DP=100001,SP=200001;

	/**
	 * Row one, quantity and percent: row one, tab, group, price, star, quantity, comma, percent.
	 * The integer limits 99999999 and 99 are promoted to double in the comparisons, so a percent
	 * of 99.0 passes and 99.01 fails.
	 */
	public FiscalResponse command49Variant2Version10(String textRow1, String taxGroup, 
			String itemPrice, String itemQuantity, String sellWithPercentDiscount) 
		throws IOException, FiscalPrinterException, IllegalArgumentException {
		if (getChkInputParams()) {
			if (textRow1 == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow1.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow1.length() > 30) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (taxGroup == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (taxGroup.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (taxGroup.length() > 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (itemPrice == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (itemPrice.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toDouble(itemPrice) > 99999999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (itemQuantity == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (itemQuantity.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toDouble(itemQuantity) > 99999999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
			}
			if (sellWithPercentDiscount == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (sellWithPercentDiscount.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toDouble(sellWithPercentDiscount) > 99) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (toDouble(sellWithPercentDiscount) < -99) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10507)");
			}
		}
		
		String InputString= "";
		// Trimming runs only with auto-cut on; with checks on an over-long row one was already
		// rejected with -10502.
		if (getAutoCutInputParams()) {
			if (textRow1.length()>30) {
				InputString=InputString+textRow1.substring(0, 30);
			} else {
				InputString=InputString+textRow1;
			}
		} else {
			InputString=InputString+textRow1;
		}
		InputString=InputString+"\t";
		if (getAutoCutInputParams()) {
			if (taxGroup.length()>1) {
				InputString=InputString+taxGroup.substring(0, 1);
			} else {
				InputString=InputString+taxGroup;
			}
		} else {
			InputString=InputString+taxGroup;
		}
		InputString=InputString+itemPrice;
		InputString=InputString+"*";
		InputString=InputString+itemQuantity;
		InputString=InputString+",";
		InputString=InputString+sellWithPercentDiscount;
		
		customCommand(49, InputString);

		FiscalResponse R = new FiscalResponse(0);
		return R;
	}
	
	/**
	 * Both rows with a percent discount and no quantity: row one, newline, row two, tab, group,
	 * price, comma, percent.
	 */
	public FiscalResponse command49Variant2Version12(String textRow1, String textRow2, String taxGroup, 
			String itemPrice, String sellWithPercentDiscount) 
		throws IOException, FiscalPrinterException, IllegalArgumentException {
		if (getChkInputParams()) {
			if (textRow1 == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow1.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow1.length() > 30) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (textRow2 == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow2.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow2.length() > 30) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (taxGroup == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (taxGroup.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (taxGroup.length() > 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (itemPrice == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (itemPrice.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toDouble(itemPrice) > 99999999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (sellWithPercentDiscount == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (sellWithPercentDiscount.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toDouble(sellWithPercentDiscount) > 99) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (toDouble(sellWithPercentDiscount) < -99) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10507)");
			}
		}
		
		String InputString= "";
		if (getAutoCutInputParams()) {
			if (textRow1.length()>30) {
				InputString=InputString+textRow1.substring(0, 30);
			} else {
				InputString=InputString+textRow1;
			}
		} else {
			InputString=InputString+textRow1;
		}
		InputString=InputString+"\n";
		if (getAutoCutInputParams()) {
			if (textRow2.length()>30) {
				InputString=InputString+textRow2.substring(0, 30);
			} else {
				InputString=InputString+textRow2;
			}
		} else {
			InputString=InputString+textRow2;
		}
		// The tab after row two separates the text from the tax group, just as in the single-row
		// forms.
		InputString=InputString+"\t";
		if (getAutoCutInputParams()) {
			if (taxGroup.length()>1) {
				InputString=InputString+taxGroup.substring(0, 1);
			} else {
				InputString=InputString+taxGroup;
			}
		} else {
			InputString=InputString+taxGroup;
		}
		InputString=InputString+itemPrice;
		InputString=InputString+",";
		InputString=InputString+sellWithPercentDiscount;
		
		customCommand(49, InputString);

		FiscalResponse R = new FiscalResponse(0);
		return R;
	}
	
	/**
	 * Most complete percent form: row one, newline, row two, tab, group, price, star, quantity,
	 * comma, percent; Bread, Whole, A, 2.10, 2 and 10 give Bread newline Whole tab A2.10*2,10.
	 */
	public FiscalResponse command49Variant2Version14(String textRow1, String textRow2, String taxGroup, 
			String itemPrice, String itemQuantity, String sellWithPercentDiscount) 
		throws IOException, FiscalPrinterException, IllegalArgumentException {
		if (getChkInputParams()) {
			if (textRow1 == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow1.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow1.length() > 30) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (textRow2 == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow2.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (textRow2.length() > 30) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (taxGroup == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (taxGroup.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (taxGroup.length() > 1) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (itemPrice == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (itemPrice.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toDouble(itemPrice) > 99999999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (itemQuantity == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (itemQuantity.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toDouble(itemQuantity) > 99999999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
			}
			if (sellWithPercentDiscount == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (sellWithPercentDiscount.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toDouble(sellWithPercentDiscount) > 99) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (toDouble(sellWithPercentDiscount) < -99) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10507)");
			}
		}
		
		String InputString= "";
		if (getAutoCutInputParams()) {
			if (textRow1.length()>30) {
				InputString=InputString+textRow1.substring(0, 30);
			} else {
				InputString=InputString+textRow1;
			}
		} else {
			InputString=InputString+textRow1;
		}
		InputString=InputString+"\n";
		if (getAutoCutInputParams()) {
			if (textRow2.length()>30) {
				InputString=InputString+textRow2.substring(0, 30);
			} else {
				InputString=InputString+textRow2;
			}
		} else {
			InputString=InputString+textRow2;
		}
		InputString=InputString+"\t";
		if (getAutoCutInputParams()) {
			if (taxGroup.length()>1) {
				InputString=InputString+taxGroup.substring(0, 1);
			} else {
				InputString=InputString+taxGroup;
			}
		} else {
			InputString=InputString+taxGroup;
		}
		InputString=InputString+itemPrice;
		InputString=InputString+"*";
		InputString=InputString+itemQuantity;
		InputString=InputString+",";
		InputString=InputString+sellWithPercentDiscount;
		
		// Nothing from the reply is parsed; the empty response only confirms acceptance.
		customCommand(49, InputString);

		FiscalResponse R = new FiscalResponse(0);
		return R;
	}
	
	/**
	 * Sends a start and an end date of at most six characters each, joined by a comma; the strings
	 * are not parsed, so their format is entirely the caller's.
	 */
	public FiscalResponse command50Variant0Version0(String StartDate, String EndDate) 
		throws IOException, FiscalPrinterException, IllegalArgumentException {
		if (getChkInputParams()) {
			if (StartDate == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (StartDate.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (StartDate.length() > 6) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
			if (EndDate == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (EndDate.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (EndDate.length() > 6) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
		}
		
		String InputString= "";
		// Trimming to six characters applies only with auto-cut on; with checks on, longer dates
		// are rejected first with -10502.
		if (getAutoCutInputParams()) {
			if (StartDate.length()>6) {
				InputString=InputString+StartDate.substring(0, 6);
			} else {
				InputString=InputString+StartDate;
			}
		} else {
			InputString=InputString+StartDate;
		}
		InputString=InputString+",";
		if (getAutoCutInputParams()) {
			if (EndDate.length()>6) {
				InputString=InputString+EndDate.substring(0, 6);
			} else {
				InputString=InputString+EndDate;
			}
		} else {
			InputString=InputString+EndDate;
		}
		
		String OutpS = customCommand(50, InputString);
		
		// The reply needs at least five comma fields, and the first must be non-empty for
		// substring(0, 1).
		String[] myOutputList=split(OutpS, new String[]{","});
		FiscalResponse R = new FiscalResponse(6);
		// The first field packs a one-character result before the AA value; the later fields are
		// copied whole, since substring(0) returns the entire string.
		R.put("F_RESULT", myOutputList[0].substring(0,1));
		R.put("AA", myOutputList[0].substring(1));
		R.put("BB", myOutputList[1].substring(0));
		R.put("CC", myOutputList[2].substring(0));
		R.put("DD", myOutputList[3].substring(0));
		R.put("DDMMYY", myOutputList[4].substring(0));
		return R;
	}
	
	/**
	 * Appending the int 1 twice yields the text 11, the fixed argument of this query. The reply
	 * must supply eight comma fields, mapped to subTotal and tax groups A to G.
	 */
	public FiscalResponse command51Variant0Version0()
			throws IOException, FiscalPrinterException, IllegalArgumentException {
		
		String InputString= "";
		InputString=InputString+1;
		InputString=InputString+1;
		
		String OutpS = customCommand(51, InputString);
		
		String[] myOutputList=split(OutpS, new String[]{","});
		FiscalResponse R = new FiscalResponse(8);
		R.put("subTotal", myOutputList[0]);
		R.put("taxGroupA", myOutputList[1]);
		R.put("taxGroupB", myOutputList[2]);
		R.put("taxGroupC", myOutputList[3]);
		R.put("taxGroupD", myOutputList[4]);
		R.put("taxGroupE", myOutputList[5]);
		R.put("taxGroupF", myOutputList[6]);
		R.put("taxGroupG", myOutputList[7]);
		return R;
	}
	
	/**
	 * The prefix depends on modelType: code 100001 sends 11, code 200001 sends 1, and any other
	 * value sends nothing, so with an undetected model the text starts with the comma. Example: on
	 * the DP code with 5 the text is 11,5; on the SP code it is 1,5.
	 */
	public FiscalResponse command51Variant0Version1(String subtotalWithPercentDiscount)
			throws IOException, FiscalPrinterException, IllegalArgumentException {
		
		String InputString= "";
		switch (modelType) {
		// DP models take two leading flags
		case DP: 
			InputString=InputString+1;
			InputString=InputString+1;
			break;
		// SP models take a single leading flag
		case SP: 
			InputString=InputString+1;
			break;
		default: break;
		}
		InputString=InputString+",";
		InputString=InputString+subtotalWithPercentDiscount;
		
		String OutpS = customCommand(51, InputString);
		
		String[] myOutputList=split(OutpS, new String[]{","});
		// Seven fields are read here, and the last is stored as specialTax instead of as a tax
		// group F.
		FiscalResponse R = new FiscalResponse(7);
		R.put("subTotal", myOutputList[0]);
		R.put("taxGroupA", myOutputList[1]);
		R.put("taxGroupB", myOutputList[2]);
		R.put("taxGroupC", myOutputList[3]);
		R.put("taxGroupD", myOutputList[4]);
		R.put("taxGroupE", myOutputList[5]);
		R.put("specialTax", myOutputList[6]);
		return R;
	}

	/**
	 * Fixed prefix 11 regardless of model, then a semicolon and the absolute amount; 2.50 gives
	 * 11;2.50. The reply layout matches command51Variant0Version1.
	 */
	public FiscalResponse command51Variant0Version2(String subtotalWithAbsoluteSumDiscount)
			throws IOException, FiscalPrinterException, IllegalArgumentException {
		
		String InputString= "";
		InputString=InputString+1;
		
		InputString=InputString+1;
		InputString=InputString+";";
		InputString=InputString+subtotalWithAbsoluteSumDiscount;

		String OutpS = customCommand(51, InputString);

		String[] myOutputList=split(OutpS, new String[]{","});
		FiscalResponse R = new FiscalResponse(7);
		R.put("subTotal", myOutputList[0]);
		R.put("taxGroupA", myOutputList[1]);
		R.put("taxGroupB", myOutputList[2]);
		R.put("taxGroupC", myOutputList[3]);
		R.put("taxGroupD", myOutputList[4]);
		R.put("taxGroupE", myOutputList[5]);
		R.put("specialTax", myOutputList[6]);
		return R;
	}

	/**
	 * Payment text: tab, paid code, plus sign, amount; P and 20.00 give tab P+20.00. With checks
	 * on, only the exact single letters P, N, C, D, I, J or K are accepted, and the amount must
	 * lie from 0 to 999999999; notDbl runs after the two range tests.
	 */
	public FiscalResponse command53Variant0Version0(String paidMode, String amountIn)
			throws IOException, FiscalPrinterException, IllegalArgumentException {
		if (getChkInputParams()) {
			if (paidMode == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (paidMode.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			boolean tmpBol=false;
			// equals is case-sensitive and the loop stops at the first match, so a lower-case p
			// finds none and yields -10504.
			String[] myList={"P","N","C","D","I","J","K"};
			for (int i = 0; i < myList.length; i++) {
				if (myList[i].equals(paidMode)) {
					tmpBol=true;
					break;
				}			
			}
			if (!tmpBol) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10504)");
			}
			if (amountIn == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (amountIn.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (toDouble(amountIn) > 999999999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (toDouble(amountIn) < 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10507)");
			}
			if (notDbl(amountIn)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10505)");
			}
		}
		
		String InputString= "";
		InputString=InputString+"\t";
		InputString=InputString+paidMode;
		InputString=InputString+"+";
		InputString=InputString+amountIn;

		// The reply's first field holds a one-character paid code followed by the amount; a first
		// field of X5.00 gives paidCode X and amountOut 5.00.
		String OutpS = customCommand(53, InputString);
		
		String[] myOutputList=split(OutpS, new String[]{","});
		FiscalResponse R = new FiscalResponse(2);
		R.put("paidCode", myOutputList[0].substring(0,1));
		R.put("amountOut", myOutputList[0].substring(1));
		return R;
	}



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
            // textRow2 reaches length() before any null test, so with checks on a null row two
            // throws NullPointerException. Row two may be up to 32 characters, two more than the
            // 30 used for row one.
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
        // The leading newline leaves row one empty; the whole text is newline, row two, tab, code,
        // plus, amount.
        InputString += "\n";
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
        String OutpS = customCommand(53, InputString);
        // Parsed like command53Variant0Version0: one-character paid code, then the amount.
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(2);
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
            // Row one of up to 30 characters comes before the tab with no leading newline; Thanks,
            // C and 10 give Thanks tab C+10. With checks on, a null textRow1 throws
            // NullPointerException at this length test.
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
        // The first reply field must be non-empty, or substring(0, 1) throws
        // StringIndexOutOfBoundsException.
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
            // Both rows: row one up to 30 characters, newline, row two up to 32, tab, code, plus,
            // amount.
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
        // Sends a tab with no paid code or amount, yet the reply is still parsed for paid code and
        // amount. checkAndResolve uses this call as its fallback payment step.
        String InputString = "";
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
            // Row two only, followed by a tab and nothing more: newline, row two, tab. Only the
            // 32-character limit is checked.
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
            // Row one then a tab, with the 30-character limit; null textRow1 with checks on fails
            // at length().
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
            // Row one, newline, row two, tab; the limits 30 and 32 apply to the two rows
            // respectively.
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
            // Text must be 1 to 30 characters under checks, is trimmed to 30 under auto-cut, and
            // nothing is parsed from the reply.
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
        // Two comma fields are required; the first maps to allReceipt and the second to
        // fiscalReceipt, the same keys closeFiscalCheck uses.
        String InputString = "";
        String OutpS = customCommand(56, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
        FiscalResponse R = new FiscalResponse(2);
        R.put("allReceipt", myOutputList[0]);
        R.put("fiscalReceipt", myOutputList[1]);
        return R;
    }
    /**
    * Description: Cancel print job and partial cut. 
    **/
    public FiscalResponse command60Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        // No argument and no reply parsing. checkAndResolve calls it first when a fiscal receipt
        // is open and treats a FiscalPrinterException from it as the signal to pay and close
        // instead.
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
            // Date and time, each 1 to 8 characters under checks, are joined by one space; the
            // strings go out as given, so their format is entirely the caller's.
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
        // The reply is returned as one unsplit string under outputText.
        String InputString = "";
        String OutpS = customCommand(62, InputString);
        FiscalResponse R = new FiscalResponse(1);
        R.put("outputText", OutpS);
        return R;
    }
    /**
    * Description: Control word and partial cut. 
    **/
    public FiscalResponse command63Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        // No argument and no parsed reply.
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
        // This reads fields 0 to 7 and field 9, so the reply needs at least ten comma-separated
        // fields. fiscalRecordDate is put twice with the same value.
        FiscalResponse R = new FiscalResponse(10);
        // errorCode is the first character of field 0 and receiptCount the rest of that field, the
        // same packing as the paid-code replies.
        R.put("errorCode", myOutputList[0].substring(0, 1));
        R.put("receiptCount", myOutputList[0].substring(1));
        R.put("totalSumInTaxGroupA", myOutputList[1].substring(0));
        R.put("totalSumInTaxGroupB", myOutputList[2].substring(0));
        R.put("totalSumInTaxGroupC", myOutputList[3].substring(0));
        R.put("totalSumInTaxGroupD", myOutputList[4].substring(0));
        R.put("totalSumInTaxGroupE", myOutputList[5].substring(0));
        R.put("totalSumInTaxGroupF", myOutputList[6].substring(0));
        R.put("totalSumInTaxGroupG", myOutputList[7].substring(0));
        R.put("fiscalRecordDate", myOutputList[9].substring(0));
        R.put("fiscalRecordDate", myOutputList[9].substring(0));
        return R;
    }
    /**
    * Description: Returns information on daily taxes 
    **/
    public FiscalResponse command65Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        // Seven comma fields, mapped in order to tax groups A to G.
        String InputString = "";
        String OutpS = customCommand(65, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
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
        // The raw reply is kept as logicalFiscalRecordsCount.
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
            // The report option is only checked for being non-null and non-empty; its value goes
            // out unchanged. The reply needs at least eight fields, indexes 0 to 7.
            if (reportTypeOption == null){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
            if (reportTypeOption.length() == 0){
                throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
            }
        }
        String InputString = "";
        InputString += reportTypeOption;
        String OutpS = customCommand(69, InputString);
        String [] myOutputList = split(OutpS, new String[] {","});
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
            // Only notDbl is applied; there is no null or empty test, and a signed value is passed
            // through as typed.
            if (notDbl(amountInOut)){
                throw new IllegalArgumentException("Wrong input data. Error number(-10505)");
            }
        }
        String InputString = "";
        InputString += amountInOut;
        String OutpS = customCommand(70, InputString);
        // Four comma fields are required: exit code, sum in the drawer, total inputs and total
        // outputs.
        String [] myOutputList = split(OutpS, new String[] {","});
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
        // Sends command 70 with an empty argument and parses the same four fields as the amount
        // form.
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

	
	public FiscalResponse command71Variant0Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		// 0x47 is 71 in hexadecimal, matching the method name; the argument is empty and the reply
		// ignored.
		String InputString="";
		customCommand(0x47, InputString);

        FiscalResponse R  = new FiscalResponse(0);
        
        return R;
	}




	// Record number range
	public FiscalResponse command73Variant0Version0(String startRecordNumber, String endRecordNumber) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {



		// Chk input params
		if (getChkInputParams()) {
			// Both record numbers must pass notInt when checks are on; nothing compares the start
			// with the end.
			if (startRecordNumber == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (startRecordNumber.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (notInt(startRecordNumber)) {throw new IllegalArgumentException("Wrong input data. Error number(-10510)");}
			if (endRecordNumber == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (endRecordNumber.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (notInt(endRecordNumber)) {throw new IllegalArgumentException("Wrong input data. Error number(-10510)");}
		}

		// Make InputString by appending data and separators
		String InputString="";
		InputString = InputString + startRecordNumber;
		InputString = InputString + ",";
		InputString = InputString + endRecordNumber;

		// 0x49 equals 73; the text is start,end, for example 1,20.
		customCommand(0x49, InputString);

        FiscalResponse R  = new FiscalResponse(0);
        
        return R;
	}




	// Read status
	public FiscalResponse command74Variant0Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// The letter W selects this form of command 0x4A, which is 74; six comma fields come back
		// as text and are not split into bits.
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
		// Identical to command74Variant0Version0 except for the letter X.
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
		// Same request as the one checkAndResolve sends; here the four fields keep descriptive key
		// names instead of FT_Opened and its siblings.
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
			// Date strings of 1 to 6 characters each when checked; trimmed to six under auto-cut.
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

		// 0x4F equals 79; the text is start,end.
		customCommand(0x4F, InputString);

        FiscalResponse R  = new FiscalResponse(0);
        
        return R;
	}




	// Play a sound.
	public FiscalResponse command80Variant0Version0(String soundData) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {

		// Make InputString by appending data and separators
		String InputString="";
		// The sound data goes out unchecked as the whole argument of 0x50, which is 80.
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
			// With checks on, the multiplier must lie from 0 to 3, decimals must be exactly 0, the
			// currency 1 to 6 characters, the enabled-tax text 1 to 8 characters, and tax groups A
			// to D must be non-empty numbers; groups E to G are not checked.
			if (inputMultiplier == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputMultiplier.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			int tmpInt = toInt(inputMultiplier);
			if ( tmpInt < 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10512)");}
			if (toInt(inputMultiplier) > 3) {throw new IllegalArgumentException("Wrong input data. Error number(-10511)");}
			if (inputDecimals == null) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			if (inputDecimals.length() == 0) {throw new IllegalArgumentException("Wrong input data. Error number(-10500)");}
			// The accepted list holds only the string 0, so any other decimals text fails with
			// -10504.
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
		// Eleven values are joined with commas in the order multiplier, decimals, currency,
		// enabled taxes, then groups A to G; a null group E, F or G becomes the text null.
		InputString = InputString + inputMultiplier;
		InputString = InputString + ",";
		InputString = InputString + inputDecimals;
		InputString = InputString + ",";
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

		// 0x53 equals 83; the reply must contain eleven fields, mapped back in the same order.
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




	// Read currency and tax settings
	public FiscalResponse command83Variant1Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// Sends an empty argument to 0x53; parsing matches command83Variant0Version0, so this
		// reply also needs eleven fields.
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
			// The payment type must be exactly I, J or K and the name 1 to 24 characters; the text
			// sent is type,name, for example I,Voucher.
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

		// 0x55 equals 85; only the first character of the first reply field is kept.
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
			// Sends just the payment letter, with no comma or name, and returns the whole reply as
			// the name.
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

		String OutpS = customCommand(0x55, InputString);

        FiscalResponse R  = new FiscalResponse(1);
        R.put("outputAdditionalPaymentName", OutpS);
        
        return R;
	}




	// Last fiscal memory date
	public FiscalResponse command86Variant0Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		// 0x56 equals 86; the raw reply is stored under lastFiscalMemoryDate.
		String OutpS = customCommand(0x56, InputString);

        FiscalResponse R  = new FiscalResponse(1);
        R.put("lastFiscalMemoryDate", OutpS);
        
        return R;
	}




	// Printer name, firmware data and serial number
	public FiscalResponse command90Variant0Version0() 
	 	throws IOException, FiscalPrinterException, IllegalArgumentException {

		String InputString="";
		InputString = InputString + "1";
		// 0x5A equals 90 with argument 1, the same request detectDevice sends; here any
		// FiscalPrinterException propagates and a short reply throws
		// ArrayIndexOutOfBoundsException instead of being tolerated.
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




	/**
	 * lineType is passed through unchecked to 0x5C, which is 92.
	 */
	public FiscalResponse command92Variant0Version0(String lineType) 
 		throws IOException, FiscalPrinterException, IllegalArgumentException {

		// Make InputString by appending data and separators
		String InputString="";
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
			// Dates of 1 to 6 characters each when checked, trimmed to six under auto-cut, sent as
			// start,end to 0x5E, which is 94.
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



/*
 * Command methods that build an input string, send it through customCommand and
 * wrap the reply in a FiscalResponse, including the input validation for each command.
 */
	public FiscalResponse command95Variant0Version0(String startFiscalRecordNumber, 
                                                    String endFiscalRecordNumber) throws IOException, 
                                                                                         FiscalPrinterException, 
                                                                                         IllegalArgumentException {
		// Both record numbers must pass notInt when checks are on; they are sent as start,end with
		// the decimal command code 95.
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
		
		customCommand(95, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	public FiscalResponse command97Variant0Version0() throws IOException, 
                                                             FiscalPrinterException, 
                                                             IllegalArgumentException {		
		// Seven comma fields, mapped to tax groups A to G.
		String InputString = "";		
		
		String OutpS = customCommand(97, InputString);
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
		
	public FiscalResponse command99Variant0Version0() throws IOException, 
                                                             FiscalPrinterException, 
                                                             IllegalArgumentException {		
		// The raw reply is stored as vatNumber.
		String InputString = "";		
		
		String OutpS = customCommand(99, InputString);
		FiscalResponse R = new FiscalResponse(1);		
		R.put("vatNumber", OutpS);
		return R;
    }
		
	public FiscalResponse command100Variant0Version0(String inputText) throws IOException, 
                                                                              FiscalPrinterException, 
                                                                              IllegalArgumentException {		
		// The text goes out unchecked; null becomes the text null.
		String InputString = "";		
		InputString += inputText;
		
		customCommand(100, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	public FiscalResponse command101Variant0Version0(String operatorCode, 
                                                     String oldOperatorPassword, 
                                                     String newOperatorPassword) throws IOException, 
                                                                                        FiscalPrinterException, 
                                                                                        IllegalArgumentException {
		// The operator code must be 1 to 16, and both passwords 4 to 8 characters, a length test
		// rather than a value test; the text is code,old,new, for example 1,0000,1234.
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
		
		// With checks on, over-long passwords are already rejected, so this cut matters only when
		// checks are off.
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
		
	public FiscalResponse command102Variant0Version0(String operatorCode, 
                                                     String operatorPassword, 
                                                     String operatorName) throws IOException, 
                                                                                 FiscalPrinterException, 
                                                                                 IllegalArgumentException {
		// Operator code 1 to 16, password 4 to 8 characters and name 1 to 30 characters; the text
		// is code,password,name.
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
		
		// The name is trimmed to 30 characters under auto-cut, the same limit the check enforces.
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
		
	public FiscalResponse command103Variant0Version0() throws IOException, 
                                                             FiscalPrinterException, 
                                                             IllegalArgumentException {		
		// Ten comma fields: a flag, seven tax groups, then Inv and InvNmb.
		String InputString = "";		
		
		String OutpS = customCommand(103, InputString);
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
		// No argument, and the reply is ignored.
		String InputString = "";		
		
		customCommand(105, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	public FiscalResponse command106Variant0Version0(String mSec) throws IOException, 
                                                                        FiscalPrinterException, 
                                                                        IllegalArgumentException {		
		// The argument goes out unchecked as the only field.
		String InputString = "";		
		InputString += mSec;
		
		customCommand(106, InputString);
		FiscalResponse R = new FiscalResponse(0);		
		return R;
    }
		
	public FiscalResponse command108Variant0Version0(String reportTypeOption) throws IOException, 
                                                                                     FiscalPrinterException, 
                                                                                     IllegalArgumentException {
		// The report option is only checked for presence; the reply must contain nine fields,
		// since index 8 is read without the length test used in command69Variant0Version0.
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
		
	public FiscalResponse command109Variant0Version0(String receiptCount) throws IOException, 
                                                                                 FiscalPrinterException, 
                                                                                 IllegalArgumentException {
		// receiptCount must pass notInt when checks are on; it is sent as the only field.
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
		
	public FiscalResponse command110Variant0Version0() throws IOException, 
                                                             FiscalPrinterException, 
                                                             IllegalArgumentException {		
		// Ten fields: eight payment totals followed by the current fiscal record number and the
		// next receipt number.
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
		
	public FiscalResponse command111Variant0Version0(String printOption, 
                                                     String startItemNumber, 
                                                     String endItemNumber) throws IOException, 
                                                                                  FiscalPrinterException, 
                                                                                  IllegalArgumentException {
		// The print option must be exactly S, the start at least 1 and the end at most 999999999.
		// The option and start number are joined without a separator, so S, 1 and 50 give S1,50.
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
			if (startItemNumber == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (startItemNumber.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (notInt(startItemNumber)) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10510)");
			}
			
			// toInt runs only after notInt has accepted the text.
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
		
		if (this.getAutoCutInputParams()) {		
			if (printOption.length() > 1) {			
				InputString += printOption.substring(0, 1);
			} else {				
				InputString += printOption;
			}
		} else {			
			InputString += printOption;
		}
		
		InputString += startItemNumber;
		InputString += ",";
		InputString += endItemNumber;
		
		String OutpS = customCommand(111, InputString);
		FiscalResponse R = new FiscalResponse(1);		
		R.put("errorCode", OutpS);
		return R;
    }
		
	/**
	 * Adds an item group from 1 to 99 after a comma: start 1, end 50 and group 3 give S1,50,3.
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
	 * Only the option letter is sent, S with no range.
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
		
	public FiscalResponse command112Variant0Version0(String operatorCode) throws IOException, 
                                                                                 FiscalPrinterException, 
                                                                                 IllegalArgumentException {
		// The operator must pass notInt and lie from 1 to 16. The reply is split on both comma and
		// semicolon, and eleven parts are expected, ending with operatorName and operatorPassword.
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
		R.put("operatorPassword", myOutputList[10]);
		return R;
    }

/*
 * Command methods for commands 113 to 122: each builds the request text, sends it
 * and maps the reply fields into a FiscalResponse.
 */

	public FiscalResponse command113Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException{
        // The raw reply is stored as lastDocumentNumber.
        String InputString 						= "";
		String OutpS 							= customCommand(113, InputString);
        
        FiscalResponse R        				= new FiscalResponse(1);
        R.put("lastDocumentNumber",OutpS);

        return R;
	}


   /**
    * Command 114 takes a record number, a comma and a selector digit; this variant sends selector
    * 0, so record 12 gives 12,0, and nine reply fields are expected.
    */
   public FiscalResponse command114Variant0Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    // The nested else branches make each test run only when the previous one passed: null,
	    // then empty, then notInt.
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
		InputString = InputString + fiscalRecordNumber; 
		InputString = InputString + ","; 
		InputString = InputString + "0"; 
		String OutpS 															= customCommand(114, InputString);
        String [] myOutputList 													= split( OutpS , new String[]{","});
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


   /**
    * Selector 1; nine fields with turnover for groups A to E and a special tax.
    */
   public FiscalResponse command114Variant1Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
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


   /**
    * Two record numbers around the selector: first,1,second, for example 10,1,20; the reply layout
    * matches command114Variant1Version0.
    */
   public FiscalResponse command114Variant1Version1 (String fiscalRecordNumber1,String fiscalRecordNumber2) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber1 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber1.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber1)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	    if (fiscalRecordNumber2 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber2.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber2)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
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


   /**
    * Selector 2; nine fields with net amounts per group A to E and a special tax.
    */
   public FiscalResponse command114Variant2Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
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


   /**
    * first,2,second with the same reply layout as command114Variant2Version0.
    */
   public FiscalResponse command114Variant2Version1 (String fiscalRecordNumber1,String fiscalRecordNumber2) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber1 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber1.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber1)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	    if (fiscalRecordNumber2 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber2.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber2)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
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


   /**
    * Selector 3; only seven fields are read, the VAT sums for groups A to D.
    */
   public FiscalResponse command114Variant3Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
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


   /**
    * first,3,second with the seven-field reply of command114Variant3Version0.
    */
   public FiscalResponse command114Variant3Version1 (String fiscalRecordNumber1,String fiscalRecordNumber2) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber1 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber1.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber1)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	    if (fiscalRecordNumber2 == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber2.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber2)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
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


   /**
    * Selector 4; six fields covering the last tax-rate, reset and journal record numbers and a
    * date-time text.
    */
   public FiscalResponse command114Variant4Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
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


   /**
    * Selector 5; eight fields, the same tax-rate data as selector 0 but without a record number
    * field.
    */
   public FiscalResponse command114Variant5Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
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


   /**
    * Selector 6; two fields, an error code and a date-time text.
    */
   public FiscalResponse command114Variant6Version0 (String fiscalRecordNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (fiscalRecordNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(fiscalRecordNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else { if (notInt(fiscalRecordNumber)){ throw new IllegalArgumentException("Wrong input data. Error number(-10510)");} }}
	   }	
       String InputString 														= "";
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


   /**
    * Row number 0 to 95 and non-empty data, sent as row,data, for example 3,Thank you.
    */
   public FiscalResponse command115Variant0Version0 (String rowNumber,String rowData) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    // The checks nest so that each range test runs only after null and empty have been ruled
	    // out.
	    if (rowNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(rowNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else {if(toInt(rowNumber)>95){throw new IllegalArgumentException("Wrong input data. Error number(-10511)");} else {if(toInt(rowNumber)<0){throw new IllegalArgumentException("Wrong input data. Error number(-10512)");} } }}
	    if (rowData == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(rowData.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} }
	   }	
       String InputString 														= "";
		InputString = InputString + rowNumber; 
		InputString = InputString + ","; 
		InputString = InputString + rowData; 
		customCommand(115, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   /**
    * The letter R and the row number are joined without a comma, so row 3 is sent as R3; the reply
    * text is returned whole as rowData.
    */
   public FiscalResponse command115Variant1Version0 (String rowNumber) throws IOException, FiscalPrinterException, IllegalArgumentException{
	   if (getChkInputParams()){
	    if (rowNumber == null){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)"); }else{ if(rowNumber.length()==0){ throw new IllegalArgumentException("Wrong input data. Error number(-10500)");} else {if(toInt(rowNumber)>95){throw new IllegalArgumentException("Wrong input data. Error number(-10511)");} else {if(toInt(rowNumber)<0){throw new IllegalArgumentException("Wrong input data. Error number(-10512)");} } }}
	   }	
       String InputString 														= "";
		InputString = InputString + "R"; 
		InputString = InputString + rowNumber; 
		String OutpS 															= customCommand(115, InputString);
        
        FiscalResponse R        												= new FiscalResponse(1);
        R.put("rowData",OutpS);

        return R;
	}


   /**
    * Sends the fixed two-letter argument PS; the five fixed-argument forms of command 122 differ
    * only in this text.
    */
   public FiscalResponse command122Variant2Version0 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		InputString = InputString + "PS"; 
		customCommand(122, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   /**
    * Sends the fixed argument PL.
    */
   public FiscalResponse command122Variant2Version1 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		InputString = InputString + "PL"; 
		customCommand(122, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   /**
    * Sends the fixed argument CS.
    */
   public FiscalResponse command122Variant3Version0 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		InputString = InputString + "CS"; 
		customCommand(122, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   /**
    * Sends the fixed argument CL.
    */
   public FiscalResponse command122Variant3Version1 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		InputString = InputString + "CL"; 
		customCommand(122, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}


   /**
    * Sends the single-letter argument E.
    */
   public FiscalResponse command122Variant4Version0 () throws IOException, FiscalPrinterException, IllegalArgumentException{
       String InputString 														= "";
		InputString = InputString + "E"; 
		customCommand(122, InputString);
        
        FiscalResponse R        												= new FiscalResponse(0);

        return R;
	}
	
}
