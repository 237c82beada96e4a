package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;

public class DP25ROU extends FPBase {

	private int modelType;

	private static final int DP=100001,SP=200001;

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
			// The limit is checked on the parsed value, so a price like "99999999.5" fails while a
			// negative price passes; nothing here limits the text length of the number.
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
			// The discount is accepted from -99 to 99 inclusive; a negative value is sent with its
			// sign as text, e.g. "-10" after the comma.
			if (toDouble(sellWithPercentDiscount) > 99) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
			if (toDouble(sellWithPercentDiscount) < -99) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10507)");
			}
		}
		
		String InputString= "";
		// The cut applies only when auto-cut is on; with checking off and auto-cut off, text is
		// sent as given, and a null argument becomes the literal "null" in the command.
		if (getAutoCutInputParams()) {
			if (textRow1.length()>30) {
				InputString=InputString+textRow1.substring(0, 30);
			} else {
				InputString=InputString+textRow1;
			}
		} else {
			InputString=InputString+textRow1;
		}
		// The tab ends the text and the tax group letter follows it directly, with the price right
		// after that, e.g. "Bread\tA1.50*2,0".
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
		// Price and quantity are joined with "*" and the discount follows a comma; this order is
		// what command 49 expects in this variant.
		InputString=InputString+itemPrice;
		InputString=InputString+"*";
		InputString=InputString+itemQuantity;
		InputString=InputString+",";
		InputString=InputString+sellWithPercentDiscount;
		
		customCommand(49, InputString);

		// Command 49 returns no parsed fields here; the reply is discarded and an empty response
		// with capacity 0 is returned.
		FiscalResponse R = new FiscalResponse(0);
		return R;
	}
	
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
		// A newline splits the two text rows, e.g. "Row1\nRow2\tA1.50,0"; this variant has no
		// quantity, so no "*" part is sent.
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
		InputString=InputString+",";
		InputString=InputString+sellWithPercentDiscount;
		
		customCommand(49, InputString);

		FiscalResponse R = new FiscalResponse(0);
		return R;
	}
	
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
		// Same layout as the single-row variant plus the second row, e.g. "Row1\nRow2\tA1.50*2,0".
		InputString=InputString+itemPrice;
		InputString=InputString+"*";
		InputString=InputString+itemQuantity;
		InputString=InputString+",";
		InputString=InputString+sellWithPercentDiscount;
		
		customCommand(49, InputString);

		FiscalResponse R = new FiscalResponse(0);
		return R;
	}
	
	public FiscalResponse command50Variant0Version0(String StartDate, String EndDate) 
		throws IOException, FiscalPrinterException, IllegalArgumentException {
		if (getChkInputParams()) {
			if (StartDate == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (StartDate.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			// Dates are limited to six characters, matching the DDMMYY form named in the reply.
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
		if (getAutoCutInputParams()) {
			if (StartDate.length()>6) {
				InputString=InputString+StartDate.substring(0, 6);
			} else {
				InputString=InputString+StartDate;
			}
		} else {
			InputString=InputString+StartDate;
		}
		// Start and end dates are sent as one comma-separated pair.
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
		
		String[] myOutputList=split(OutpS, new String[]{","});
		FiscalResponse R = new FiscalResponse(6);
		// The first field of the reply carries a one-character result flag glued to the next
		// value, so it is split at index 1; a reply with fewer than five comma fields throws
		// ArrayIndexOutOfBoundsException here or below.
		R.put("F_RESULT", myOutputList[0].substring(0,1));
		R.put("AA", myOutputList[0].substring(1));
		R.put("BB", myOutputList[1].substring(0));
		R.put("CC", myOutputList[2].substring(0));
		R.put("DD", myOutputList[3].substring(0));
		R.put("DDMMYY", myOutputList[4].substring(0));
		return R;
	}
	
	public FiscalResponse command51Variant0Version0()
			throws IOException, FiscalPrinterException, IllegalArgumentException {
		
		String InputString= "";
		// Appending the int 1 twice to a String yields the text "11", not the number 2, because
		// string concatenation converts each operand separately.
		InputString=InputString+1;
		InputString=InputString+1;
		
		String OutpS = customCommand(51, InputString);
		
		// The reply must hold at least eight comma fields, subtotal first, then groups A to G, or
		// indexing throws.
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
	
	public FiscalResponse command51Variant0Version1(String subtotalWithPercentDiscount)
			throws IOException, FiscalPrinterException, IllegalArgumentException {
		
		String InputString= "";
		// The leading flags depend on modelType: DP sends "11", SP sends "1", and any other value
		// sends no flag, so the command then starts with the comma.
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
		
		// This variant reads seven fields, groups A to E and then a special tax, unlike the
		// no-argument variant.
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

	public FiscalResponse command51Variant0Version2(String subtotalWithAbsoluteSumDiscount)
			throws IOException, FiscalPrinterException, IllegalArgumentException {
		
		String InputString= "";
		InputString=InputString+1;
		
		InputString=InputString+1;
		// This variant separates the flags from the value with ";" where the percent variant uses
		// ","; keep the separator as it is, since it selects the absolute-sum form of the
		// discount.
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

	public FiscalResponse command53Variant0Version0(String paidMode, String amountIn)
			throws IOException, FiscalPrinterException, IllegalArgumentException {
		if (getChkInputParams()) {
			if (paidMode == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (paidMode.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			// paidMode must equal one of these single letters exactly; the match is
			// case-sensitive, so "p" is rejected.
			boolean tmpBol=false;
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
			// The amount must lie from 0 to 999999999 inclusive, and notDbl is checked after the
			// range tests.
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
		// The payment command starts with a tab and joins the mode and the amount with "+", e.g.
		// "\tP+10.00".
		InputString=InputString+"\t";
		InputString=InputString+paidMode;
		InputString=InputString+"+";
		InputString=InputString+amountIn;

		String OutpS = customCommand(53, InputString);
		
		String[] myOutputList=split(OutpS, new String[]{","});
		FiscalResponse R = new FiscalResponse(2);
		// The first reply field is a one-character payment code followed directly by the amount,
		// so it is cut at index 1 rather than at a comma.
		R.put("paidCode", myOutputList[0].substring(0,1));
		R.put("amountOut", myOutputList[0].substring(1));
		return R;
	}

}
