/*
 * Holds one special-offer or discount entry for an order detail as plain mutable fields, with no
 * database logic of its own. Most ids are nullable Integers, while flags, percents and mode
 * strings get defaults when the object is built. getType combines discount type, percent and offer
 * id into one code, and two predicates test ids and modes. The static equals compares entries by
 * offer and condition ids only, and clone makes a field-by-field copy.
 */
package com.velritia.sfa.db;

public class OrderDetailXSpecialOfferDetail implements Cloneable{
	public OrderDetailXSpecialOfferDetail()
	{

	}

	public String toString(){
		// A null Integer prints as "null" through %d instead of failing, and the percent is
		// rounded to two decimals; discountValue, the flags and the modes are not shown.
		return String.format("OrderDetailXSpecialOfferDetail(orderDetailXSpecialOfferDetailId=%d, orderDetailId=%d, specialOfferId=%d, specialOfferDetailId=%d, discountPercent=%.2f, discountId=%d, discountType=%d)", 
		orderDetailXSpecialOfferDetailId, orderDetailId, specialOfferId, specialOfferDetailId, discountPercent, discountId, discountType);
	}

	private Integer orderDetailXSpecialOfferDetailId;
	
	public Integer getOrderDetailXSpecialOfferDetailId() {
		return orderDetailXSpecialOfferDetailId;
	}
	
	public void setOrderDetailXSpecialOfferDetailId(Integer Id) {
		this.orderDetailXSpecialOfferDetailId = Id;
	}

	private Integer orderDetailId;
	
	public Integer getOrderDetailId() {
		return orderDetailId;
	}
	
	public void setOrderDetailId(Integer oDetailId) {
		this.orderDetailId = oDetailId;
	}


	private Integer specialOfferId;
	
	public Integer getSpecialOfferId() {
		return specialOfferId;
	}
	
	public void setSpecialOfferId(Integer OfferId) {
		this.specialOfferId = OfferId;
	}

	private Integer specialOfferDetailId;

	public Integer getSpecialOfferDetailId() {
		return this.specialOfferDetailId;
	}

	public void setSpecialOfferDetailId(Integer offerDetailId) {
		this.specialOfferDetailId = offerDetailId;
	}
	
	private Integer discountId;

	/**
	 * The backing field is discountId, the name toString prints, even though this accessor pair is
	 * named DiscountItemId.
	 */
	public Integer getDiscountItemId() {
		return this.discountId;
	}

	public void setDiscountItemId(Integer discId) {
		this.discountId = discId;
	}

	private Integer discountType;

	public Integer getDiscountType() {
		return this.discountType;
	}

	public void setDiscountType(Integer discType) {
		this.discountType = discType;
	}

	private int computingModeId = 1;

	public int getComputingModeId() {
		return this.computingModeId;
	}

	public void setComputingModeId(int computingModeId) {
		this.computingModeId = computingModeId;
	}

	private double discountPercent = 0;

	public double getDiscountPercent() { return discountPercent; }

	public void setDiscountPercent(double percent) {this.discountPercent = percent; }

	private double discountValue = 0;

	public double getDiscountValue() { return this.discountValue; }

	public void setDiscountValue(double discountValue) { this.discountValue = discountValue; }

	/**
	 * The static call runs once per construction, so each instance starts with whatever
	 * DiscountEngine returns at that moment.
	 */
	private int allowDiscount = DiscountEngine.getSpecialOffer_AllowAditionalDiscount_ForAll();
	
	public void setAllowDiscount(int value){ this.allowDiscount = value; }
	
	public int getAllowDiscount(){ return allowDiscount; }

	private boolean isPromotion = false;

	public boolean isPromotion() {
		return isPromotion;
	}

	public void setPromotion(boolean isPromotion) {
		this.isPromotion = isPromotion;
	}

	private boolean isEditable = false;

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
	private Double maxOfferPercent ;

	public Double getMaxOfferPercent() {
		return maxOfferPercent;
	}

	public void setMaxOfferPercent(Double maxOfferPercent) {
		this.maxOfferPercent = maxOfferPercent;
	}
	
	private Integer applyModeId;
	
	public Integer getApplyModeId() {
		return applyModeId;
	}

	public void setApplyModeId(Integer applyModeId) {
		this.applyModeId = applyModeId;
	}	

	private boolean isValid = true;
	
	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	private String overrideSODiscountMode = "Nu";

