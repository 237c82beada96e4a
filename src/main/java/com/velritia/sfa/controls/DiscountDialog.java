/*
 * Shows the discounts that can apply to one product line, lets the user tick or edit them, and
 * writes the chosen ones back into the product's list of attached special-offer details. The
 * constructor fixes the price, the discount cap and the calculation mode, and onCreate builds the
 * views and starts LoadSpecialOffers. That task calls onPreExecute and then onPostExecute, which
 * merges the loaded discounts with those already attached, fills DiscountAdapter and runs
 * computeDiscount for the first time. The adapter's click listeners change selections or values
 * and then call computeDiscount again. The OK button checks the total against the product cap
 * before save and the caller's listener run.
 */
package com.velritia.sfa.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.NumericKeyboardDialog;
import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Discount;
import com.velritia.sfa.db.DiscountEngine;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.tasks.LoadSpecialOffers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class DiscountDialog extends Dialog implements LoadSpecialOffers.UICallback {

    private static final String TAG = "DiscountDialog";

    /**
     * Shared divisor for turning percents into fractions; dividing by 100 always gives a
     * terminating decimal, so the unrounded BigDecimal.divide calls below cannot fail.
     */
    private static final BigDecimal ONEHUNDRED = new BigDecimal(100); 
    private Context mContext; 
    private Item mProduct; 
    private View.OnClickListener mCallback; 
    private Integer mPartnerId;
    private Integer mPartnerAddressId;
    private String mCustomerLocationId;
    private Integer mPaymentTypeId;
    private Integer mDueDays;
    private Date mDocumentDate;
    private boolean mOverflow = false;
    private boolean mAtLimit = false;
    private int mCalcType;
    private TextView mDiscountView;
    private TextView mPriceView;
    private TextView mDiscountedPriceView;
    /**
     * Total discount percent, null until onPostExecute first runs computeDiscount; the OK check
     * and both adapter listeners read it.
     */
    private BigDecimal mDiscount;
    /**
     * Null means the product has no cap, because a negative maxDiscount is treated as unlimited.
     */
    private BigDecimal mMaxDiscount; 
    private BigDecimal mPrice;
    private DiscountAdapter mAdapter;
    private ListView mList;
    private TextView mEmpty;
    private ProgressBar mLoading;

    public DiscountDialog(Context context, Item selectedProduct, Integer partnerId, Integer partnerAddressId, 
            String customerLocationId, int paymentTypeId, int dueDays, Date documentDate, View.OnClickListener callback, boolean isFiscalNote) { 
        super(context);
        mContext = context;
        mProduct = selectedProduct;
        // Values are rounded to two decimals by formatting and parsing back, so comparisons use
        // the same precision as the display.
        mMaxDiscount = selectedProduct.maxDiscount >= 0 ? new BigDecimal(Utils.TWODFORMAT.format(selectedProduct.maxDiscount)) : null;
        mCallback = callback; 
        mPartnerId = partnerId;
        mPartnerAddressId = partnerAddressId;
        mCustomerLocationId = customerLocationId;
        mPaymentTypeId = paymentTypeId;
        mDueDays = dueDays;
        mDocumentDate = documentDate;
        // Fiscal notes take the stored price with VAT, other documents take the computed one; the
        // chosen price is the base for the discounted price shown.
        if (isFiscalNote)
            mPrice = new BigDecimal(Utils.TWODFORMAT.format(mProduct.getPriceWithVAT()));
        else
            mPrice = new BigDecimal(Utils.TWODFORMAT.format(mProduct.getPriceWithVATComputed()));

        mAdapter = new DiscountAdapter(context, selectedProduct.allowEditAutomaticDiscount());

        // Mode 0 sums the selected percents; any other value chains them multiplicatively in
        // computeDiscount. Missing parameter defaults to summing.
        mCalcType = Params.getIntParam("DiscCalcTypeId", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_discount);
        ((TextView)findViewById(R.id.text_title)).setText(mProduct.name);
        mDiscountView = (TextView)findViewById(R.id.text_discount);
        mList = (ListView)findViewById(android.R.id.list);
        mList.setAdapter(mAdapter);
        mEmpty = (TextView)findViewById(android.R.id.empty);
        mLoading = (ProgressBar)findViewById(R.id.progress_loading);
        mPriceView = (TextView)findViewById(R.id.text_price);
        mDiscountedPriceView = (TextView)findViewById(R.id.text_discounted_price);

        ((Button)findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscountDialog.this.dismiss();
            }
        });
        ((Button)findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDiscount is still null if the user confirms before offers finish loading, so
                // the cap check is skipped in that case.
                if (mMaxDiscount != null && mDiscount != null && mDiscount.compareTo(mMaxDiscount) > 0) {
                    Toast.makeText(mContext, "Acest articol are setat un discount maximal de "+Utils.TWODDISPLAYFORMAT.format(mMaxDiscount),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Save runs before the caller's listener so the listener sees the updated
                    // special-offer list on the product.
                    save();
                    if (mCallback != null) {
                        mCallback.onClick(v);
                    }
                    DiscountDialog.this.dismiss();
                }
            }
        });
        mPriceView.setText(Utils.TWODDISPLAYFORMAT.format(mPrice));
        // Until offers load no discount is applied, so the discounted price starts equal to the
        // base price.
        mDiscountedPriceView.setText(Utils.TWODDISPLAYFORMAT.format(mPrice));
        // Passes this dialog as the UI callback; the task drives onPreExecute and onPostExecute
        // below.
        new LoadSpecialOffers(mProduct, mPartnerId, mPartnerAddressId, mCustomerLocationId, mPaymentTypeId, mDueDays, mDocumentDate, false, this).execute();
    }

    /**
     * Recomputes the total from every selected adapter entry and refreshes the two result views.
     * Example for 10% and 5%: mode 0 gives 15; mode 1 gives 100 × 0.90 × 0.95 = 85.5, then 100 −
     * 85.5 = 14.5.
     */
    private boolean computeDiscount() {
        boolean res = false;
        if (mCalcType == 0) {
            mDiscount = new BigDecimal(0);
        } else { // la mod 1 incepe de la 100% si scade dupa fiecare discount
            mDiscount = new BigDecimal(100);
        }
        for (Discount d : mAdapter.availableDiscounts) {
            if (d.isSelected()) {
                if (mCalcType == 0)
                    mDiscount = mDiscount.add(new BigDecimal(Utils.TWODFORMAT.format(d.getValue())));
                else
                    mDiscount = mDiscount.multiply((BigDecimal.ONE.subtract(new BigDecimal(Utils.TWODFORMAT.format(d.getValue())).divide(ONEHUNDRED))));
            }
        }
        // Only mode 1 converts the remaining share back to a discount; other non-zero modes keep
        // the product of the factors as computed.
        if (mCalcType == 1) {
            mDiscount = ONEHUNDRED.subtract(mDiscount);
        }
        // Clamped so the discounted price cannot go negative; summed percents such as 70 + 40
        // become 100.
        if (mDiscount.compareTo(ONEHUNDRED) > 0) {
            mDiscount = new BigDecimal(100);
        }

        mDiscountView.setText(Utils.TWODFORMAT.format(mDiscount));

        // Price × (100 − discount) / 100, e.g. 200 with 14.5% gives 171.00.
        mDiscountedPriceView.setText(Utils.TWODDISPLAYFORMAT.format(mPrice.multiply(((ONEHUNDRED.subtract(mDiscount)).divide(ONEHUNDRED)))));
        return res;
    }

    /**
     * Syncs every adapter entry with the product's attached details, matched by discount item id:
     * matched entries are updated or detached, unmatched selected discounts are attached, and
     * group defaults are stored for later loads.
     */
    public void save() {
        OrderDetailXSpecialOfferDetail discount;

        for (Discount d : mAdapter.availableDiscounts) {
            Log.i(TAG, "special offer "+d.getDiscountId()+" selected");
            OrderDetailXSpecialOfferDetail foundSO = null;
            for (OrderDetailXSpecialOfferDetail x : mProduct.getSpecialOfferList()) {
                if (Utils.equals(x.getDiscountItemId(), d.getDiscountItemId())) {
                    foundSO = x;
                    break;
                }
            }
            if (foundSO != null) {
                // am modificat o oferta deja atasata
                if (Utils.equals(d.getDiscountType(),2)) {
                    if (d.isSelected() && d.getValue() > 0) {
                        foundSO.setDiscountPercent(d.getValue());
                    } else {
                        // Removal happens after the inner loop has broken out, so the list is not
                        // changed while being iterated.
                        mProduct.getSpecialOfferList().remove(foundSO);
                    }
                }
                Log.i(TAG, "modified attached special offer "+foundSO.getSpecialOfferId());
            } else if (d.isSelected() && d.getValue() > 0 && Utils.equals(d.getSpecialOfferTypeId(),DiscountEngine.SpecialOffer_Type_Discount)) {
                // adaugam discount nou
                discount = new OrderDetailXSpecialOfferDetail();
                discount.setDiscountItemId(d.getDiscountItemId());
                discount.setSpecialOfferId(d.getDiscountId());
                discount.setDiscountPercent(d.getValue());
                discount.setDiscountType(DiscountEngine.DiscountType_DiscountSpecialOffer_Or_OldDiscount); // discount pe item
                // The product can refuse the discount when its exclusion rules clash with
                // discounts already applied; the user is then told it was not applied.
                if (!mProduct.addDiscount(discount)) {
                    Utils.showMessage(getContext(), "Discountul '"+d.getDiscountName()
                            +"' nu a putut fi aplicat deoarece are reguli de excludere cu discounturile aplicate deja!");
                }
                Log.i(TAG, "added special offer "+d.getDiscountId());
            }
            // Stores the value and selection for the entry's group condition through a static call
            // on LoadSpecialOffers, whatever its selection state.
            if (d.getSODGroupConditionId() != null && d.getSODGroupConditionId() != null) {
                LoadSpecialOffers.setDefaultGroupDiscount(d.getSODGroupConditionId(), d.getValue(), d.isSelected());
            }
        }
    }

    /*********************************************************************************
     * Callback pentru task-ul care a incarcat ofertele speciale.
     *********************************************************************************/

    @Override
    public void onPreExecute() {
        // Hides both the list and the empty text while loading so only the progress bar shows.
        mList.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute(ArrayList<Discount> result) {
        boolean found;
        // Attached details are merged only when the task returned something; an empty result shows
        // the empty view even if the product has offers attached.
        if (result.size() > 0) { // daca nu sunt discounturi active in momentul asta nu exista oferte de afisat
            for (OrderDetailXSpecialOfferDetail x : mProduct.getSpecialOfferList()) {
                found = false;
                for (Discount d : result) {
                    // Loaded discounts are matched to attached details by discount id against
                    // special offer id, and take over the percent stored on the product.
                    if (Utils.equals(d.getDiscountId(), x.getSpecialOfferId())) {
                        d.setValue(x.getDiscountPercent());
                        d.setSelected(true);
                        found = true;
                        break;
                    }
                }
                // An attached special offer that no longer loads is rebuilt as a read-only,
                // selected entry so it still counts in the total.
                if (!found && x.getDiscountType() == DiscountEngine.DiscountType_SpecialOffer) { // o oferta speciala inchisa
                        Discount offer = new Discount();
                        offer.setDiscountId(x.getSpecialOfferId());
                        offer.setDiscountCode("Oferta speciala");
                        offer.setDiscountName(DatabaseManager.getSpecialOfferName(x.getSpecialOfferId()));
                        offer.setEditable(false);
                        offer.setApplyModeId(x.getApplyModeId());
                        offer.setApplyToDetail(false);
                        offer.setComputingModeId(DiscountEngine.ComputingMode_Discount);
                        offer.setValue(x.getDiscountPercent());
                        offer.setDiscountType(x.getDiscountType());
                        offer.setDiscountItemId(x.getDiscountItemId());

                        offer.setSelected(true);
                        // Inserted at position 0 so such offers appear at the top of the list.
                        result.add(0, offer);
                }
            }
        }
        mAdapter.availableDiscounts = result;
        mAdapter.notifyDataSetChanged();
        if (result.size() > 0) {
            mList.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        } else {
            mList.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        }
        mLoading.setVisibility(View.GONE);
        // First call that sets mDiscount, enabling the OK check and the adapter listeners.
        computeDiscount();
    }

    /*********************************************************************************
     * Adaptorul listei de oferte speciale.
     *********************************************************************************/

    public class DiscountAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Lets the user toggle automatic discounts that are not special offers; set from the
         * product.
         */
        private boolean mAllowEditAutomatic = false;

        public ArrayList<Discount> availableDiscounts = new ArrayList<Discount>();

        public DiscountAdapter(Context context, boolean AllowEditAutomatic) {
            mInflater = LayoutInflater.from(context);
            mAllowEditAutomatic = AllowEditAutomatic;
        }

        public int getCount() {
            return availableDiscounts.size();
        }

        public Object getItem(int position) {
            return availableDiscounts.get(position);
        }

        public long getItemId(int position) {
            return availableDiscounts.get(position).getDiscountId();
        }

        View.OnClickListener editDiscountClick = new View.OnClickListener() {
            public void onClick(View v) {
                final Discount discount = (Discount)v.getTag();
                // Editing is only offered while the total is below 100, because a full discount
                // leaves nothing to adjust.
                if (mDiscount.compareTo(ONEHUNDRED) < 0) {
                    NumericKeyboardDialog dialog = new NumericKeyboardDialog(mContext, "");
                    dialog.setMaxValue(Utils.TWODFORMAT.format(discount.getMaxValue()));
                    dialog.setMinValue(Utils.TWODFORMAT.format(discount.getMinValue()));
                    dialog.setDefaultValue(Utils.TWODFORMAT.format(discount.getValue()));
                    dialog.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() {

                        public void OnNextClick(){ }

                        public void OnEnterClick(NumericKeyboardDialog keyboard) {
                            // The keyboard's input is parsed as a double; the dialog is given the
                            // entry's min and max as limits and its current value as default.
                            discount.setValue(Double.parseDouble(keyboard.getInputStr()));
                            // Entering a value also selects the entry so it counts in the total at
                            // once.
                            discount.setSelected(true);
                            computeDiscount();
                            DiscountAdapter.this.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            }
        };

        View.OnClickListener discountSelectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Discount discount = (Discount)v.getTag();
                // At a 100% total a click can only clear the entry, so no further discount can be
                // added.
                if (mDiscount.compareTo(ONEHUNDRED) == 0) {
                    discount.setSelected(false);
                } else {
                    discount.setSelected(!discount.isSelected());
                }
                // Total is recomputed before the checkbox is set, so the box and the new total
                // agree.
                computeDiscount();
                ((CompoundButton)v).setChecked(discount.isSelected());
                DiscountAdapter.this.notifyDataSetChanged();
            }
        };

        /**
         * Because rows are recycled, every listener, tag, visibility and colour is set on each
         * call, including the null and hidden cases.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (availableDiscounts.size() == 0)
                return null;

            final Discount discount = (Discount)getItem(position);

            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_discount_item, parent, false);

                holder = new ViewHolder();
                holder.chkSelected = (CheckBox)convertView.findViewById(R.id.chk_selected);
                holder.code = (TextView)convertView.findViewById(R.id.text_code);
                holder.name = (TextView)convertView.findViewById(R.id.text_name);
                holder.minValue = (TextView)convertView.findViewById(R.id.text_min_value);
                holder.maxValue = (TextView)convertView.findViewById(R.id.text_max_value);
                holder.value = (TextView)convertView.findViewById(R.id.text_value);
                holder.editDiscount = (LinearLayout)convertView.findViewById(R.id.layout_edit_discount);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Optional discounts are always toggleable; automatic ones only when the product
            // allows editing them and they are not special offers.
            boolean isEnabled = discount.isOptional() || ((mAllowEditAutomatic) && discount.getDiscountType() != DiscountEngine.DiscountType_SpecialOffer);
            holder.chkSelected.setChecked(discount.isSelected());
            holder.chkSelected.setEnabled(isEnabled);
            holder.chkSelected.setTag(discount);
            if (isEnabled) {
                holder.chkSelected.setOnClickListener(discountSelectionListener);
            } else {
                holder.chkSelected.setOnClickListener(null);
            }
            if (discount.getDiscountCode().length() > 0) {
                holder.code.setText(discount.getDiscountCode());
                holder.code.setVisibility(View.VISIBLE);
            } else {
                holder.code.setVisibility(View.GONE);
            }
            holder.name.setText(discount.getDiscountName());

            // daca oferta nu mai e valida o afisam ca si cand ar fi inchisa
            if (discount.getIsValidSpecialOffer()) {
                holder.code.setTextColor(Color.BLACK);
                holder.name.setTextColor(Color.BLACK);
            } else {
                holder.code.setText(holder.code.getText()+" (OFERTA INCHISA)");
                holder.code.setTextColor(Color.RED);
                holder.name.setTextColor(Color.RED);
            }
            holder.value.setText(Utils.TWODFORMAT.format(discount.getValue()));
            if (discount.isEditable()) {
                holder.minValue.setVisibility(View.VISIBLE);
                holder.maxValue.setVisibility(View.VISIBLE);
                holder.minValue.setText("min "+Utils.TWODFORMAT.format(discount.getMinValue())+" %");
                holder.maxValue.setText("max "+Utils.TWODFORMAT.format(discount.getMaxValue())+" %");
                holder.editDiscount.setOnClickListener(editDiscountClick);
                holder.editDiscount.setTag(discount);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same width for non-editable
                // entries.
                holder.minValue.setVisibility(View.INVISIBLE);
                holder.maxValue.setVisibility(View.INVISIBLE);
                holder.editDiscount.setOnClickListener(null);
                holder.editDiscount.setTag(null);
            }
            return convertView;
        }    

        /**
         * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            CheckBox chkSelected;
            TextView code;
            TextView name;
            TextView minValue;
            TextView maxValue;
            TextView value;
            LinearLayout editDiscount;
        }
    }
}
