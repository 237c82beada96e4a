/*
 * Holds the print layout of the document footer as static PrintData slots shared by every subclass
 * and instance. Nothing is set until loadFooterConfig runs, so before that every slot is null.
 * Each later call builds fresh objects that replace the shared ones. Each slot gets an alignment
 * code, a footer line number paired with FOOTER_ORIGIN, an offset and a width, so several slots
 * can share a line and be placed apart by offset.
 */
package com.velritia.sfa.obsolete.printer;

class FooterDetails extends PrintData {

	public static PrintData			DelegateName;
	public static PrintData			IdentityCardSeries;
	public static PrintData			IdentityCardNo;
	public static PrintData			PersEmitent;
	public static PrintData			CNPEmitent;
	public static PrintData			TransportNumber;
	public static PrintData			IssuedBy;
	public static PrintData			DeliveryDate;
	public static PrintData			DeliveryTime;
	public static PrintData			TotalAmount;
	public static PrintData			VATAmount;
	public static PrintData			TotalPayment;

	public final static int			FOOTER_ORIGIN	= 62;

	/**
	 * Static, so it must be called explicitly; constructing a subclass does not run it. Slots are
	 * assigned in a different order from their declarations, which does not matter because each
	 * one is built independently.
	 */
	public static void loadFooterConfig() {
		DelegateName = new PrintData();
		DelegateName.setAlign(0);
		DelegateName.setLine(2, FOOTER_ORIGIN);
		DelegateName.setOffset(40);
		DelegateName.setWidth(50);

		IdentityCardSeries = new PrintData();
		IdentityCardSeries.setAlign(0);
		IdentityCardSeries.setLine(2, FOOTER_ORIGIN);
		IdentityCardSeries.setOffset(78);
		IdentityCardSeries.setWidth(2);

		IdentityCardNo = new PrintData();
		IdentityCardNo.setAlign(0);
		IdentityCardNo.setLine(2, FOOTER_ORIGIN);
		IdentityCardNo.setOffset(81);
		IdentityCardNo.setWidth(10);

		IssuedBy = new PrintData();
		IssuedBy.setAlign(1);
		IssuedBy.setLine(3, FOOTER_ORIGIN);
		IssuedBy.setOffset(57);
		IssuedBy.setWidth(33);

		PersEmitent = new PrintData();
		PersEmitent.setAlign(0);
		PersEmitent.setLine(4, FOOTER_ORIGIN);
		PersEmitent.setOffset(1);
		PersEmitent.setWidth(40);

		TransportNumber = new PrintData();
		TransportNumber.setAlign(0);
		TransportNumber.setLine(3, FOOTER_ORIGIN);
		TransportNumber.setOffset(42);
		TransportNumber.setWidth(12);

		CNPEmitent = new PrintData();
		CNPEmitent.setAlign(0);
		CNPEmitent.setLine(5, FOOTER_ORIGIN);
		CNPEmitent.setOffset(1);
		CNPEmitent.setWidth(13);

		DeliveryDate = new PrintData();
		DeliveryDate.setAlign(0);
		DeliveryDate.setLine(1, FOOTER_ORIGIN);
		DeliveryDate.setOffset(71);
		DeliveryDate.setWidth(10);

		DeliveryTime = new PrintData();
		DeliveryTime.setAlign(0);
		DeliveryTime.setLine(1, FOOTER_ORIGIN);
		DeliveryTime.setOffset(82);
		DeliveryTime.setWidth(8);

		// footer amounts
		TotalAmount = new PrintData();
		TotalAmount.setAlign(1);
		TotalAmount.setLine(2, FOOTER_ORIGIN);
		TotalAmount.setOffset(92);
		TotalAmount.setWidth(16);

		VATAmount = new PrintData();
		VATAmount.setAlign(1);
		VATAmount.setLine(2, FOOTER_ORIGIN);
		VATAmount.setOffset(112);
		VATAmount.setWidth(16);

		TotalPayment = new PrintData();
		TotalPayment.setAlign(1);
		TotalPayment.setLine(5, FOOTER_ORIGIN);
		TotalPayment.setOffset(106);
		TotalPayment.setWidth(19);
	}
}
