/*
 * Product list adapter for one special offer, built on the editable order products adapter with
 * the offer's detail items. Items flagged as condition values for this offer can be neither
 * changed nor deleted, and all others follow the base rules. For items with an editable offer
 * discount, tapping the discount cell opens a numeric keyboard capped at the offer's maximum
 * percent. The product discount is then recomputed and kept only if it stays within the order's
 * maximal discount.
 */
package com.velritia.sfa.so.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.NumericKeyboardDialog;
import com.velritia.sfa.R;
import com.velritia.sfa.SpecialOffers.SpecialOfferEditModel;
import com.velritia.sfa.adapters.CommandProductsBaseAdapter;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.workflow.discount.ComputeDiscountOnProductTask;

public class SpecialOfferProductsAdapter extends CommandProductsBaseAdapter 
{
	protected int specialOfferId;
	
	public SpecialOfferProductsAdapter(Context context, SpecialOfferEditModel model) 
	{
		// set editable flag to true
		super(context, model.getOrderModel(), model.getSODetails(), true);
		
		// This offer id picks which offer link of each item isDeleteAllowed and isChangeAllowed
		// check.
		this.specialOfferId = model.getSpecialOffer().getSpecialOfferId();
	}
	
   
	@Override
	protected void onDelete(Item product) 
	{
		// Removes the item from the base adapter's document details list; nothing else is updated
		// here.
		this.documentDetails.remove(product);
	}
	

	@Override
	protected void onNextClick(int position) 
	{
	}
	
	
	@Override
	protected boolean isDeleteAllowed(Item detail) 
	{	
		// The link for this offer is used without a null check, so every detail item must carry
		// one.
		OrderDetailXSpecialOfferDetail so = detail.getSpecialOfferById(specialOfferId);
		
		if (so.isConditionValue())
			return false;
		else
			return super.isDeleteAllowed(detail);			
	}


	@Override
	protected boolean isChangeAllowed(Item detail) 
	{
		OrderDetailXSpecialOfferDetail so = detail.getSpecialOfferById(specialOfferId);
		
		if (so.isConditionValue())
			return false;
		else
			return super.isChangeAllowed(detail);			
	}


	@Override
	protected void setDiscountClickListener(final ViewHolder holder, final Item product, final int position)
	{
		if (product.hasSOEditableDiscount())
		{
			holder.discountCell.setOnClickListener(new View.OnClickListener()
			{
					public void onClick(View v)
					{
						if(!orderModel.isViewMode())
						{
				    		final OrderDetailXSpecialOfferDetail odXsod = product.getSOEditableDiscount();
				    		
				    		TextView discountView = (TextView)v.findViewById(R.id.discount);
				    		
				            int[] location = new int[2];
				            discountView.getLocationOnScreen(location);
				            
				            // The keyboard opens at the discount cell's position on screen, found
				            // through getLocationOnScreen.
				            final NumericKeyboardDialog keyboard = new NumericKeyboardDialog(mContext,location[0], location[1], 5, mContext.getString(R.string.discount));
				            
				            String discountText = Double.toString(odXsod.getDiscountPercent());
				            if(discountText.contains(" %"))
				            {
				                discountText = discountText.substring(0, discountText.length()-2);
				            }
				            
								keyboard.setDefaultValue(discountText);
								// The offer's maximum percent caps what can be typed.
								keyboard.setMaxValue(Double.toString(odXsod.getMaxOfferPercent()));
					            keyboard.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() 
					            {
									@Override
									public void OnNextClick() 
									{
										// Next runs this adapter's empty onNextClick and then
										// clicks the discount view of the same holder.
										SpecialOfferProductsAdapter.this.onNextClick(position);
										
										holder.discount.performClick();
									}
									
									@Override
									public void OnEnterClick(NumericKeyboardDialog keyboard)
									{
										// The old percent is kept so it can be put back if the
										// recomputed discount is rejected.
										double oldDiscount = odXsod.getDiscountPercent();	
										
										double newDiscount=keyboard.getInputAsdouble();

                                        // The new percent is set first so that the recomputation
                                        // below runs with it.
                                        odXsod.setDiscountPercent(newDiscount);

                                        double discount = ComputeDiscountOnProductTask.execute(product,
                                                SpecialOfferProductsAdapter.this.orderModel.isFiscalNote(),
                                                SpecialOfferProductsAdapter.this.orderModel.isNonOrderDocument());

										// A maximal discount of 0 means no limit. With a maximal
										// discount of 10, a computed 8 is accepted and shown,
										// while a computed 12 shows the toast and puts the offer
										// percent back to its old value.
										if ((orderModel.getMaximalDiscount() > 0.00 && discount <= orderModel.getMaximalDiscount())
												|| orderModel.getMaximalDiscount() == 0.00) 
										{
											@SuppressWarnings("unused")
											Item oldProduct = null;
											try 
											{
												oldProduct = (Item) product.clone();
											}
											catch (CloneNotSupportedException e) 
											{
												e.printStackTrace();
											}	

											// Only this branch updates the product's discount and
											// the displayed amount.
											discountView.setText(discount+" %");
											product.setDiscount(discount);

											// formatare affisare
											holder.amount.setText(Utils.TWODFORMAT.format(product.getAmount()));
										}
										else
						    			{
						    				Toast.makeText(mContext, mContext.getString(R.string.order_discount_input_error), Toast.LENGTH_LONG).show();
						    				odXsod.setDiscountPercent(oldDiscount);
						    			}	      
									}
					            });

				            keyboard.show();
						}
					}
			});
		}
		else
			holder.discountCell.setOnClickListener(null);
	}
	
}
