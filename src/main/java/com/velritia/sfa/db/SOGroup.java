/*
 * Holds the settings of one special-offer group condition: quantity and value bounds, discounts,
 * bonus quantity, flags and nullable ids. It is a mutable bean whose members are plain accessors,
 * with one exception. The four bound getters scale the stored bound by MultiplyFactor, so a value
 * passed to one of those setters reads back multiplied. Boxed Integer and Double fields can be
 * null, while primitive fields default to 0 or false.
 */
package com.velritia.sfa.db;

public class SOGroup {
	private String code;
	private String name;
	private double fromQtty;
	private double fromValue;
	private double toQtty;
	private double toValue;
	private double valoricDiscount;
	private double discount;
	private int specialOfferTypeId;
	private Integer specialOfferId;
	private Integer specialOfferDetailId;
	private Integer sodGroupConditionId;
	private boolean isValidated;
	/**
	 * Scales fromQtty, toQtty, fromValue and toValue on read. It defaults to 0, so those four
	 * getters return 0 until setMultiplyFactor supplies a non-zero factor.
	 */
	private int MultiplyFactor;
	private boolean isPacketCombinedLimitedGroup;
	private String mUCode;
	private boolean autoAdd;
	private boolean isSelected;
	private Double bonusQtty;
	private double minDiscount;
	private double maxDiscount;
	private Integer defaultMeasuringUnitId;
	/**
	 * Starts as "Standard" and packsNo starts at 0; the other object fields start as null.
	 */
	private String soEvaluateMode="Standard";
	private Integer packsNo=0;
	private Integer itemId;
	private Integer measuringUnitId;
	private Integer soConditionId;


    public String getCode() {
		return code;
	}
	
	public void setCode (String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored bound times MultiplyFactor, not the raw value. For example, fromQtty 5
	 * with factor 3 returns 15, and passing that 15 back to setFromQtty would then read as 45.
	 */
	public double getFromQtty() {
		return fromQtty * MultiplyFactor;
	}

	public void setFromQtty(double fromQtty) {
		this.fromQtty = fromQtty;
	}

	public double getToQtty() {
		return toQtty * MultiplyFactor;
	}

	public void setToQtty(double toQtty) {
		this.toQtty = toQtty;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public boolean isValidated() {
		return isValidated;
	}

	public void setValidated(boolean isValidated) {
		this.isValidated = isValidated;
	}	
	
	/**
	 * Scaled the same way as the quantity bounds: fromValue 100 with factor 2 returns 200.
	 */
	public double getFromValue() {
		return fromValue * MultiplyFactor;
	}

	public void setFromValue(double fromValue) {
		this.fromValue = fromValue;
	}

	public double getToValue() {
		return toValue * MultiplyFactor;
	}

	public void setToValue(double toValue) {
		this.toValue = toValue;
	}

	public double getValoricDiscount() {
		return valoricDiscount;
	}

	public void setValoricDiscount(double valoricDiscount) {
		this.valoricDiscount = valoricDiscount;
	}
	
	public Integer getSpecialOfferId() {
		return specialOfferId;
	}

	public void setSpecialOfferId(Integer specialOfferId) {
		this.specialOfferId = specialOfferId;
	}

	public Integer getSpecialOfferDetailId() {
		return specialOfferDetailId;
	}

	public void setSpecialOfferDetailId(Integer specialOfferDetailId) {
		this.specialOfferDetailId = specialOfferDetailId;
	}

	public Integer getSodGroupConditionId() {
		return sodGroupConditionId;
	}

	public void setSodGroupConditionId(Integer sodGroupConditionId) {
		this.sodGroupConditionId = sodGroupConditionId;
	}

	/**
	 * Changing the factor changes what all four bound getters return without touching the stored
	 * bounds.
	 */
	public int getMultiplyFactor()
	{
		return MultiplyFactor;
	}

	public void setMultiplyFactor (int multiplyFactor)
	{
		MultiplyFactor = multiplyFactor;
	}

	public void setMinDiscount(double value)
	{
		minDiscount = value;
	}

	public double getMinDiscount()
	{
		return minDiscount;
	}

	public void setMaxDiscount(double value)
	{
		maxDiscount = value;
	}

	public double getMaxDiscount()
	{
		return maxDiscount;
	}

	public boolean isAutoAdd()
	{
		return autoAdd;
	}

	public void setAutoAdd(boolean value)
	{
		autoAdd = value;
	}

	public void setIsSelected(boolean value) {
		this.isSelected = value;
	}

	public boolean getIsSelected() {
		return isSelected;
	}
	
	public int getSpecialOfferTypeId() {
		return specialOfferTypeId;
	}
	
	public void setSpecialOfferTypeId(int specialOfferTypeId) {
		this.specialOfferTypeId = specialOfferTypeId;
	}
	
	/**
	 * Boxed, so it stays null until set, and unboxing it without a check throws
	 * NullPointerException.
	 */
	public Double getBonusQtty()
	{
		return bonusQtty;
	}

	public void setBonusQtty(Double bonusQtty)
	{
		this.bonusQtty = bonusQtty;
	}

	public boolean isPacketCombinedLimitedGroup() {
		return isPacketCombinedLimitedGroup;
	}

	public void setPacketCombinedLimitedGroup(
			boolean isPacketCombinedLimitedGroup) {
		this.isPacketCombinedLimitedGroup = isPacketCombinedLimitedGroup;
	}

	public String getMUCode() {
		return mUCode;
	}
	
	public void setMuCode(String mUCode) {
		this.mUCode = mUCode;
	}
	
	public Integer getDefaultMeasuringUnitId() {
		return defaultMeasuringUnitId;
	}
	public void setDefaultMeasuringUnitId(Integer defaultMeasuringUnitId) {
		this.defaultMeasuringUnitId = defaultMeasuringUnitId;
	}

	public String getSOEvaluateMode() {
		return soEvaluateMode;
	}

	public void setSOEvaluateMode(String soEvaluateMode) {
		this.soEvaluateMode = soEvaluateMode;
	}

	/**
	 * Boxed but starts at 0; it becomes null only if a caller sets null.
	 */
	public Integer getPacksNo() {
		return packsNo;
	}

	public void setPacksNo(Integer packsNo) {
		this.packsNo = packsNo;
	}

	public Integer getItemId() {		
		return itemId;
	}

	public void setItemId(Integer itemId) {
		this.itemId=itemId;
	}

	public Integer getMeasuringUnitId(){		
		return measuringUnitId;
	}

	public void setMeasuringUnitId(Integer measuringUnitId) {
		this.measuringUnitId=measuringUnitId;
	}
	
	public Integer getSOConditionId() {
		return soConditionId;
	}

	public void setSOConditionId(Integer soConditionId) {
		this.soConditionId = soConditionId;
	}
}
