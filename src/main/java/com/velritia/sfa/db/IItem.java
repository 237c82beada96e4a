/*
 * Declares a read-only item view: ids, unit of measure, codes, several stock figures, prices
 * without and with VAT, category text, special offer flag and alternate catalog code.
 */
package com.velritia.sfa.db;

public interface IItem
{
    int getId();

    int getUmId();

    String getUMCode();

    String getName();

    String getCode();

    String getSearchCode();

    double getStockForOnlineOrder();

    double getDeltaStock();

    double getLocalStock();

    double getPrice();

    double getPriceWithVAT();

    double getStock();

    double getStockTotal();

    String getFrontItemCategoryName();

    String getSearchItemTypeText();

    boolean isInSpecialOffer();

    String getAlternateCatalogCode();
}
