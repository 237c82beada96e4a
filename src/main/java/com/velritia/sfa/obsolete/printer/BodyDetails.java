/*
 * Describes the print layout of one document detail row as ten static PrintData slots, each given
 * an alignment code, a line number paired with BODY_ORIGIN, a width and an offset. Because the
 * slots are static, every instance and every getter reads the same objects. Each construction runs
 * bodyDetail again and replaces those objects for all readers. Until one instance has been
 * constructed, the getters and the fields return null.
 */
package com.velritia.sfa.obsolete.printer;

class BodyDetails extends FooterDetails {

	public static PrintData		NrCrt;
	public static PrintData		ItemName;
	public static PrintData		MeasuringUnitCode;
	public static PrintData		Qtty;
	public static PrintData		UnitPrice;
	public static PrintData		Amount;
	public static PrintData		VAT;
	public static PrintData		DetailVATAmount;
	public static PrintData		Barcode;
	public static PrintData		DiscountedPrice;

	protected final static int	BODY_ORIGIN			= 13;

	public BodyDetails() {
		// Called from the constructor so that the static slots exist once any BodyDetails,
		// including a HeaderDetails, has been created.
		bodyDetail();
	}

	public PrintData getNrCrt() {
		return NrCrt;
	}

	public PrintData getItemName() {
		return ItemName;
	}

	public PrintData getMU() {
		return MeasuringUnitCode;
	}

	public PrintData getQtty() {
		return Qtty;
	}

	public PrintData getUnitPrice() {
		return UnitPrice;
	}

	public PrintData getAmount() {
		return Amount;
	}

	public PrintData getVat() {
		return VAT;
	}

	public PrintData getDetailVATAmount() {
		return DetailVATAmount;
	}

	public PrintData getBarcode() {
		return Barcode;
	}

	public PrintData getDiscountedPrice() {
		return DiscountedPrice;
	}

	/**
	 * Offsets and widths keep neighbouring slots apart. ItemName runs from offset 3 for width 40,
	 * ending at 43, before MeasuringUnitCode starts at 51. Qtty ends at 55+7=62, exactly where
	 * UnitPrice starts.
	 */
	public void bodyDetail() {
		NrCrt = new PrintData();
		NrCrt.setAlign(0);
		NrCrt.setLine(1, BODY_ORIGIN);
		NrCrt.setWidth(2);
		NrCrt.setOffset(0);

		ItemName = new PrintData();
		ItemName.setAlign(0);
		ItemName.setLine(1, BODY_ORIGIN);
		ItemName.setWidth(40);
		ItemName.setOffset(3);

		MeasuringUnitCode = new PrintData();
		MeasuringUnitCode.setAlign(0);
		MeasuringUnitCode.setLine(1, BODY_ORIGIN);
		MeasuringUnitCode.setWidth(3);
		MeasuringUnitCode.setOffset(51);

		Qtty = new PrintData();
		Qtty.setAlign(1);
		Qtty.setLine(1, BODY_ORIGIN);
		Qtty.setWidth(7);
		Qtty.setOffset(55);

		UnitPrice = new PrintData();
		UnitPrice.setAlign(1);
		UnitPrice.setLine(1, BODY_ORIGIN);
		UnitPrice.setWidth(10);
		UnitPrice.setOffset(62);

		Amount = new PrintData();
		Amount.setAlign(1);
		Amount.setLine(1, BODY_ORIGIN);
		Amount.setWidth(12);
		Amount.setOffset(74);

		VAT = new PrintData();
		VAT.setAlign(1);
		VAT.setLine(1, BODY_ORIGIN);
		VAT.setWidth(2);
		VAT.setOffset(89);

		DetailVATAmount = new PrintData();
		DetailVATAmount.setAlign(1);
		DetailVATAmount.setLine(1, BODY_ORIGIN);
		DetailVATAmount.setOffset(92);
		DetailVATAmount.setWidth(10);

		Barcode = new PrintData();
		Barcode.setAlign(0);
		Barcode.setLine(1, BODY_ORIGIN);
		Barcode.setOffset(104);
		Barcode.setWidth(16);

		DiscountedPrice = new PrintData();
		DiscountedPrice.setAlign(1);
		DiscountedPrice.setLine(1, BODY_ORIGIN);
		DiscountedPrice.setOffset(125);
		DiscountedPrice.setWidth(5);
	}
}
