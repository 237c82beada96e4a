/*
 * Caches the column positions of an item query Cursor so row reads can use indexes instead of
 * names. get builds an instance from the base item columns. readSpecialOfferFields and
 * readFiscalNoteFields add the columns of those queries and must be called afterwards on the same
 * cursor. Required columns use getColumnIndexOrThrow, which throws IllegalArgumentException when a
 * column is absent. Optional ones use getColumnIndex, which yields -1, so readers can test for
 * absence.
 */
package com.velritia.sfa.db;

import android.database.Cursor;

public class ItemCursorHelper {
	/**
	 * Every index starts at -1, meaning no column. A field stays -1 if its column is optional and
	 * missing, or if the method that sets it was never called.
	 */
	public int itemIdIndex = -1;
	public int uMIdIndex = -1;
	public int uMCodeIndex = -1;
	public int itemNameIndex = -1;
	public int itemCodeIndex = -1;
	public int alternateCatalogCodeIndex = -1;
	public int searchCodeIndex = -1;  
	public int deltaStockIndex = -1; 
	public int initialStockIndex = -1;
	public int stockIndex = -1; 
	public int localStockIndex = -1;
	public int minPriceIndex = -1;
	public int listPriceIndex = -1;
	public int listPriceWithVATIndex = -1;
	public int orderPriceIndex = -1;
	public int orderPriceWithVATIndex = -1; 
	public int vatPercentIndex = -1; 
	public int vatIdIndex = -1;
	public int categoryIdIndex = -1; 
	public int isIntegerIndex = -1;
	public int commercialDivisionIdIndex = -1;
	public int umChosenIndex = -1; 
	public int priceListIdIndex = -1;
	public int priceListSiteIdIndex = -1;
	public int specialOfferIdIndex = -1;
	public int specialOfferDetailIdIndex = -1;
	public int hierarchyNodesIndex = -1;
	public int bBDIndex = -1;
	public int maxDiscountIndex = -1;
	public int frontItemCategoryNameIndex = -1;
	public int searchItemTypeTextIndex = -1;
	public int refMuConvRateIndex = -1;
	public int orderDetailQttyIndex = -1;
	public int itemDiscIndex = -1;
	public int discountIndex = -1;
	public int sODGroupConditionIdIndex = -1;
	public int multiplyFactorIndex = -1;
	public int itemSOOnlyIndex = -1;
	public int multiLivIndex = -1;
	public int isStockableIndex = -1;

    public int fiscalPrinterVATCodeIndex = -1;
	
	/**
	 * Set true by readSpecialOfferFields as a sign that specialOfferIdIndex was resolved; get
	 * leaves it false.
	 */
	public boolean addSpecialOfferId = false;
	