	public String getOverrideSODiscountMode() {
		return overrideSODiscountMode;
	}

	public void setOverrideSODiscountMode(String overrideSODiscountMode) {
		this.overrideSODiscountMode = overrideSODiscountMode;
	}

	private String soValidateMode = "Standard";

	public String getSOValidateMode() {
		return soValidateMode;
	}

	public void setSOValidateMode(String soValidateMode) {
		this.soValidateMode = soValidateMode;
	}

	private Integer soDConditionValueId;
	public Integer getSODConditionValueId() {
		return soDConditionValueId;
	}
	public void setSODConditionValueId(Integer soDConditionValueId) {
		this.soDConditionValueId = soDConditionValueId;
	}
	private Integer soConditionId;
	public Integer getSOConditionId() {
		return soConditionId;
	}
	public void setSOConditionId(Integer soConditionId) {
		this.soConditionId = soConditionId;
	}
	private Integer soConditionValueId;
	public Integer getSOConditionValueId() {
		return soConditionValueId;
	}
	public void setSOConditionValueId(Integer soConditionValueId) {
		this.soConditionValueId = soConditionValueId;
	}
	private Integer itemId;
	public Integer getItemId() {
		return itemId;
	}
	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	private Integer soDGroupConditionId;

	public Integer getSODGroupConditionId() {
		return soDGroupConditionId;
	}

	public void setSODGroupConditionId(Integer soDGroupConditionId) {
		this.soDGroupConditionId = soDGroupConditionId;
	}
	private boolean isValidSpecialOffer = true;
	public boolean getIsValidSpecialOffer() {
		return isValidSpecialOffer;
	}
	public void setIsValidSpecialOffer(boolean isValidSpecialOffer) {
		this.isValidSpecialOffer = isValidSpecialOffer;
	}

	public boolean isConditionValue() {
		// True when either condition value id is set; soConditionId alone does not count.
		return getSOConditionValueId() != null || getSODConditionValueId() != null;	
	}
	
	public int getType() {
		// Type 0 gives 2 when the percent is above 0, else 1. Type 2 gives 4 without a special
		// offer id, else 8. Type 1 gives 32 when the percent is above 0, else 0. Any other type
		// gives 0. For example, type 0 with 7.5 percent yields 2, and type 2 with offer id 15
		// yields 8.
		return Utils.equals(getDiscountType(), 0) ? !(getDiscountPercent() > 0) ? 1 : 2 
				: Utils.equals(getDiscountType(), 2) ? getSpecialOfferId() == null ? 4 
				: 8
				: Utils.equals(getDiscountType(), 1) ? getDiscountPercent() > 0 ? 32 : 0 : 0;
	}

	public boolean isAutomaticSpecialOffer() {
		// Needs a discount type other than 2 and apply mode 1; type 0 with mode 1 is automatic,
		// type 2 with mode 1 is not.
		return !Utils.equals(getDiscountType(), 2) && Utils.equals(getApplyModeId(), 1);
	}

	/**
	 * Being static with two parameters, this does not override Object.equals and is not used by
	 * collections. Two nulls are equal and one null is not. Otherwise only the five offer and
	 * condition ids are compared, so entries that differ only in discounts, type or flags count as
	 * equal.
	 */
	public static boolean equals(OrderDetailXSpecialOfferDetail left, OrderDetailXSpecialOfferDetail right) {
		boolean equals = true;

		if (left == null && right == null)
			equals = true; // ambele nule
		else if (left == null)
			equals = false; // prima e nula
		else if (right == null)
			equals = false; // a doua e nula
		else if (!Utils.equals(left.specialOfferId, right.specialOfferId))
			equals = false;
		else if (!Utils.equals(left.specialOfferDetailId, right.specialOfferDetailId))
			equals = false;
		else if (!Utils.equals(left.soDConditionValueId, right.soDConditionValueId))
			equals = false;
		else if (!Utils.equals(left.soConditionId, right.soConditionId))
			equals = false;
		else if (!Utils.equals(left.soConditionValueId, right.soConditionValueId))
			equals = false;

		return equals;
	}
	
	/**
	 * The class implements Cloneable, so Object.clone copies every field without throwing. All
	 * fields are primitives, boxed numbers or Strings, all immutable, so the copy shares no
	 * changeable state.
	 */
	public Object clone() throws CloneNotSupportedException {
        return super.clone();    			
	}
}
