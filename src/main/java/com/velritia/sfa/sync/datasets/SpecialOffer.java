/*
 * Plain mutable data holder for one special offer's settings, with a getter and a setter for each
 * field and no validation or derived values. The int and boolean fields default to 0 and false,
 * and the two boxed Integer fields default to null. Two string fields start with preset text
 * values.
 */
package com.velritia.sfa.sync.datasets;

public class SpecialOffer
{
	private int SpecialOfferId;
	private int SiteId;
	private String SpOfferCode;
	private int SpecialOfferTypeId;
	private String SpOfferName;
	/**
	 * Flags such as isValid and onDetail are stored as int values, not boolean.
	 */
	private int isValid;
	private int onDetail;
	private int DaysToDueDate;
	private int CreditNote;
	private int SpecialOfferStateId;
	private String WorkingSiteIds;
	private boolean isMultiply;
	/**
	 * Boxed Integer, so null is allowed; assigning a null getter result to an int throws
	 * NullPointerException.
	 */
	private Integer defaultMeasuringUnitId;
	/**
	 * Also nullable, unlike the int identifiers above.
	 */
	private Integer DiscountItemId;
	/**
	 * Set explicitly to false, which is also the default for a boolean field.
	 */
	private boolean isEditableDiscount = false;
	private int allowDiscount;
	/**
	 * Starts as the text "Nu" until a setter replaces it; the setter can also store null.
	 */
	private String overrideSODiscountMode = "Nu";
	/**
	 * Starts as "Standard"; setSOValidateMode stores whatever value it is given.
	 */
	private String sOValidateMode = "Standard";

	public int getSpecialOfferId()
	{
		return SpecialOfferId;
	}

	public void setSpecialOfferId(int specialOfferId)
	{
		SpecialOfferId = specialOfferId;
	}

	public int getSiteId()
	{
		return SiteId;
	}

	public void setSiteId(int siteId)
	{
		SiteId = siteId;
	}

	public String getSpOfferCode()
	{
		return SpOfferCode;
	}

	public void setSpOfferCode(String spOfferCode)
	{
		SpOfferCode = spOfferCode;
	}

	public int getSpecialOfferTypeId()
	{
		return SpecialOfferTypeId;
	}

	public void setSpecialOfferTypeId(int specialOfferTypeId)
	{
		SpecialOfferTypeId = specialOfferTypeId;
	}

	public String getSpOfferName()
	{
		return SpOfferName;
	}

	public void setSpOfferName(String spOfferName)
	{
		SpOfferName = spOfferName;
	}

	public int getIsValid()
	{
		return isValid;
	}

	public void setIsValid(int isValid)
	{
		this.isValid = isValid;
	}

	public int getOnDetail()
	{
		return onDetail;
	}

	public void setOnDetail(int onDetail)
	{
		this.onDetail = onDetail;
	}

	public int getDaysToDueDate()
	{
		return DaysToDueDate;
	}

	public void setDaysToDueDate(int daysToDueDate)
	{
		DaysToDueDate = daysToDueDate;
	}

	public int getCreditNote()
	{
		return CreditNote;
	}

	public void setCreditNote(int creditNote)
	{
		CreditNote = creditNote;
	}

	public int getSpecialOfferStateId()
	{
		return SpecialOfferStateId;
	}

	public void setSpecialOfferStateId(int specialOfferStateId)
	{
		SpecialOfferStateId = specialOfferStateId;
	}

	public String getWorkingSiteIds()
	{
		return WorkingSiteIds;
	}

	public void setWorkingSiteIds(String workingSiteIds)
	{
		WorkingSiteIds = workingSiteIds;
	}

	// get && set isMultiply
	public boolean isMultiply()
	{
		return isMultiply;
	}

	/**
	 * The setter name drops the is prefix while the getter keeps it, following the JavaBeans
	 * boolean convention.
	 */
	public void setMultiply(boolean isMultiply)
	{
		this.isMultiply = isMultiply;
	}

	// get && set DiscountItemId
	public Integer getDiscountItemId()
	{
		return DiscountItemId;
	}

	/**
	 * The parameter shadows the field, so this. is needed for the assignment.
	 */
	public void setDiscountItemId(Integer DiscountItemId)
	{
		this.DiscountItemId = DiscountItemId;
	}

	public int getAllowDiscount()
	{
		return allowDiscount;
	}

	public void setAllowDiscount(int allowDiscount)
	{
		this.allowDiscount = allowDiscount;
	}

	public boolean isEditableDiscount()
	{
		return isEditableDiscount;
	}

	/**
	 * Follows the same is-prefix pattern as isMultiply.
	 */
	public void setEditableDiscount(boolean isEditableDiscount)
	{
		this.isEditableDiscount = isEditableDiscount;
	}

	public String getOverrideSODiscountMode()
	{
		return overrideSODiscountMode;
	}

	public void setOverrideSODiscountMode(String overrideSODiscountMode)
	{
		this.overrideSODiscountMode = overrideSODiscountMode;
	}

	public String getSOValidateMode()
	{
		return sOValidateMode;
	}

	public void setSOValidateMode(String sOValidateMode)
	{
		this.sOValidateMode = sOValidateMode;
	}

	public Integer getDefaultMeasuringUnitId()
	{
		return defaultMeasuringUnitId;
	}

	public void setDefaultMeasuringUnitId(Integer defaultMeasuringUnitId)
	{
		this.defaultMeasuringUnitId = defaultMeasuringUnitId;
	}

}
