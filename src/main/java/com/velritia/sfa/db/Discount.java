/*
 * Holds one discount or special offer as a plain data object for order pricing: its identity,
 * value, validity dates, limits and policy flags, with accessors that only store and return
 * fields. The kind of entry is derived rather than stored: getType, isOptional,
 * isDiscountType_DiscountSpecialOffer_Or_OldDiscount and isAutomaticSpecialOffer all read
 * specialOfferTypeId and applyModeId and compare them with DiscountEngine constants. Setting
 * either of those two fields therefore changes how every classifier answers. The policy fields
 * start from DiscountEngine defaults and can be overwritten through setters.
 */
package com.velritia.sfa.db;

import java.util.Date;

public class Discount {
    /**
     * Local kind codes returned by getType. They are numbered separately from
     * DiscountEngine.DiscountType_* (0, 1, 2), so values from the two sets must not be compared
     * with each other.
     */
    public static final int Type_SpecialOffer = 1;
    public static final int Type_OldDiscount = 2;

    /**
     * Values for applyOrder. A new object starts at ApplyOrder_First (0).
     */
    public static final int ApplyOrder_First = 0;
    public static final int ApplyOrder_Rest = 1;

    private Integer discountId;
    private String discountCode;
    private String discountName;
    private double value;
    private Date startDate;
    private Date endDate;
    private Integer discountType;
    private boolean applyToDetail;
    private boolean isEditable;
    private double minValue;
    private double maxValue;
    private int computingModeId;
    /**
     * Compared through isOptional and isAutomaticSpecialOffer against
     * DiscountEngine.SpecialOffer_ApplyMode_Manual (2) and SpecialOffer_ApplyMode_Automatic (1).
     */
    private Integer applyModeId; //1=Automatic, 2=Optional
    private boolean isSelected;
    private Integer discountItemId;
    /**
     * These public flags are read and written directly, without accessors. isValid starts as true,
     * and the two filter flags start as false.
     */
    public boolean isValid = true;
    private Integer specialOfferDetailId;
    private Integer SODGroupConditionId;
    private boolean isPromotion;
    public boolean hasPaymentTypeFilterConditions;
    public boolean hasDueDaysFilterConditions;
    private Integer specialOfferTypeId;

    /**
     * Bit mask of the additional discount kinds allowed alongside this entry, built from the
     * DiscountEngine.Type_* flags. The default is the full mask, 1|2|4|8|16|32 = 63.
     */
    private int allowDiscount = DiscountEngine.getSpecialOffer_AllowAditionalDiscount_ForAll();
    private int applyOrder = ApplyOrder_First;

    /**
     * Both modes default to the same text values that the DiscountEngine query fields use as
     * ifnull fallbacks, so an object built in code matches one loaded from a row with the property
     * absent.
     */
    private String overrideSODiscountMode = DiscountEngine.SpecialOffer_OverrideSODiscount_No;
    private String soValidateMode = DiscountEngine.SpecialOffer_SOValidateMode_Standard;
    private boolean isValidSpecialOffer = true;

    public Integer getDiscountId(){
        return discountId;
    }

    public void setDiscountId(Integer discId){
        this.discountId = discId;
    }

    public String getDiscountCode(){
        return discountCode;
    }

    public void setDiscountCode(String value){
        discountCode = value;
    }

    public String getDiscountName(){
        return discountName;
    }

    public void setDiscountName(String discName){
        this.discountName = discName;
    }

    public double getValue(){
        return value;
    }

    public void setValue(double value){
        this.value = value;
    }

    public Date getStartDate(){
        return startDate;
    }

    public void setStartDate(Date sDate){
        startDate = sDate;
    }

    public Date getEndDate(){
        return endDate;
    }

    public void setEndDate(Date eDate){
        endDate = eDate;
    }

    public Integer getDiscountType(){
        return discountType;
    }

    public void setDiscountType(Integer discType){
        discountType = discType;
    }

    public boolean getApplyToDetail(){
        return applyToDetail;
    }

    public void setApplyToDetail(boolean onDetail){
        applyToDetail = onDetail;
    }

