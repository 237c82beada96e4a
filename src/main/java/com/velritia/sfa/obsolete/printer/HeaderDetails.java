/*
 * Completes the layout chain: HeaderDetails extends BodyDetails, which extends FooterDetails, so
 * one object exposes the header, body and footer slots, all of them static. Creating it runs the
 * BodyDetails constructor and fills the body slots. The header slots stay null until the static
 * loadHeaderConfig is called, and the footer slots stay null until loadFooterConfig is called.
 * Each header slot gets an alignment code, a line number paired with HEADER_ORIGIN, a width and an
 * offset, and several fields share a line, separated by offset.
 */
package com.velritia.sfa.obsolete.printer;

class HeaderDetails extends BodyDetails {

	// header fields
	public static PrintData		PartnerName;
	public static PrintData		ComercialRegistration;
	public static PrintData		FiscalRegistration;
	public static PrintData		PartnerHQ;
	public static PrintData		DistrictName;
	public static PrintData		ContBancarPartener;
	public static PrintData		NumeBancaPartener;
	public static PrintData		PunctLucruClient;
	public static PrintData		AdresaClient;
	public static PrintData		DocumentSeries;
	public static PrintData		PunctLucru;
	public static PrintData		DocumentNumber;
	public static PrintData		DocumentDate;
	public static PrintData		NrAviz;
	public static PrintData		TermenPlata;
	public static PrintData		GestiuneMobila;

	/**
	 * Zero for the header, against 13 for body rows and 62 for the footer; these are the values
	 * each section passes to setLine.
	 */
	public final static int		HEADER_ORIGIN	= 0;

	/**
	 * Every call replaces all sixteen shared slots with new objects, so a reference fetched
	 * earlier keeps pointing at the old object.
	 */
	public static void loadHeaderConfig() {
		PartnerName = new PrintData();
		PartnerName.setAlign(0);
		PartnerName.setLine(1, HEADER_ORIGIN);
		PartnerName.setWidth(30);
		PartnerName.setOffset(102);

		ComercialRegistration = new PrintData();
		ComercialRegistration.setAlign(0);
		ComercialRegistration.setLine(3, HEADER_ORIGIN);
		ComercialRegistration.setWidth(30);
		ComercialRegistration.setOffset(115);

		FiscalRegistration = new PrintData();
		FiscalRegistration.setAlign(0);
		FiscalRegistration.setLine(3, HEADER_ORIGIN);
		FiscalRegistration.setWidth(13);
		FiscalRegistration.setOffset(92);

		PartnerHQ = new PrintData();
		PartnerHQ.setAlign(0);
		PartnerHQ.setLine(4, HEADER_ORIGIN);
		PartnerHQ.setWidth(40);
		PartnerHQ.setOffset(96);

		DistrictName = new PrintData();
		DistrictName.setAlign(0);
		DistrictName.setLine(6, HEADER_ORIGIN);
		DistrictName.setWidth(40);
		DistrictName.setOffset(98);

		ContBancarPartener = new PrintData();
		ContBancarPartener.setAlign(0);
		ContBancarPartener.setLine(7, HEADER_ORIGIN);
		ContBancarPartener.setWidth(50);
		ContBancarPartener.setOffset(98);

		NumeBancaPartener = new PrintData();
		NumeBancaPartener.setAlign(0);
		NumeBancaPartener.setLine(8, HEADER_ORIGIN);
		NumeBancaPartener.setWidth(50);
		NumeBancaPartener.setOffset(98);

		PunctLucruClient = new PrintData();
		PunctLucruClient.setAlign(0);
		PunctLucruClient.setLine(9, HEADER_ORIGIN);
		PunctLucruClient.setWidth(33);
		PunctLucruClient.setOffset(95);

		AdresaClient = new PrintData();
		AdresaClient.setAlign(0);
		AdresaClient.setLine(10, HEADER_ORIGIN);
		AdresaClient.setWidth(33);
		AdresaClient.setOffset(95);

		PunctLucru = new PrintData();
		PunctLucru.setAlign(0);
		PunctLucru.setLine(8, HEADER_ORIGIN);
		PunctLucru.setWidth(32);
		PunctLucru.setOffset(13);

		DocumentSeries = new PrintData();
		DocumentSeries.setAlign(0);
		DocumentSeries.setLine(7, HEADER_ORIGIN);
		DocumentSeries.setWidth(20);
		DocumentSeries.setOffset(53);

		DocumentNumber = new PrintData();
		DocumentNumber.setAlign(0);
		DocumentNumber.setLine(7, HEADER_ORIGIN);
		DocumentNumber.setWidth(20);
		DocumentNumber.setOffset(67);

		DocumentDate = new PrintData();
		DocumentDate.setAlign(0);
		DocumentDate.setLine(9, HEADER_ORIGIN);
		DocumentDate.setWidth(20);
		DocumentDate.setOffset(55);

		NrAviz = new PrintData();
		NrAviz.setAlign(0);
		NrAviz.setLine(9, HEADER_ORIGIN);
		NrAviz.setWidth(20);
		NrAviz.setOffset(72);

		TermenPlata = new PrintData();
		TermenPlata.setAlign(0);
		TermenPlata.setLine(9, HEADER_ORIGIN);
		TermenPlata.setWidth(10);
		TermenPlata.setOffset(30);

		GestiuneMobila = new PrintData();
		GestiuneMobila.setAlign(0);
		GestiuneMobila.setLine(10, HEADER_ORIGIN);
		GestiuneMobila.setWidth(100);
		GestiuneMobila.setOffset(2);
	}
}
