/*
 * Plain data holder linking an item to one of its measuring units, carrying the unit's ids, code,
 * plain and display names, a whole-number flag, a local conversion rate and a default-for-sale
 * flag. Every member is a direct getter or setter with no checks or change tracking, so a reader
 * gets back exactly what was last set, or the field's starting value.
 */
package com.velritia.sfa.db;

public class ItemXMeasuringUnit {

    protected int ItemId;
    protected int ItemMeasuringUnitId;
    protected int MeasuringUnitId;
    /**
     * The string fields start as empty strings rather than null, so a getter returns "" until its
     * setter runs; the setters store null as given if passed one.
     */
    protected String MeasuringUnitCode = "";
    protected String MeasuringUnitName = "";
    protected String MeasuringUnitNameDisplay = "";
    protected boolean IsInteger = false;
    /**
     * Starts at 1 while the id fields start at 0; the setter stores any value, including 0 or a
     * negative number, without checking.
     */
    protected double LocalConversionRate = 1;
    protected boolean IsDefaultForSale = false;

    public void setItemId(int value)
    {
        this.ItemId = value;
    }

    public int getItemId()
    {
        return this.ItemId;
    }

    public void setMeasuringUnitId(int value)
    {
        this.MeasuringUnitId = value;
    }

    public int getMeasuringUnitId()
    {
        return this.MeasuringUnitId;
    }

    public void setMeasuringUnitCode(String value)
    {
        this.MeasuringUnitCode = value;
    }

    public String getMeasuringUnitCode()
    {
        return this.MeasuringUnitCode;
    }

    public void setMeasuringUnitName(String value)
    {
        this.MeasuringUnitName = value;
    }

    public String getMeasuringUnitName()
    {
        return this.MeasuringUnitName;
    }

    public void setIsInteger(boolean value)
    {
        this.IsInteger = value;
    }

    public boolean getIsInteger()
    {
        return this.IsInteger;
    }

    public void setItemMeasuringUnitId(int value)
    {
        this.ItemMeasuringUnitId = value;
    }

    public int getItemMeasuringUnitId()
    {
        return this.ItemMeasuringUnitId;
    }

    public void setLocalConversionRate(double value)
    {
        this.LocalConversionRate = value;
    }

    public double getLocalConversionRate()
    {
        return this.LocalConversionRate;
    }

    public void setIsDefaultForSale(boolean value)
    {
        this.IsDefaultForSale = value;
    }

    public boolean getIsDefaultForSale()
    {
        return this.IsDefaultForSale;
    }

    /**
     * The display name is kept apart from MeasuringUnitName, and neither setter fills in one from
     * the other.
     */
    public String getMeasuringUnitNameDisplay() {
        return MeasuringUnitNameDisplay;
    }

    public void setMeasuringUnitNameDisplay(String measuringUnitNameDisplay) {
        MeasuringUnitNameDisplay = measuringUnitNameDisplay;
    }
}
