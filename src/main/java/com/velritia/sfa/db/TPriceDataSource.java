/*
 * Plain public holder for an item, its id, a price and a measuring unit.
 */
package com.velritia.sfa.db;

public class TPriceDataSource {
    public int itemIdValue;

    public double priceValue;

    public Item item;

    public int measuringUnitValue;
}
