package com.mirivo.fiscalprinter.rou;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;

/**
 * Driver methods that build the text payload for printer command 49 and send it through
 * customCommand. Each variant differs only in which optional text rows and quantity it includes;
 * the payload layout is: optional TextRow1, then '\n' and TextRow2 if present, then '\t', the
 * single-character TaxGroup, ItemPrice, and '*' plus ItemQuantity if present.
 */
public class DP25ROU extends FPBase
{
	public FiscalResponse command49Variant0Version0(String TaxGroup, String ItemPrice) throws IOException, FiscalPrinterException, IllegalArgumentException
	{
		// All argument checks run only when input checking is enabled; with it disabled, null or
		// empty arguments go straight into payload building.
		if (this.getChkInputParams())
		{
			double TmpDbl;
			
			// Input argument range check
			if (TaxGroup == null)
			{
				// -10500 marks a missing or empty argument, used for every parameter in this
				// class.
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() == 0)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			if (TaxGroup.length() > 1)
			{
				// -10502 marks a text argument longer than its limit: 1 character for TaxGroup
				// here.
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
			// Only an upper bound is enforced, so negative values and zero pass; the price string
			// itself, not TmpDbl, is what gets sent, so its original formatting reaches the
			// printer unchanged.
			TmpDbl = toDouble(ItemPrice);
			// Values up to 99999999 are accepted, e.g. "99999999" passes and "100000000" fails
			// with -10506.
			if (TmpDbl > 99999999)
			{
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
		}

		// --- Prepare the command input string
		String InputString = "";

		// --- Setting the delimiter
		InputString += '\t';

		// Auto-cut keeps only the first character, so "AB" is sent as "A"; an empty TaxGroup is
		// not cut or rejected here and is sent as nothing.
		if (this.getAutoCutInputParams())
		{
			// Reached only when checking is off or passed; with checking off and a null TaxGroup
			// this length call throws NullPointerException rather than the -10500 error.
			if (TaxGroup.length() > 1)
			{
				TaxGroup = TaxGroup.substring(0,1);
			}
		}
		InputString += TaxGroup;
		// TaxGroup and ItemPrice are joined with no separator, so the one-character TaxGroup rule
		// is what lets the receiving side tell where the price begins; a two-character group would
		// shift into the price.
		InputString += ItemPrice;
		
		// The returned FiscalResponse is built fresh with 0 and carries nothing read back from the
		// printer, so callers learn of failure only through the exceptions customCommand throws.
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}
		
	/**
	 * Same as the price-only form, but also sends ItemQuantity after '*'.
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
			// TmpDbl is reused; the price result is no longer needed once its bound check has
			// passed.
			TmpDbl = toDouble(ItemQuantity);
			// The quantity has the same upper bound as the price but reports -10508 so the two can
			// be told apart.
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
		// '*' separates the price from the quantity; it is added only in the variants that take
		// ItemQuantity.
		InputString += '*';
		InputString += ItemQuantity;
		
		customCommand( 49, InputString );

		FiscalResponse R = new FiscalResponse(0);

		return R;
	}
	
	/**
	 * Sends a second text row only, placed after a leading newline.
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
			// Text rows are limited to 30 characters and fail with -10502 when longer.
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

		// The copy keeps TextRow2 itself unchanged while the truncated value is appended.
		String TmpStrVar = TextRow2;
		// --- Preparing argument: <TextRow2>
		if (this.getAutoCutInputParams())
		{
			// With auto-cut on, a longer row is truncated to its first 30 characters instead of
			// being rejected, e.g. a 35-character row is sent as its first 30.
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
	 * Second text row plus price and quantity.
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
	 * Sends a first text row only, with no newline.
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
	 * First text row plus price and quantity.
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
	 * Sends both text rows, separated by a newline, before the tax group and price.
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

		// TmpStrVar is reused for the second row after the first has already been appended.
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
	 * Sends both text rows, tax group, price, and quantity: the fullest form of command 49.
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
 }