    public void setEditable(boolean value){
        isEditable = value;
    }

    public boolean isEditable(){
        return isEditable;
    }

    public void setMinValue(double value){
        minValue = value;
    }

    public double getMinValue(){
        return minValue;
    }

    public void setMaxValue(double value){
        maxValue = value;
    }

    public double getMaxValue(){
        return maxValue;
    }

    public void setComputingModeId(int value){
        computingModeId = value;
    }

    public int getComputingModeId(){
        return computingModeId;
    }

    public Integer getApplyModeId(){
        return applyModeId;
    }

    public void setApplyModeId(Integer value){
        applyModeId = value;
    }

    public boolean isOptional(){
        // True only for a manual-apply special offer. Example: applyModeId 2 with
        // specialOfferTypeId null gives false, because getType then reports an old discount.
        return Utils.equals(applyModeId, DiscountEngine.SpecialOffer_ApplyMode_Manual) && getType() != Type_OldDiscount;
    }

    public void setSelected(boolean value){
        isSelected = value;
    }

    public boolean isSelected(){
        return isSelected;
    }

    public Integer getDiscountItemId() {
        return discountItemId;
    }

    public void setDiscountItemId(Integer value) {
        discountItemId = value;
    }

    public Integer getSpecialOfferDetailId() {
        return specialOfferDetailId;
    }

    public void setSpecialOfferDetailId(Integer specialOfferDetailId) {
        this.specialOfferDetailId = specialOfferDetailId;
    }

    public void setSODGroupConditionId(Integer value) {
        SODGroupConditionId = value;
    }

    public Integer getSODGroupConditionId() {
        return SODGroupConditionId;
    }

    public boolean isPromotion() {
        return isPromotion;
    }

    public void setPromotion(boolean promotion) {
        isPromotion = promotion;
    }

    public Integer getSpecialOfferTypeId() {
        return specialOfferTypeId;
    }

    public void setSpecialOfferTypeId(Integer specialOfferTypeId) {
        this.specialOfferTypeId = specialOfferTypeId;
    }

    public int getApplyOrder() {
        return applyOrder;
    }

    public void setApplyOrder(int applyOrder) {
        this.applyOrder = applyOrder;
    }

    public int getAllowDiscount() {
        return allowDiscount;
    }

    public void setAllowDiscount(int value) {
        this.allowDiscount = value;
    }

    public String getOverrideSODiscountMode() {
        return overrideSODiscountMode;
    }

    public void setOverrideSODiscountMode(String overrideSODiscountMode) {
        this.overrideSODiscountMode = overrideSODiscountMode;
    }

    public String getSOValidateMode() {
        return this.soValidateMode;
    }

    public void setSOValidateMode(String soValidateMode) {
        this.soValidateMode = soValidateMode;
    }

    public boolean getIsValidSpecialOffer() {
        return this.isValidSpecialOffer;
    }

    public void setIsValidSpecialOffer(boolean value) {
        this.isValidSpecialOffer = value;
    }

    public int getType(){
        // The kind is inferred from specialOfferTypeId alone. Null means an old discount, and any
        // non-null value means a special offer, even a type id that DiscountEngine does not
        // define.
        return this.specialOfferTypeId == null ? Type_OldDiscount : Type_SpecialOffer;
    }

    public boolean isDiscountType_DiscountSpecialOffer_Or_OldDiscount(){
        // Example: specialOfferTypeId null gives true through the old-discount branch, and 8
        // (SpecialOffer_Type_Discount) also gives true. 2 (SpecialOffer_Type_FreeProducts) gives
        // false.
        return getType() == Type_OldDiscount || Utils.equals(specialOfferTypeId, DiscountEngine.SpecialOffer_Type_Discount);
    }

    public boolean isAutomaticSpecialOffer(){
        // Example: specialOfferTypeId 2 with applyModeId 1 gives true. The same apply mode with
        // type 8, or any old discount, gives false.
        return !isDiscountType_DiscountSpecialOffer_Or_OldDiscount() &&
                Utils.equals(getApplyModeId(), DiscountEngine.SpecialOffer_ApplyMode_Automatic);
    }
}
