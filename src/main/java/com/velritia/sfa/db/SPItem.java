/*
 * Carries the display data of one special-offer item: name, type, discounts, factor, quantity and
 * value limits, code, and a start and end date kept as strings. All members are plain accessors
 * with no checks or derived values. String fields start as empty strings and numeric ones at zero,
 * so getters return these defaults rather than null until they are set.
 */
package com.velritia.sfa.db;

public class SPItem
{
	private String nameItem="";
	private double discountItem=0;
	private int typeIdItem=0;
	private String typeNameItem="";
	private double valueDiscountItem=0;
	private int factorItem=0;
	private double maxQtty=0;
	private double minQtty=0;
	private double minValue=0;
	private double maxValue=0;
	private String code="";
	private String startDate="";
	private String endDate="";
	/**
	 * Package-private rather than private, so classes in this package can read or write it
	 * directly as well as through the accessors; defaults to false.
	 */
	boolean isMultiply;

	public void setNameItem(String nameParam){
		nameItem = nameParam;
	}
	public String getNameItem(){
		return nameItem;
	}

	public void setDiscountItem(double discountParam){
		discountItem = discountParam;
	}
	public double getDiscountItem(){
		return discountItem;
	}

	public void setTypeIdItem(int typeParam){
		typeIdItem = typeParam;
	}
	public int getTypeIdItem(){
		return typeIdItem;
	}
	public void setTypeNameItem(String typenameParam){
		typeNameItem = typenameParam;
	}
	public String getTypeNameItem(){
		return typeNameItem;
	}

	public void setValueDiscountItem(double valueParam){
		valueDiscountItem = valueParam;
	}
	public double getValueDiscountItem(){
		return valueDiscountItem;
	}

	public void setFactorItem(int factorParam){
		factorItem = factorParam;
	}
	public int getFactorItem(){
		return factorItem;
	}
	public double getMaxQtty()
	{
		return maxQtty;
	}
	public void setMaxQtty(double maxQtty)
	{
		this.maxQtty = maxQtty;
	}
	public double getMinQtty()
	{
		return minQtty;
	}
	public void setMinQtty(double minQtty)
	{
		this.minQtty = minQtty;
	}
	public double getMinValue()
	{
		return minValue;
	}
	public void setMinValue(double minValue)
	{
		this.minValue = minValue;
	}
	public double getMaxValue()
	{
		return maxValue;
	}
	public void setMaxValue(double maxValue)
	{
		this.maxValue = maxValue;
	}	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public boolean getIsMultiply()
	{
		return isMultiply;
	}

	public void setIsMultiply(boolean isMultiply)
	{
		this.isMultiply = isMultiply;
	}

	/**
	 * Dates stay as raw strings; nothing parses or checks them, so whatever string was set is
	 * returned.
	 */
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	
}
