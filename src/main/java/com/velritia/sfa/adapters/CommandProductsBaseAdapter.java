/*
 * Binds the lines of an order document to list rows. It keeps its own filtered list of the
 * document's items and keeps it in step with the observable entity list. Each row shows the line's
 * name, code, stock, quantities, amount, price and discount, and can open a quantity keyboard, a
 * price keyboard or a delete confirmation. The result of each edit goes through overridable hooks
 * (onQttyUpdate, onPriceUpdate, onDelete, onNextClick, isChangeAllowed, isDeleteAllowed,
 * setDiscountClickListener), so subclasses decide how the order changes. Display choices, such as
 * prices with VAT and an editable price, come from application parameters.
 */
package com.velritia.sfa.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.sfa.NumericKeyboardDialog;
import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.UMNumericKeyboardDialog;
import com.velritia.sfa.db.EntityListArgs;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._EntityList;
import com.velritia.sfa.models.order.OrderModel;
import com.velritia.sfa.popup.BaseUMNumericDialog;
import com.velritia.sfa.popup.DocumentDetailAditionalInfoDialogFragment;
import com.velritia.sfa.popup.StockPanelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public abstract class CommandProductsBaseAdapter extends BaseAdapter {
	
	/**
	 * Maps a special offer id to the color generated for it. It is static, so an offer keeps the
	 * same color in every adapter instance and on every rebinding while the process lives.
	 */
	private static SparseIntArray mSpecialOffersColorCode = new SparseIntArray();
	
	protected Context mContext;
    protected OrderModel orderModel;

	protected _EntityList<Item> documentDetails;
	/**
	 * When true, the quantity cell stays clickable even for lines that carry an offer code. It
	 * also stops the keyboard from opening by itself after resetKeyboard, and removes the listener
	 * from quantity-disabled lines.
	 */
	private boolean specialOfferMode;
    /**
     * Replaced in the constructor, which also forces it on for fiscal notes.
     */
    private boolean showPriceWithVAT = false;
    /**
     * Read once at construction. When true, the amount column adds the line's VAT amount to its
     * amount.
     */
    private boolean showAmountWithVAT = Params.getBooleanParam("SFA_ShowAmountWithVAT", true);
	
	/**
	 * Holds the views found once per inflated row. It is stored as the row's tag, so recycled rows
	 * skip the findViewById lookups.
	 */
	public class ViewHolder {    
        public TextView code;
        public TextView qtty;
        public TextView qttyOrdered;
        public TextView title;
        public TextView type;
        public TextView supply;
        public TextView amount;
        public TextView price;
        public TextView discount;
        public LinearLayout priceCell;
        public LinearLayout qttyCell;
        public LinearLayout discountCell;
        public TextView discountPartner;
        public LinearLayout soColorCode;
        public LinearLayout aditionalInfo;
        public ImageView showDescription;
    }

		public interface CommandProductsDelegate {
			public void didSelectItem(Item detail);
		}
	
	/**
	 * Holds the same Item objects as documentDetails, minus the lines whose discount is applied to
	 * the price. getCount, getItem and getView all index into this list, not into documentDetails.
	 */
	private List<Item> details = null;
	
	protected CommandProductsBaseAdapter(Context context, OrderModel orderModel, _EntityList<Item> documentDetails, boolean specialOfferMode){
		mContext = context;
        this.orderModel = orderModel;
		details = new ArrayList<Item>();
		this.specialOfferMode = specialOfferMode;
        this.documentDetails = documentDetails;
        // The observer is attached before the initial copy below. Later inserts, removals and
        // reloads then reach details through orderDetalisObserver.
        documentDetails.addObserver(orderDetalisObserver);
        // lines whose discount is applied to the price are not listed
        for (Item dd : documentDetails) {
            if (!Utils.equals(dd.getDiscountAppliedToPrice(), 1)) {
                details.add(dd);
            }
        }
        showPriceWithVAT = Params.getBooleanParam("SFA_ShowPriceWithVAT", false) || orderModel.isFiscalNote();
	}

    /**
     * Selects the price column: 0 shows the discounted price, and any other value shows the order
     * price.
     */
    public final int discoutApplicationType=Params.getIntParam("SFA_DiscountAplicationType", 0);
	 /**
	  * Keeps details in step with the document list by operation code. Code 0 rebuilds the list
	  * from the event's entity list, or empties it if that list is null, and redraws. Code 1
	  * appends the single entity if it passes the same filter. Code 3 removes the single entity
	  * and each entity in the list. Other codes change nothing.
	  */
	 Observer orderDetalisObserver = new Observer() {
		
		@Override
		public void update(Observable observable, Object data) {
			// The cast of data to EntityListArgs below depends on this check that the sender is an
			// _EntityList.
			if (_EntityList.class.isAssignableFrom(observable.getClass())) {
				EntityListArgs arg = (EntityListArgs)data;
				switch (arg.getOperationType()) {
				case 0:
					details.clear();
					if (arg.getEntityList() != null) {
                        for (Object item : arg.getEntityList()) {
                            if (!Utils.equals(((Item) item).getDiscountAppliedToPrice(), 1)) {
                                details.add((Item) item);
                            }
                        }
					}
					notifyDataSetChanged();
					 
					break;
				case 1:
                    if (!Utils.equals(((Item) arg.getEntity()).getDiscountAppliedToPrice(), 1)) {
                        details.add((Item) arg.getEntity());
                    }
					
					break;
				case 3:
					
					if (arg.getEntity() != null) {
						// List.remove matches by equals. An entity that was filtered out and never
						// added is simply not found.
						details.remove(arg.getEntity());
					}
					
					if (arg.getEntityList() != null) {
						for (Object item : arg.getEntityList()) {
							details.remove(item);
						}
					}
					break;
				}
				arg.getFieldId();
			}

		}
	};
	
	/**
	 * Starts true so nothing opens by itself until resetKeyboard arms it for selectedPos.
	 */
	private boolean isKeyboardShowing = true;
	private int selectedPos = -1;
	/**
	 * Set by selectNextItem(). The next row that getView binds, whichever position it is, clicks
	 * its quantity view and clears the flag.
	 */
	private boolean selectNextItem = false;

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Item getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever lines are added or removed.
		return position;
	}
    int two = 0;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows still carry the previous line's texts, colors and listeners, so every view
		// is rebound from the Item at this position. The listeners capture detail and position as
		// finals.
		View row = null;
        final ViewHolder holderCopy;
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			row = (LinearLayout) layoutInflater.inflate(R.layout.command_product_item_new, null);
			ViewHolder holder = new ViewHolder();
            holder.code = (TextView)row.findViewById(R.id.code);
            holder.qtty = (TextView)row.findViewById(R.id.quantity);
            holder.qttyOrdered = (TextView)row.findViewById(R.id.qttyOrdered);
            holder.title = (TextView)row.findViewById(R.id.title);
            holder.type = (TextView)row.findViewById(R.id.type);
            holder.supply = (TextView)row.findViewById(R.id.supply);
            holder.amount = (TextView)row.findViewById(R.id.amount);
            holder.price = (TextView)row.findViewById(R.id.price);
            holder.priceCell = (LinearLayout)row.findViewById(R.id.price_cell);
            holder.qttyCell = (LinearLayout)row.findViewById(R.id.quantity_cell);
            holder.discount = (TextView)row.findViewById(R.id.discount);
            holder.discountCell = (LinearLayout)row.findViewById(R.id.discount_cell);
            holder.discountPartner = (TextView)row.findViewById(R.id.discountPartner);
            holder.soColorCode = (LinearLayout)row.findViewById(R.id.so_color_code);
            holder.aditionalInfo = (LinearLayout) row.findViewById(R.id.aditional_info);
            holder.showDescription = (ImageView) row.findViewById(R.id.item_row_show_description);

			row.setTag(holder);
        }
        else {
			row = convertView;
        }
        ViewHolder holder = (ViewHolder)row.getTag();
		final Item detail = details.get(position);
		// Alternates the background: even positions are white and odd ones use the app background.
		// For example, position 3 gets the app background.
		if (position % 2 == 0) {
			row.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
		}
		else {
			row.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_background));
		}

		holder.title.setText(detail.getName());
		if (detail.hasSpecialOfferApplied()) {
			holder.type.setText(detail.getOfferCode());
			// Old bars are cleared first because a recycled row may still hold the bars of another
			// line.
			holder.soColorCode.removeAllViews();
            fillSpecialOfferColors(detail, holder.soColorCode);
			holder.soColorCode.setVisibility(View.VISIBLE);
		}
		else {
			holder.type.setText("");
			holder.soColorCode.setVisibility(View.INVISIBLE);
        }
        // For code A12 and search code X9 this reads "<code label> A12 (X9)". An empty or null
        // search code drops the parentheses.
        holder.code.setText(mContext.getString(R.string.code) + " " + detail.getCode() + (TextUtils.isEmpty(detail.getSearchCode()) ? "" : " (" + detail.getSearchCode() + ")"));
        String spannableSupply;
        if (0 == 0) {
            // The stock total is formatted with two decimals and shown bold in red. A null UM code
            // prints as an empty string instead of "null".
            spannableSupply = String.format("%s <b><font color='#ff0000'>%s</font></b> %s", mContext.getString(R.string.supply), Utils.TWODFORMAT.format(detail.getStockTotal()), detail.getUMCode() == null ? "" : detail.getUMCode());
        }else
        {
            spannableSupply = String.format("%s <b>%s</b> %s", mContext.getString(R.string.supply), Utils.TWODFORMAT.format(detail.getStockTotal()), detail.getUMCode() == null ? "" : detail.getUMCode());
        }
        holder.supply.setText(Html.fromHtml(spannableSupply), TextView.BufferType.SPANNABLE);
        holder.qttyOrdered.setText(Html.fromHtml(String.format("Comandat: <b>%s</b>", detail.getQttyOrdered())));
        // With amount 100 and VAT 19 this shows "119.00" when showAmountWithVAT is on, and
        // "100.00" otherwise.
        holder.amount.setText(Utils.TWODFORMAT.format(detail.getAmount() + (showAmountWithVAT?detail.getVATAmount():0)));
        // For a fiscal note, showPriceWithVAT is always true, but the inner choice still shows the
        // price without the VAT variant. The VAT variants appear only for other documents when the
        // parameter is on.
        if(discoutApplicationType==0)
            holder.price.setText(Utils.TWODFORMAT.format(showPriceWithVAT?(orderModel.isFiscalNote()?detail.getDiscountedPrice():detail.getDiscountedPriceWithVAT()):detail.getDiscountedPrice()));
        else
            holder.price.setText(Utils.TWODFORMAT.format(showPriceWithVAT?(orderModel.isFiscalNote()?detail.getOrderPrice():detail.getOrderPriceWithVAT()):detail.getOrderPrice()));
        holder.qtty.setText(Utils.TWODFORMAT.format(detail.getQuantity()));
		holder.qtty.setTag(detail);
        // A final copy lets the keyboard callback update this row's amount view.
        holderCopy = holder;
		View.OnClickListener qttyClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (mContext != null && !orderModel.isViewMode()) {
					// v is the quantity cell. The quantity TextView is looked up inside it to read
					// and later replace its text.
					TextView qttyView = (TextView)v.findViewById(R.id.quantity);
					int[] pos = new int[2];
					qttyView.getLocationOnScreen(pos);

					BaseUMNumericDialog qttyPanel;
                    // The stock panel is used only for stock output method 1 on a non-order
                    // document with a stockable item. It gets the order's details so it can take
                    // already used quantities into account. Every other case uses the generic UM
                    // keyboard.
                    if (FastParams.getSTOCK_OUTPUT_METHOD() == 1 && orderModel.isNonOrderDocument() && detail.isStockable()) {
						qttyPanel = new StockPanelDialog();
                        ((StockPanelDialog) qttyPanel).setItem(detail);
                        ((StockPanelDialog) qttyPanel).setVanSales(orderModel.isNonOrderDocument());
                        ((StockPanelDialog) qttyPanel).setConsumedQtties(orderModel.getOrder().getOrderDetails());
                        ((StockPanelDialog) qttyPanel).setOrderObjectId(orderModel.getOrder().getObjectId());
                        ((StockPanelDialog) qttyPanel).setDocumentObjectId(orderModel.getDocumentObjectId());

					}
					else {
						qttyPanel = UMNumericKeyboardDialog.newInstance(detail);
					}
                    qttyPanel.setMultiLivValue(detail.getMultiLiv());

					// Items marked as integer accept only whole quantities.
					if (detail.getIsInteger()) {
						qttyPanel.allowDecimalInput(false);
					}

                    if (Params.getBooleanParam("SFA_OrderUseItemMeasuringUnit", false)) {
						qttyPanel.setUseItemMeasuringUnit();
					}

					// The keyboard opens with the displayed quantity and the unit of measure the
					// user last chose for this line.
					qttyPanel.setDefaultValue(qttyView.getText().toString(), detail.umChosenByUser);

					qttyPanel.setOnEnterClickListener(new UMNumericKeyboardDialog.OnEnterClickListener() {
						
						@Override
						public void OnEnterClick(BaseUMNumericDialog keyboard) {
                            // Input that cannot be parsed, such as an empty string, counts as 0.
                            double inputQtty = 0.0;
                            try {
                                inputQtty = Double.parseDouble(keyboard.getInputStr());
                            } catch (NumberFormatException ignore) {}

							// Converts the entry into base units. For example, 2 in a unit with
							// rate 12 gives 24.
							double nQuantity=inputQtty*keyboard.getSelectedUMCRate();

							// Takes a snapshot before any change so the hook can compare with the
							// old state or restore it. The offer list is cloned separately so the
							// snapshot does not share that ArrayList object. If cloning fails, the
							// hook receives null.
							Item lastProductState = null;
                            try {
                                lastProductState = (Item) detail.clone();
                                if (detail.specialOfferList != null) {
                                    lastProductState.specialOfferList = (ArrayList<OrderDetailXSpecialOfferDetail>) detail.specialOfferList.clone();
                                }
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
							// The row is only updated when the hook accepts the change. The text
							// shows the converted base-unit quantity.
							if (onQttyUpdate(detail, lastProductState, nQuantity, keyboard.getUMChosen(), position)) {
                                qttyView.setText(Utils.TWODFORMAT.format(nQuantity));
                                holderCopy.amount.setText(Utils.TWODFORMAT.format((detail.getAmount())));
								notifyDataSetChanged();
							}
						}

						@Override
						public void OnNextClick() {
	
						}
					});
					// mContext must be a FragmentActivity, otherwise this cast throws.
					qttyPanel.show(((FragmentActivity)mContext).getSupportFragmentManager(), "QttyPanel");
				}
			}
		};
        // Special offer mode wins if a change is allowed. Otherwise view mode, a line showing an
        // offer code, or a refused change leaves the cell without a listener. Only the last branch
        // recolors the texts.
        if (specialOfferMode && isChangeAllowed(detail)) {
			holder.qttyCell.setOnClickListener(qttyClickListener);
		}
        else if (orderModel.isViewMode() || (holder.type.getText().toString().length() >= 1) || !isChangeAllowed(detail)) {
			holder.qttyCell.setOnClickListener(null);
		}
		else {
			holder.qttyCell.setOnClickListener(qttyClickListener);
			holder.qtty.setTextColor(Color.WHITE);
			holder.discount.setTextColor(Color.WHITE);
			// The discount text is set again a few lines below from the line's own discount.
			holder.discount.setText("0.00");
		}
        // The parameter is read on every bind. When it is off, the price cell gets no listener.
        if (Params.getBooleanParam("SFA_CanEditPrice", false)) {
            View.OnClickListener priceClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!orderModel.isViewMode()) {
                        // The price cell's tag holds the price TextView, set when the listener is
                        // attached below.
                        TextView priceView = (TextView) v.getTag();
                        int[] pos = new int[2];
                        priceView.getLocationOnScreen(pos);
                        NumericKeyboardDialog priceInput = new NumericKeyboardDialog(mContext, pos[0], pos[1], 5, mContext.getString(R.string.quantity));
                        // The line's minimum price, formatted with two decimals, is passed to the
                        // keyboard as its minimum.
                        priceInput.setMinValue(Utils.TWODFORMAT.format(detail.getMinPrice()));
                        priceInput.allowDecimalInput(true);
                        priceInput.setDefaultValue(priceView.getText().toString());
                        priceInput.AutoCompleteMin = false;
                        priceInput.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() {

                            @Override
                            public void OnEnterClick(NumericKeyboardDialog keyboard) {
                                double inputPrice = Double.parseDouble(keyboard.getInputStr());
                                Item lastProductState = null;
                                try {
                                    lastProductState = (Item) detail.clone();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }

                                // On acceptance, the price view shows the raw input string, not a
                                // reformatted value.
                                if (onPriceUpdate(detail, lastProductState, inputPrice, position)) {
                                    priceView.setText(keyboard.getInputStr());
                                    holderCopy.amount.setText(Utils.TWODFORMAT.format((detail.getAmount())));
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void OnNextClick() {
                                // Next is passed on to the subclass with this row's position.
                                CommandProductsBaseAdapter.this.onNextClick(position);
                            }
                        });

                        priceInput.show();
                    }
                }
            };
            holder.priceCell.setOnClickListener(priceClickListener);
            holder.priceCell.setTag(holder.price);
        } else {
            holder.priceCell.setOnClickListener(null);
            // The tag is cleared so a recycled row keeps no price view from an earlier bind.
            holder.priceCell.setTag(null);
        }
		
		// A discount of 5 shows as "5.00 %".
		holder.discount.setText(Utils.TWODFORMAT.format(detail.getDiscount()) + " %");
        if (!orderModel.isViewMode() && detail.allowDiscount()) {
			setDiscountClickListener(holder, detail, position);
		}
		else {
			holder.discount.setTextColor(Color.WHITE);
			 holder.discountCell.setOnClickListener(null);
		}
        
		// A valoric offer line with an offer id other than "0" gets a greyed, disabled quantity
		// and discount. The id is compared as a string.
		if (detail.isValoricOffer && !detail.getSpecialOfferId().equals("0")){
			holder.qtty.setTextColor(Color.GRAY);
            holder.discount.setTextColor(Color.GRAY);
			holder.qtty.setEnabled(false);
			holder.discountCell.setEnabled(false);
		}
		else {
			// The else branch re-enables the views because a recycled row may have been disabled
			// for another line.
			holder.qtty.setBackgroundDrawable(null);
			holder.qtty.setEnabled(true);
			holder.discountCell.setEnabled(true);
		}

        // The partner discount shows only when non-zero, so 2.5 shows as "2.50 %". String.format
        // uses the default locale, so the decimal separator may be a comma.
        double discount = detail.getPartnerDiscount();
        if (discount != 0) {
            holder.discountPartner.setVisibility(View.VISIBLE);
			holder.discountPartner.setText(String.format("%.2f %%", discount));
        } else {
            holder.discountPartner.setVisibility(View.GONE);
        }

		// Opens the quantity keyboard once, on the row armed by resetKeyboard, and only while its
		// quantity is zero. Setting isKeyboardShowing to true prevents it from opening again on
		// later binds.
		if (!orderModel.isViewMode() && !specialOfferMode && !isKeyboardShowing && selectedPos == position && Double.parseDouble(holder.qtty.getText().toString()) == 0) {
			holder.qttyCell.performClick();
			isKeyboardShowing = true;
		}
		if (selectNextItem) {
			P.ls(" position is & " + position);
			holder.qtty.performClick();
			selectNextItem = false;
		}

        // The delete icon's tag holds the Item that deleteListener reads when clicked.
        ImageView delete = (ImageView) row.findViewById(R.id.command_item_delete);
        if (!orderModel.isViewMode() && isDeleteAllowed(detail)) {
	        delete.setOnClickListener(deleteListener);
            delete.setTag(detail);
	        delete.setVisibility(View.VISIBLE);
        }
        else {
            delete.setVisibility(View.INVISIBLE);
        }

        // Runs last so that, in special offer mode, quantity-disabled lines lose any listener
        // attached above.
        if (detail.isQttyDisabled() && specialOfferMode) {
        	holder.qttyCell.setOnClickListener(null);
        }

		row.setTag(holder);

        // The additional info icon and its click handler appear only when stock can be reserved
        // from another location.
        if(FastParams.getSALES_ORDER_RESERVE_STOCK_FROM_OTHER_LOCATION()) {
            holder.showDescription.setVisibility(View.VISIBLE);
            holder.aditionalInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAditionalInfo(detail);
                }
            });
        }else {
            holder.showDescription.setVisibility(View.GONE);
        }

		return row;
	}

    /**
     * Lets the subclass attach the discount editor for an editable row.
     */
    protected abstract void setDiscountClickListener(final ViewHolder holder, final Item detail, final int position);

	/**
	 * Arms the automatic quantity keyboard for position. It takes effect the next time getView
	 * binds that row.
	 */
	public void resetKeyboard(int position) {
		isKeyboardShowing = false;
		selectedPos = position;
	}

	public void selectNextItem() {
		selectNextItem = true;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Reports the first row as type 0 and every other row as type 1. Both types inflate the same
	 * layout here.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * Each channel is nextInt(127) + 127, which gives a value from 127 to 253, so the colors stay
	 * light. The first request for an offer stores its color, and later requests return the same
	 * color.
	 */
	private int getColorForSO(Integer specialOfferId) {
        int rgb;
		if (mSpecialOffersColorCode.indexOfKey(specialOfferId) < 0) {
			Random rand = new Random();
            int red = rand.nextInt(MAX_COLOR_VALUE - MIN_COLOR_VALUE + 1) + MIN_COLOR_VALUE;
            int green = rand.nextInt(MAX_COLOR_VALUE - MIN_COLOR_VALUE + 1) + MIN_COLOR_VALUE;
            int blue = rand.nextInt(MAX_COLOR_VALUE - MIN_COLOR_VALUE + 1) + MIN_COLOR_VALUE;

			//only add color if not found.
			rgb = Color.rgb(red, green, blue);
			mSpecialOffersColorCode.put(specialOfferId, rgb);
		} else {
			rgb = mSpecialOffersColorCode.get(specialOfferId);
		}
		return rgb;
	}

    public double roundTwoDecimals(double d) {
        return Utils.roundTwoDecimals(d);
    }

    /**
     * Adds one bar for each offer detail of discount type 0. Each bar has weight 1, so the bars
     * share the strip evenly: two entries give two halves.
     */
    private void fillSpecialOfferColors(Item currentDetail, LinearLayout soColorCode) {
        if (currentDetail.getSpecialOfferList() != null) {
            for (OrderDetailXSpecialOfferDetail disc : currentDetail.getSpecialOfferList()) {
                if (Utils.equals(disc.getDiscountType(), 0)) {
                    View soView = new View(soColorCode.getContext());
                    soView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                    soView.setBackgroundColor(getColorForSO(disc.getSpecialOfferId()));
                    soColorCode.addView(soView);
                }
            }
        }
    }

    private static final int MAX_COLOR_VALUE = 253;
    private static final int MIN_COLOR_VALUE = 127;

	/**
	 * Asks for confirmation before removing the line stored in the icon's tag. Yes calls onDelete
	 * and then redraws; No only closes the dialog.
	 */
	View.OnClickListener deleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mContext == null || orderModel.isViewMode()) {
				return;
			}
			
			final Item product = (Item) v.getTag();

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final Resources res = mContext.getResources();
			builder.setMessage(res.getString(R.string.prompt_remove_item_from_command))
	 		 	   .setNegativeButton(res.getString(R.string.no),
	 		 	   new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(res.getString(R.string.yes),
	 		 	   new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        onDelete(product);
						notifyDataSetChanged();
						dialog.dismiss();
					}});
			AlertDialog popup = builder.create();
			popup.show();
		}
	};

    /**
     * By default it stores the base-unit quantity as both the quantity and the ordered quantity,
     * records the chosen unit, and accepts. An override returning false leaves the row unchanged.
     */
    protected boolean onQttyUpdate(Item detail, Item lastProductState, double quantity, String UMName,
                                   int position) {
        detail.setQuantity(quantity);
        detail.setQttyOrdered(quantity);
        detail.umChosenByUser = UMName;
        return true;
    }

    /**
     * By default it stores the entered price and accepts.
     */
    protected boolean onPriceUpdate(Item detail, Item lastProductState, double price, int position) {
        detail.setPrice(price);
        return true;
    }

    protected abstract void onDelete(Item detail);

    protected abstract void onNextClick(int position);

    /**
     * By default every line may be deleted.
     */
    protected boolean isDeleteAllowed(Item detail) {
        return true;
    }

    /**
     * By default every line may be changed.
     */
    protected boolean isChangeAllowed(Item detail) {
        return true;
    }

    /**
     * mContext must be an AppCompatActivity. The dialog gets the customer's partner address id
     * from the order model.
     */
    public void showAditionalInfo(Item product) {
        DocumentDetailAditionalInfoDialogFragment dialog = new DocumentDetailAditionalInfoDialogFragment();
        dialog.setContext(mContext);
        dialog.setItem(product);
        dialog.setPartnerAddressId(orderModel.getCustomerDetails().getPartnerAddressId());

        FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
        dialog.show(fm, "DocumentDetailAditionalInfo");
    }
}
