/*
 * Holds one material entry for an item: item, unit, stock administration and cell ids, two hash
 * keys, the available and chosen quantities, the TextView that shows the quantity, and a map of
 * string properties. Every accessor stores or returns its value unchanged, and setQtty does not
 * compare against availableQtty.
 */
package com.velritia.sfa.db;

import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ItemXMaterial {

    private int itemId;
    private int measuringUnitId;
    private int stockAdministrationId;
    private int cellId;
    private String materialHashKey;
    private String cKUHashKey;
    private double availableQtty;
    private double qtty;
    /**
     * Holds a reference to a live view, so this object keeps that view reachable for as long as it
     * is itself referenced.
     */
    private TextView qttyEditText;
    private Map<String, String> properties;

    /**
     * Creates the property map up front, so getProperties never returns null.
     */
    public ItemXMaterial()
    {
        properties = new HashMap<String, String>();
    }

    public int getItemId() {
        return itemId;
    }
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getMeasuringUnitId() {
        return measuringUnitId;
    }
    public void setMeasuringUnitId(int measuringUnitId) {
        this.measuringUnitId = measuringUnitId;
    }

    public int getStockAdministrationId() {
        return stockAdministrationId;
    }
    public void setStockAdministrationId(int stockAdministrationId) {
        this.stockAdministrationId = stockAdministrationId;
    }

    public int getCellId() {
        return cellId;
    }
    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public String getMaterialHashKey() {
        return materialHashKey;
    }
    public void setMaterialHashKey(String materialHashKey) {
        this.materialHashKey = materialHashKey;
    }

    public String getCKUHashKey() {
        return cKUHashKey;
    }
    public void setCKUHashKey(String cKUHashKey) {
        this.cKUHashKey = cKUHashKey;
    }

    public double getAvailableQtty() {
        return availableQtty;
    }
    public void setAvailableQtty(double availableQtty) {
        this.availableQtty = availableQtty;
    }

    public double getQtty()
    {
        return qtty;
    }
    public void setQtty(double qtty)
    {
        this.qtty = qtty;
    }

    public TextView getQttyEditText()
    {
        return qttyEditText;
    }
    public void setQttyEditText(TextView qttyEditText)
    {
        this.qttyEditText =  qttyEditText;
    }

    /**
     * Returns the live map, not a copy, so callers add or change properties through it directly.
     */
    public Map<String, String> getProperties(){
        return this.properties;
    }

}