	/**
	 * Required here: ItemId, ItemName, ItemCode, SearchCode, CategoryId, ItemIsInteger,
	 * CommercialDivisionId, PriceListId, PriceListSiteId, HierarchyNodes, BBD, UMId and UMCode;
	 * every other column may be absent. isIntegerIndex reads the column named ItemIsInteger. Each
	 * lookup is independent, so their order does not matter.
	 */
	public static ItemCursorHelper get(Cursor cursor) 
	{
		ItemCursorHelper instance = new ItemCursorHelper();
		instance.itemIdIndex = cursor.getColumnIndexOrThrow("ItemId");
		instance.itemNameIndex = cursor.getColumnIndexOrThrow("ItemName");
		instance.itemCodeIndex = cursor.getColumnIndexOrThrow("ItemCode");
		instance.alternateCatalogCodeIndex = cursor.getColumnIndex("AlternateCatalogCode");
		instance.searchCodeIndex = cursor.getColumnIndexOrThrow("SearchCode");  
		instance.deltaStockIndex = cursor.getColumnIndex("DeltaStock"); 
		instance.initialStockIndex = cursor.getColumnIndex("InitialStock"); 
		instance.stockIndex = cursor.getColumnIndex("Stock"); 
		instance.localStockIndex = cursor.getColumnIndex("LocalStock"); 
		instance.minPriceIndex = cursor.getColumnIndex("MinPrice");
		instance.listPriceIndex = cursor.getColumnIndex("ListPrice");
        instance.orderPriceIndex = cursor.getColumnIndex("OrderPrice");
        instance.listPriceWithVATIndex = cursor.getColumnIndex("ListPriceWithVAT");
        instance.orderPriceWithVATIndex = cursor.getColumnIndex("OrderPriceWithVAT");
        instance.vatPercentIndex = cursor.getColumnIndex("VATPercent");
        instance.vatIdIndex = cursor.getColumnIndex("VATId"); 
        instance.categoryIdIndex = cursor.getColumnIndexOrThrow("CategoryId");
        instance.isIntegerIndex = cursor.getColumnIndexOrThrow("ItemIsInteger");
        instance.commercialDivisionIdIndex = cursor.getColumnIndexOrThrow("CommercialDivisionId");
        instance.umChosenIndex = cursor.getColumnIndex("UmChosen");
        instance.priceListIdIndex = cursor.getColumnIndexOrThrow("PriceListId");
        instance.priceListSiteIdIndex = cursor.getColumnIndexOrThrow("PriceListSiteId");
        instance.hierarchyNodesIndex = cursor.getColumnIndexOrThrow("HierarchyNodes");
        instance.bBDIndex = cursor.getColumnIndexOrThrow("BBD");
        instance.maxDiscountIndex = cursor.getColumnIndex("MaxDiscount");
        instance.frontItemCategoryNameIndex = cursor.getColumnIndex("FrontItemCategoryName");
        instance.refMuConvRateIndex = cursor.getColumnIndex("RefMUConvRate");
        instance.searchItemTypeTextIndex = cursor.getColumnIndex("SearchItemTypeText");
        instance.itemSOOnlyIndex = cursor.getColumnIndex("ItemSOOnly");
        instance.uMIdIndex = cursor.getColumnIndexOrThrow("UMId");
        instance.uMCodeIndex = cursor.getColumnIndexOrThrow("UMCode");
        instance.multiLivIndex = cursor.getColumnIndex("MultiLiv");
        instance.isStockableIndex = cursor.getColumnIndex("IsStockable");
		return instance;
	}
	
	/**
	 * SpecialOfferId must exist, but SpecialOfferDetailId is optional here, whereas
	 * readFiscalNoteFields requires it; whichever of the two runs last decides
	 * specialOfferDetailIdIndex.
	 */
	public void readSpecialOfferFields(Cursor cursor)
	{
		addSpecialOfferId = true;
		specialOfferIdIndex = cursor.getColumnIndexOrThrow("SpecialOfferId");
		specialOfferDetailIdIndex = cursor.getColumnIndex("SpecialOfferDetailId");
	}
	
	/**
	 * Requires Qty, ItemDisc, Discount, SpecialOfferDetailId, SODGroupConditionId and
	 * MultiplyFactor. It fails on the first missing one, leaving the indexes before it already
	 * updated. Qty feeds orderDetailQttyIndex. FiscalPrinterVATCode alone is optional and stays -1
	 * when absent.
	 */
	public void readFiscalNoteFields(Cursor cursor)
	{
		orderDetailQttyIndex = cursor.getColumnIndexOrThrow("Qty");
		itemDiscIndex = cursor.getColumnIndexOrThrow("ItemDisc");
		discountIndex = cursor.getColumnIndexOrThrow("Discount");
		specialOfferDetailIdIndex = cursor.getColumnIndexOrThrow("SpecialOfferDetailId");
		sODGroupConditionIdIndex = cursor.getColumnIndexOrThrow("SODGroupConditionId");
		multiplyFactorIndex = cursor.getColumnIndexOrThrow("MultiplyFactor");

        fiscalPrinterVATCodeIndex = cursor.getColumnIndex("FiscalPrinterVATCode");
	}
}
