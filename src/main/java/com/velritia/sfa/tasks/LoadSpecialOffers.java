/*
 * Builds the list of discounts (special offers) that apply to one product for a partner, address
 * and date, optionally limited to automatic ones. doInBackground first asks EngineSO for offer ids
 * excluded by payment type and due days, then getDiscounts runs the generated SQL and maps each
 * row to a Discount. The static DefaultGroupDiscount list, shared by all instances and filled
 * through setDefaultGroupDiscount, supplies per-group values and selection that override row
 * values. It also decides whether optional group discounts pass the automatic-only filter. The
 * callback receives onPreExecute and onPostExecute on the UI thread.
 */
package com.velritia.sfa.tasks;

import android.os.AsyncTask;

import com.velritia.sfa.SpecialOffers.EngineSO;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Discount;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.Date;

public class LoadSpecialOffers extends AsyncTask<Void, Void, ArrayList<Discount>>
{

	public static final String TAG = "LoadSpecialOffers";
	/**
	 * This is static state that survives across tasks and is read from the background thread in
	 * getDiscounts.
	 */
	public static ArrayList<SOGroup> DefaultGroupDiscount = new ArrayList<SOGroup>();
	
	private Item mProduct;
	private Integer mPartnerId;
	private Integer mPartnerAddressId;
	private String mCustomerLocationId;
	private Integer mPaymentTypeId;
	private Integer mDueDays;
	private Date mDocumentDate;
	private boolean mOnlyAutoDiscounts;
	private UICallback mCallback;
	
	public LoadSpecialOffers(
			Item product,
			Integer partnerId, 
			Integer partnerAddressId,
			String customerLocationId,
			Integer paymentTypeId,
			Integer dueDays,
			Date documentDate, 			
			boolean onlyAutoDiscounts,
			UICallback callback){		
		mProduct = product;
		mPartnerId = partnerId;
		mPartnerAddressId = partnerAddressId;
		mCustomerLocationId = customerLocationId;
		mPaymentTypeId = paymentTypeId;
		mDueDays = dueDays;
		mDocumentDate = documentDate;	
		mOnlyAutoDiscounts = onlyAutoDiscounts;
		mCallback = callback;
	}
	
	/**
	 * A null id is ignored. Every group with a matching id is updated, since the loop does not
	 * break, and a new group is appended only when none matches.
	 */
	public static void setDefaultGroupDiscount(Integer SODGroupDiscountId, double Discount, boolean isSelected){
		boolean groupFound = false;
		if(SODGroupDiscountId != null){
			for(SOGroup gr : DefaultGroupDiscount){
				if(gr.getSodGroupConditionId().equals(SODGroupDiscountId)){
					groupFound = true;
					gr.setDiscount(Discount);
					gr.setIsSelected(isSelected);
				}
			}
			if(!groupFound){
				//group not found; create it
				SOGroup newSOGroup = new SOGroup();
				newSOGroup.setSodGroupConditionId(SODGroupDiscountId);
				newSOGroup.setDiscount(Discount);
				newSOGroup.setIsSelected(isSelected);
				DefaultGroupDiscount.add(newSOGroup);
			}
		}
	}
	
	
	@Override
	protected void onPreExecute() {
		if (mCallback != null)
		{
			mCallback.onPreExecute();
		}
	}
	
	@Override
	protected ArrayList<Discount> doInBackground(Void... params) {
		// Payment type and due days are used only here, and customerLocationId is not used.
		String excludedSpecialOfferIds = EngineSO.getSpecialOfferIdsExcluded(mPartnerId, mPartnerAddressId,	mPaymentTypeId, mDueDays);
		return getDiscounts(  mProduct,
										 				 mPartnerId, 
													 mPartnerAddressId,
													  mDocumentDate,
													  mOnlyAutoDiscounts,
													  excludedSpecialOfferIds);
	}
	
	@Override
	protected void onPostExecute(ArrayList<Discount> result) {
		if (mCallback != null)
		{
			mCallback.onPostExecute(result);
		}
	}
	
	public static ArrayList<Discount> getDiscounts(Item product, Integer partnerId, 
			Integer partnerAddressId, Date documentDate, boolean onlyAutoDiscounts, 
			String excludedSpecialOfferIds) {
		Integer workingSiteId = DatabaseManager.getPartnerAddressWorkingSiteId(partnerAddressId);
		ArrayList<Discount> availableDiscounts = new ArrayList<Discount>();
		StringBuilder invalidSpecialOfferIds = new StringBuilder();
		// Each entry of type 0 or 2 that is not a valid offer adds its id to a comma list such as
		// "12,40", which the SQL builder receives.
		if(product.getSpecialOfferList() != null){
			for (OrderDetailXSpecialOfferDetail disc : product.getAllSpecialOfferList()) {
				if ((Utils.equals(disc.getDiscountType(), 0) || Utils.equals(disc.getDiscountType(), 2)) && !disc.getIsValidSpecialOffer()) {
					if (invalidSpecialOfferIds.length() > 0) {
						invalidSpecialOfferIds.append(",");
					}
					invalidSpecialOfferIds.append(disc.getSpecialOfferId());
				}
			}
		}
		String sql = EngineSO.getSqlStatement(true, product.getId(), documentDate, partnerId, partnerAddressId, 
						   workingSiteId, null, excludedSpecialOfferIds, invalidSpecialOfferIds.toString());
		TCursor discountsCursor = new TCursor(sql);
		
		if (discountsCursor.moveToFirst()) {
			
			do {
				// When onlyAutoDiscounts is false every row passes. When it is true, a row passes
				// only if ApplyModeId is 1 or its group condition is selected in
				// DefaultGroupDiscount.
				if (!onlyAutoDiscounts || 
						((discountsCursor.getIntWithStringEmptyCheck("ApplyModeId") == 1  || ApplyOptionalGroupDiscount(discountsCursor.getIntNull("SODGroupConditionId"))) && onlyAutoDiscounts ||
								!onlyAutoDiscounts)) {
					Discount discount = new Discount();
					discount.setDiscountId(discountsCursor.getIntWithStringEmptyCheck("SpecialOfferId"));
					discount.setSpecialOfferDetailId(discountsCursor.getIntNull("SpecialOfferDetailId"));
					discount.setSpecialOfferTypeId(discountsCursor.getIntWithStringEmptyCheck("SpecialOfferTypeId"));
					// Offer type 5 is stored as type 1.
					if(Utils.equals(discount.getSpecialOfferTypeId(), 5)){
						discount.setSpecialOfferTypeId(1);
					}
					discount.setDiscountCode(discountsCursor.getString("SpOfferCode"));
					discount.setDiscountName(discountsCursor.getString("SpOfferName"));
					discount.setEditable(discountsCursor.getBoolean("DiscountEditable"));
					discount.setApplyModeId(discountsCursor.getIntNull("ApplyModeId")); 
					discount.setOverrideSODiscountMode(discountsCursor.getString("OverrideSODiscountMode"));
					discount.setSOValidateMode(discountsCursor.getString("SOValidateMode"));
					discount.setApplyToDetail(discountsCursor.getBoolean("onDetail"));
					discount.setComputingModeId(discountsCursor.getIntWithStringEmptyCheck("ComputingModeId"));
					discount.setSODGroupConditionId(discountsCursor.getIntNull("SODGroupConditionId"));
					discount.setIsValidSpecialOffer(discountsCursor.getBoolean("isValid"));
					// Rows start selected unless the discount is optional.
					discount.setSelected(!discount.isOptional());
					
					boolean groupFound = false;
					if(DefaultGroupDiscount != null){
						// The first group with the same condition id supplies the value. Its
						// selection applies only when ApplyModeId is not 1, so automatic rows keep
						// their default.
						for(SOGroup gr : DefaultGroupDiscount){
							if(gr.getSodGroupConditionId().equals(discount.getSODGroupConditionId())){
								groupFound = true;
								discount.setValue(gr.getDiscount());
								if(discountsCursor.getIntWithStringEmptyCheck("ApplyModeId") != 1){
									discount.setSelected(gr.getIsSelected());
								
								}
								break;
							}
						}
					}
					discount.setMaxValue(discountsCursor.getDouble("MaxValue"));
					discount.setMinValue(discountsCursor.getDouble("MinValue"));
					// The row's own Value is used only when no group matched.
					if(!groupFound){
						discount.setValue(discountsCursor.getDouble("Value"));
					}
					discount.setDiscountType(2);
					
					// A NULL DiscountItemId column gives a null id rather than a number.
					Integer discountItemId = !discountsCursor.isNull(discountsCursor.getColumnIndexOrThrow("DiscountItemId"))? discountsCursor.getIntWithStringEmptyCheck("DiscountItemId") : null;
					discount.setDiscountItemId(discountItemId);
					Integer allowDiscount = discountsCursor.getIntOptimized("AllowDiscount");
					discount.setAllowDiscount(allowDiscount);
					
					discount.hasPaymentTypeFilterConditions = discountsCursor.getBoolean("HasPaymentTypeFilterConditions");
					discount.hasDueDaysFilterConditions = discountsCursor.getBoolean("HasDueDaysFilterConditions");
					// Offers already attached to the product are always marked selected,
					// overriding the earlier choices. The ids are Integer, compared by value.
					if(product.specialOfferList != null){
						for(OrderDetailXSpecialOfferDetail specialOfferDetail : product.specialOfferList)
						{if(Utils.equals(specialOfferDetail.getSpecialOfferId(), discount.getDiscountId())){
							discount.setSelected(true);
							break;
						}
						}
					}
					availableDiscounts.add(discount);
				}

			} while (discountsCursor.moveToNext());
		}
		// The cursor is closed after the loop, including when no rows were found.
		discountsCursor.close();
		return availableDiscounts;
	}	
	
	/**
	 * Returns true when any group with an equal id is selected, and false for an empty list.
	 */
	public static boolean ApplyOptionalGroupDiscount(Integer SODGroupConditionId){
		boolean applyDiscount = false;
		for (SOGroup groupDiscount : DefaultGroupDiscount) {
			if (Utils.equals(groupDiscount.getSodGroupConditionId(), SODGroupConditionId)
					&& groupDiscount.getIsSelected()) {
				applyDiscount = true;
				break;
			}
		}
		return applyDiscount;
	}
	
	
	public interface UICallback
	{
		public void onPreExecute();
		public void onPostExecute(ArrayList<Discount> discounts);
	}

}
