/*
 * Backs a product list with a database cursor and keeps the query in step with the order model and
 * the filter controls. Each filter setter changes adapter state and starts a new query through the
 * framework Filter only when the current state differs from the snapshot taken by the last query;
 * runQueryOnBackgroundThread records a new FilterCriteria snapshot and builds the SQL constraint
 * from search text, category, unit of measure and blocked-division filters. swapCursor points the
 * single shared ItemCursorWrapper at the new cursor, so bindView reads every row through it.
 * getFilter disables the stock checkbox and item-type spinner and shows the loading view, and
 * swapCursor reverses this once results arrive.
 */
package com.velritia.sfa.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.BaseItem;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.ItemCursorHelper;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.models.order.OrderPresenter;
import com.velritia.sfa.popup.ItemHistoryDialog;
import com.velritia.sfa.popup.ProductDescriptionDialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * The host returned by the presenter's getContext() must be an Activity for filtering and cursor
 * swaps, and an AppCompatActivity for the description dialog, because both paths cast it.
 */
public class BaseProductsCursorAdapter extends CursorAdapter implements Filterable {
    private CheckBox mCbInStock;
    private Spinner mSearchItemTypesSpinner;
    private View mLoadingDataView;
    private String mCategoryFilter;
    private String mUMFilter;
    private String mSearchFilter;

    /**
     * Snapshot of every input that shapes the items query, taken when the query runs. Field
     * initializers read the adapter and model at construction time, so creating an instance
     * captures the state of that moment.
     */
    class FilterCriteria {
        public String constraints = getBaseProductsConstraint();
        public boolean stockFilters = mContext.getModel().isOnlyWithStock();
        public boolean order = !mContext.getModel().isNonOrderDocument();
        public Integer partnerId = mContext.getModel().getCustomerDetails().getPartnerId();
        public Integer partnerAddressId = mContext.getModel().getCustomerDetails().getPartnerAddressId();
        public Integer destinationPartnerId = getModelDestinationPartnerId();
        public Integer destinationAddressId = getModelDestinationAddressId();
        /**
         * Cloned so that later changes made to the adapter's Date object cannot alter the
         * snapshot; the adapter's priceDate must be non-null here, which the constructor ensures.
         */
        public Date priceDate = (Date) BaseProductsCursorAdapter.this.priceDate.clone();
        public int itemGroupId = mContext.getModel().getItemGroupId();
        public String editOrderId = mContext.getEditOrderId();
        public boolean usePriceWithVAT = mContext.getModel().isFiscalNote();
        public boolean useSalesRankSortOrder = BaseProductsCursorAdapter.this.useSalesRankSortOrder;
        public boolean isInternalDeliveryNote = mContext.getModel().isInternalDeliveryNote();

        /**
         * Null whenever the presenter does not use a destination address, so the comparison in
         * isValid treats null and null as unchanged.
         */
        private Integer getModelDestinationAddressId() {
            return mContext.isDestinationAddressIdUsed() ? mContext.getModel().getInternalDeliveryNote().getDestinationAddressId() : null;
        }

        private Integer getModelDestinationPartnerId() {
            return mContext.isDestinationAddressIdUsed() ? mContext.getModel().getInternalDeliveryNote().getDestinationPartnerId() : null;
        }

        /**
         * True while the current state still matches the snapshot, meaning a new query would
         * return the same rows. The price date counts as unchanged within the same calendar day,
         * so moving it from morning to evening of one day does not trigger a requery.
         */
        public boolean isValid() {
            return TextUtils.equals(this.constraints, getBaseProductsConstraint())
                    && this.stockFilters == mContext.getModel().isOnlyWithStock()
                    && this.order == !mContext.getModel().isNonOrderDocument()
                    && Utils.equals(this.partnerId, mContext.getModel().getCustomerDetails().getPartnerId())
                    && Utils.equals(this.partnerAddressId, mContext.getModel().getCustomerDetails().getPartnerAddressId())
                    && Utils.equals(this.destinationPartnerId, getModelDestinationPartnerId())
                    && Utils.equals(this.destinationAddressId, getModelDestinationAddressId())
                    && Utils.isSameDay(this.priceDate, BaseProductsCursorAdapter.this.priceDate)
                    && this.itemGroupId == mContext.getModel().getItemGroupId()
                    && TextUtils.equals(this.editOrderId, mContext.getEditOrderId())
                    && this.usePriceWithVAT == mContext.getModel().isFiscalNote()
                    && this.useSalesRankSortOrder == BaseProductsCursorAdapter.this.useSalesRankSortOrder
                    && this.isInternalDeliveryNote == mContext.getModel().isInternalDeliveryNote();
        }
    }

    /**
     * Interface to monitor the products showed in the UI
     */
    public interface ItemsListener {
        /**
         * Defined for callers that watch the displayed products; nothing in this adapter calls it.
         */
        void changed();
    }

    /**
     * Called from swapCursor when the model reports that its price list has not yet been
     * refreshed, so observers can update displayed prices.
     */
    public interface PriceRefreshListener {
        void changed();
    }


    /**
     * Helper wrapper to access items data
     */
    public static class ItemCursorWrapper extends BaseItem {

        /**
         * Shared by every row: bindView relies on the adapter having moved this same cursor to the
         * row's position before binding.
         */
        private Cursor cursor;
        private ItemCursorHelper helper;

        /**
         * @return The item ID
         */
        @Override
        public int getId() {
            return cursor.getInt(helper.itemIdIndex);
        }

        /**
         * @return The item CODE
         */
        @Override
        public String getCode() {
            return cursor.getString(helper.itemCodeIndex);
        }

        /**
         * @return The item NAME
         */
        @Override
        public String getName() {
            return cursor.getString(helper.itemNameIndex);
        }


        /**
         * @return The unit of measure
         */
        @Override
        public int getUmId() {
            return cursor.getInt(helper.uMIdIndex);
        }

        /**
         * @return The unit of measure code
         */
        @Override
        public String getUMCode() {
            return cursor.getString(helper.uMCodeIndex);
        }

        /**
         * @return The search code
         */
        @Override
        public String getSearchCode() {
            return cursor.getString(helper.searchCodeIndex);
        }

        @Override
        public String getFrontItemCategoryName() {
            // An index of -1 means the current query did not return that column, so null is
            // returned instead of reading an invalid index.
            return helper.frontItemCategoryNameIndex != -1 ? cursor.getString(helper.frontItemCategoryNameIndex) : null;
        }

        @Override
        public String getSearchItemTypeText() {
            return cursor.getString(helper.searchItemTypeTextIndex);
        }

        /**
         * The item's stock total
         *
         * @return The stock total
         */
        @Override
        public double getStockTotal() {
            // Prefers the initial-stock column when the query supplied it, otherwise falls back to
            // the plain stock column.
            return helper.initialStockIndex != -1 ? cursor.getDouble(helper.initialStockIndex) : cursor.getDouble(helper.stockIndex);
        }

        @Override
        public double getDeltaStock() {
            return cursor.getDouble(helper.deltaStockIndex);
        }

        @Override
        public double getLocalStock() {
            return cursor.getDouble(helper.localStockIndex);
        }

        @Override
        public double getPrice() {
            return cursor.getDouble(helper.listPriceIndex);
        }

        @Override
        public double getPriceWithVAT() {
            return cursor.getDouble(helper.listPriceWithVATIndex);
        }

        /**
         * @return Whether the item is in special offer or not
         */
        @Override
        public boolean isInSpecialOffer() {
            // Fixed at false, so the special-offer marker in bindView is always hidden for rows
            // read through this wrapper.
            return false;
        }

        /**
         * @return The alternate catalog code
         */
        @Override
        public String getAlternateCatalogCode() {
            // Returns an empty string rather than null when the column is absent, which makes
            // bindView fall back to the item code for the description tag.
            return helper.alternateCatalogCodeIndex != -1 ? cursor.getString(helper.alternateCatalogCodeIndex) : "";
        }

        /**
         * The wrapper reads columns on demand from the live cursor, so there is nothing to load,
         * no table name and no primary-key clause.
         */
        @Override
        public void loadFromCursor(TCursor c) {
        }

        @Override
        public String getTableName() {
            return null;
        }

        @Override
        public String getPkWhere() {
            return null;
        }

        /**
         * Set the cursor to render
         *
         * @param cursor The cursor
         */
        public void setCursor(Cursor cursor) {
            // Column indexes are resolved anew for each cursor because different queries may
            // return different column sets; clearing the helper on null keeps it from pointing at
            // a closed cursor's layout.
            this.cursor = cursor;
            if (cursor != null) {
                this.helper = ItemCursorHelper.get(cursor);
            } else {
                this.helper = null;
            }
        }
    }

    /**
     * Row holder type
     */
    static class ViewHolder {
        /**
         * Views looked up once in newView and stored on the row under R.id.view_holder, so
         * bindView avoids repeated findViewById calls on recycled rows.
         */
        TextView title;
        TextView searchItemTypeText;
        TextView code;
        TextView supply;
        TextView supplyLabel;
        TextView delta;
        TextView deltaLabel;
        TextView supplyTotal;
        TextView supplyTotalLabel;
        TextView price;
        TextView priceWithVat;
        ImageView showDescription;
        TextView frontItemCategoryName;
        TextView frontItemCategoryLabel;
        TextView antButton;
        View item_in_so;
        View item_added;
        RelativeLayout itemDescription;
    }

    boolean getItemsForBaseProducts=false;
    private LayoutInflater mInflater;
    OrderPresenter mContext;
    private boolean mApplyFilters = true;

    String currency;

    private ItemCursorWrapper product;
    private String filterByBlockedDivision="";

    /*
        Implement functia pentru refresh TextView Price
     */
    public BaseProductsCursorAdapter.PriceRefreshListener priceListener;

    int numberOfRows;
    /**
     * Starts with no cursor and flags 0, so no automatic requery or content observer is
     * registered; data arrives only through the filter path.
     */
    public BaseProductsCursorAdapter(OrderPresenter context,PriceRefreshListener priceListener) {
        super(context.getContext(), null, 0);

        // The literal is the value of Context.LAYOUT_INFLATER_SERVICE.
        mInflater = (LayoutInflater) context.getContext().getSystemService("layout_inflater");
        mContext = context;
        this.priceListener=priceListener;

        Calendar c = Calendar.getInstance();
        // Defaults the price date to now so that FilterCriteria can always clone it.
        priceDate = c.getTime();

        // Created once and retargeted at each new cursor in swapCursor.
        product = new ItemCursorWrapper();
        currency = mContext.getContext().getString(R.string.currency);
    }

    public void setInStockCheckBox(CheckBox cbInStock){
        mCbInStock = cbInStock;
    }

    public void setSearchItemTypesSpinner(Spinner searchItemTypesSpinner){
        mSearchItemTypesSpinner = searchItemTypesSpinner;
    }

    /**
     * Setseaza referinta pt. UI element ce indica faptul ca procesarea datelor este in desfasurare
     * @param v
     */
    public void setLoadingDataView(View v) {
        mLoadingDataView = v;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mInflater.inflate(R.layout.product_item, viewGroup, false);

        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.code = (TextView) view.findViewById(R.id.code);
        holder.supply = (TextView) view.findViewById(R.id.item_row_stock);
        holder.supplyLabel = (TextView) view.findViewById(R.id.item_row_label_stock);
        holder.delta = (TextView) view.findViewById(R.id.item_row_orders_stock);
        holder.deltaLabel = (TextView) view.findViewById(R.id.item_row_label_orders_stock);
        holder.supplyTotal = (TextView) view.findViewById(R.id.item_row_total_stock);
        holder.supplyTotalLabel = (TextView) view.findViewById(R.id.item_row_label_total_stock);
        holder.price = (TextView) view.findViewById(R.id.item_row_price);
        holder.priceWithVat = (TextView) view.findViewById(R.id.item_row_pricewithvat);

        holder.item_in_so = view.findViewById(R.id.item_in_so);
        holder.item_added = view.findViewById(R.id.item_added);

        holder.showDescription = (ImageView) view.findViewById(R.id.item_row_show_description);
        // Listeners are shared fields; the row-specific data they need travels in the view tags
        // set in bindView.
        holder.showDescription.setOnClickListener(showDescriptionClickListerner);
        holder.antButton = (TextView) view.findViewById(R.id.item_row_before);
        holder.antButton.setOnClickListener(antButtonListener);

        holder.itemDescription = (RelativeLayout) view.findViewById(R.id.item_row_text_container);
        holder.frontItemCategoryLabel = (TextView) view.findViewById(R.id.front_item_category_label);
        holder.frontItemCategoryName = (TextView) view.findViewById(R.id.front_item_category);
        holder.searchItemTypeText = (TextView) view.findViewById(R.id.item_row_search_item_type_text);

        // Stored under an id key so the default view tag stays free for other uses.
        view.setTag(R.id.view_holder, holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Reads row data from the shared wrapper, not from the cursor parameter; both point at the
        // same cursor, already positioned on this row.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.view_holder);
        // A row is highlighted only when both the item id and the unit-of-measure id match the
        // selected item, so the same item in another unit is not highlighted.
        if (mContext.getUISelectedItem() != null && Utils.equals(mContext.getUISelectedItem().getId(),product.getId())
                && Utils.equals(mContext.getUISelectedItem().getUmId(), product.getUmId())
                ) {
            holder.itemDescription.setBackgroundColor(ContextCompat.getColor(context,R.color.green_itemselected));
        } else {
            holder.itemDescription.setBackgroundColor(Color.TRANSPARENT);
        }

        String productName = product.getName();
        holder.title.setText(productName);

        // For code "A12 " with search code "X9" this shows "A12 (X9)"; an empty search code shows
        // only the trimmed code.
        holder.code.setText(product.getCode().trim() + (TextUtils.isEmpty(product.getSearchCode()) ? "" :  " (" + product.getSearchCode() + ")"));
        holder.frontItemCategoryName.setText(product.getFrontItemCategoryName() == null ? "" : product.getFrontItemCategoryName());
        // The label is hidden when the name is null or empty, so an empty category shows no
        // dangling label.
        if (TextUtils.isEmpty(product.getFrontItemCategoryName())){
            holder.frontItemCategoryLabel.setVisibility(View.GONE);
        } else{
            holder.frontItemCategoryLabel.setVisibility(View.VISIBLE);
        }

        String searchItemTypeText = product.getSearchItemTypeText();
        if (searchItemTypeText != null && searchItemTypeText.length() > 0) {
            holder.searchItemTypeText.setText(Html.fromHtml(searchItemTypeText));
            holder.searchItemTypeText.setVisibility(View.VISIBLE);
        } else{
            holder.searchItemTypeText.setVisibility(View.GONE);
        }

        double availableStock;
        // Offline orders and non-order documents use the plain stock value; only online orders use
        // the online-order stock figure.
        if (!mContext.getModel().getOrder().isOnline() || mContext.getModel().isNonOrderDocument())
            availableStock= product.getStock();
        else
            availableStock= product.getStockForOnlineOrder();
        holder.supply.setText(Utils.TWODFORMAT.format(availableStock));
        holder.supplyTotal.setText(String.format("%s (%s)",Utils.TWODFORMAT.format(product.getStockTotal()),product.getUMCode()));
        // Non-order documents relabel the delta column with the invoice title.
        if (mContext.getModel().isNonOrderDocument())
            holder.deltaLabel.setText(R.string.invoice_title);

        // The delta column is the sum of the delta and local stock; for example, delta 3 and local
        // 2 show 5 in two-decimal format.
        holder.delta.setText(Utils.TWODFORMAT.format(product.getDeltaStock() + product.getLocalStock()));

        // Zero or negative available stock turns all three stock figures red; the else branch
        // resets them to black because row views are recycled.
        if(availableStock<=0){
            holder.supply.setTextColor(Color.RED);
            holder.supplyTotal.setTextColor(Color.RED);
            holder.delta.setTextColor(Color.RED);
        }else{
            holder.supply.setTextColor(Color.BLACK);
            holder.supplyTotal.setTextColor(Color.BLACK);
            holder.delta.setTextColor(Color.BLACK);
        }


        holder.price.setText(Utils.TWODDISPLAYFORMAT.format(product.getPrice()));
        holder.priceWithVat.setText(Utils.TWODDISPLAYFORMAT.format(product.getPriceWithVAT()));

        holder.item_in_so.setVisibility(product.isInSpecialOffer()? View.VISIBLE : View.GONE);
        // The description button's default tag holds the alternate catalog code, or the item code
        // when that is empty; the click listener trims it and passes it to the dialog.
        holder.showDescription.setTag(TextUtils.isEmpty(product.getAlternateCatalogCode()) ? product.getCode() : product.getAlternateCatalogCode());
        holder.showDescription.setTag(R.id.product_id, product.getId());
        holder.antButton.setTag(R.id.product_id, product.getId());
        holder.antButton.setTag(R.id.product_measuring_unit_id, product.getUmId());
        // Stores the cursor position so other code can map a row view back to its cursor row.
        view.setTag(R.id.productKey, cursor.getPosition());
        
        // A global setting; when it equals 1, all stock figures and labels are hidden on every
        // bound row.
        if (FastParams.getHIDE_STOCK_INFO() == 1) {
            holder.supply.setVisibility(View.GONE);
            holder.supplyLabel.setVisibility(View.GONE);
            holder.supplyTotal.setVisibility(View.GONE);
            holder.supplyTotalLabel.setVisibility(View.GONE);
            holder.delta.setVisibility(View.GONE);
            holder.deltaLabel.setVisibility(View.GONE);
        }
    }


    final View.OnClickListener showDescriptionClickListerner = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Both values come from the tags set in bindView; the integer cast expects the
            // product_id tag to be present.
            ShowReleaseNote(String.valueOf(view.getTag()).trim(),(int)view.getTag(R.id.product_id));
        }
    };
    public void ShowReleaseNote(String index, int productId) {
        ProductDescriptionDialogFragment dialog = ProductDescriptionDialogFragment.newInstance(mContext.getContext(), index, productId);
        // Requires the presenter's context to be an AppCompatActivity to obtain the support
        // fragment manager.
        FragmentManager fm = ((AppCompatActivity)mContext.getContext()).getSupportFragmentManager();
        dialog.show(fm, "ProductDescription");
    }

    final View.OnClickListener antButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Opens the item history for the tagged item and unit at the order's location.
            new ItemHistoryDialog(mContext.getContext(), (int)view.getTag(R.id.product_id),  (int)view.getTag(R.id.product_measuring_unit_id), mContext.getModel().getOrder().getLocationId()).show();
        }
    };

    /**
     * Every filter request passes through here, so the controls are disabled and the loading view
     * shown before the background query starts; swapCursor re-enables them. The UI work is posted
     * with runOnUiThread because this may be called off the main thread.
     */
    @Override
    public Filter getFilter() {
        ((Activity) mContext.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCbInStock != null)
                    mCbInStock.setEnabled(false);
                if (mSearchItemTypesSpinner != null)
                    mSearchItemTypesSpinner.setEnabled(false);
                if (mLoadingDataView != null)
                    mLoadingDataView.setVisibility(View.VISIBLE);
            }
        });

        // The framework filter runs runQueryOnBackgroundThread and then hands the result to
        // swapCursor on the main thread.
        return super.getFilter();
    }

    public void setBlockedDivisionFilter(String filterByBlockedDivision) {
        // Always requeries on a change, without consulting canFilter, since the blocked-division
        // clause is also part of the snapshot's constraint.
        if (TextUtils.isEmpty(this.filterByBlockedDivision) != TextUtils.isEmpty(filterByBlockedDivision)
                || !TextUtils.equals(this.filterByBlockedDivision, filterByBlockedDivision)) {
            this.filterByBlockedDivision = filterByBlockedDivision;
            getFilter().filter("");
        }
    }

    public String getBlockedDivisionFilter() {
        return filterByBlockedDivision;
    }


    /**
     * Sets the category filter
     *
     * @param filter The category to filter for
     */
    public void setCategoryFilter(String filter) {
        mCategoryFilter = filter;
        // Requery only when the resulting state differs from the last query's snapshot; setting
        // the same category twice runs one query.
        if (canFilter())
            getFilter().filter("");
    }


    boolean useSalesRankSortOrder=false;

    public void setUseSalesRankSortOrder(boolean useSalesRankSortOrder, boolean filterData) {
        this.useSalesRankSortOrder = useSalesRankSortOrder;
        // Lets callers change the sort preference without querying at once, for instance before
        // other filter changes that will query anyway.
        if (filterData && canFilter())
            getFilter().filter("");
    }

    /**
     * Sets the unit of measure filter
     *
     * @param filter The unit of measure to filter for
     */
    public void setUMFilter(String filter) {
        mUMFilter = filter;
        if (canFilter())
            getFilter().filter("");
    }

    private int searchTypeId = 1;
    private Integer searchParam = null;

    /**
     * Sets the search type and its parameter; clears the current search text when they change
     *
     * @param searchTypeId The search type
     * @param searchParam The property id used by the property search
     */
    public void setSearchTypeId(int searchTypeId, Integer searchParam) {
        // Changing the search type or its parameter clears the search text, so text typed for one
        // type is not applied to another.
        if (!Utils.equals(this.searchTypeId, searchTypeId)
                || !Utils.equals(this.searchParam, searchParam)) {
            this.searchTypeId = searchTypeId;
            this.searchParam = searchParam;
            mSearchFilter = null;
            if (canFilter())
                getFilter().filter("");
        }
    }

    /**
     * Sets the filter for searching in products
     *
     * @param filter The filter
     */
    public void setSearchFilter(String filter) {
        // Runs a query only on an actual change of text; null and an empty string compare as
        // different here.
        if (TextUtils.isEmpty(mSearchFilter) != TextUtils.isEmpty(filter)
                || !TextUtils.equals(mSearchFilter, filter)) {
            mSearchFilter = filter;
            if (canFilter())
                getFilter().filter("");
        }
    }

    /**
     * Requeries only if something changed since the last query; otherwise the current cursor
     * stays.
     */
    public void doFilter() {
        if (canFilter())
            getFilter().filter("");
    }

    /**
     * Running a query will also apply the current filters on data
     *
     * @param applyFilters
     */
    public void applyFilters(boolean applyFilters) {
        // When false, getBaseProductsConstraint leaves out the category and unit-of-measure
        // clauses but keeps the search and blocked-division clauses.
        mApplyFilters = applyFilters;
        if (canFilter())
            getFilter().filter("");
    }

    /**
     * Written on the background thread when a query starts and read by canFilter on the caller's
     * thread.
     */
    private FilterCriteria previousFilterCriteria = null;

    /**
     *
     * @return True if query should be done now
     */
    private boolean canFilter() {
        // The first call always queries because no snapshot exists yet.
        return previousFilterCriteria == null || !previousFilterCriteria.isValid();
    }

    /**
     * The items query constraint
     *
     * @return The constraint to use
     */
    public String getBaseProductsConstraint() {
        // Builds a WHERE fragment by joining the search, category, unit and blocked-division
        // clauses with "and". For example, type 1 with text "O'Ne", category "CatId=5" and unit
        // "UMId=2" gives "ItemName like '%O''Ne%' and (CatId=5) and UMId=2"; with no filters the
        // result is empty.
        StringBuffer constraint = new StringBuffer();

        if (!TextUtils.isEmpty(mSearchFilter)) {
            // Single quotes are doubled so the search text stays inside the SQL literal
            String searchFilter = mSearchFilter.replace("'", "''");
            // Search types 1 to 4 match item name, item code, department name or a property value;
            // any other type adds no search clause.
            if (Utils.equals(searchTypeId, 1)) {
                constraint.append("ItemName like '%" + searchFilter + "%'");
            } else if (Utils.equals(searchTypeId, 2)) {
                constraint.append("ItemCode like '%" + searchFilter + "%'");
            } else if (Utils.equals(searchTypeId, 3)) {
                constraint.append("RaionName like '%" + searchFilter + "%'");
            } else if (Utils.equals(searchTypeId, 4)) {
                // The property search trims the text and is skipped when only spaces remain; the
                // doubled percent signs in the format produce literal SQL wildcards.
                if (searchFilter.trim().length() > 0)
                    constraint.append(String.format("exists(select 1 from ItemPropertyValue where ItemId = i.ItemId and PropertyId = %d and PropertyValue like '%%%s%%')", searchParam, searchFilter.trim()));
            }
        }

        // Category and unit values are inserted as ready-made SQL fragments; only the category is
        // wrapped in parentheses so an "or" inside it stays grouped.
        if (mApplyFilters) {
            if (mCategoryFilter != null) {
                if (constraint.length() > 0)
                    constraint.append(" and ");
                constraint.append("(" + mCategoryFilter + ")");
            }
            if (mUMFilter != null) {
                if (constraint.length() > 0)
                    constraint.append(" and ");
                constraint.append(mUMFilter);
            }
        }

        // Applied regardless of mApplyFilters.
        if (!TextUtils.isEmpty(filterByBlockedDivision)) {
            if (constraint.length() > 0)
                constraint.append(" and ");
            constraint.append(filterByBlockedDivision);
        }
        return constraint.toString();
    }

    /**
     * Compared by calendar day in FilterCriteria.isValid.
     */
    private Date priceDate;

    public void setPriceDate(Date priceDate) {
        // The same Date object is kept, and FilterCriteria clones it for each snapshot.
        this.priceDate = priceDate;

        // Requeries only when the date moves to another day or other state has changed.
        if (canFilter())
            getFilter().filter("");
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The snapshot is stored before the query runs, so calls to canFilter during the query
        // already compare against this state.
        FilterCriteria params = new FilterCriteria();
        // The constraint argument is ignored; the query always uses the constraint captured in the
        // snapshot.
        previousFilterCriteria = params;


        Integer partnerId = params.partnerId;
        Integer partnerAddressId = params.partnerAddressId;
        boolean useInternalPriceList = params.isInternalDeliveryNote; // Vrem sa folosim lista de preturi interna
        // When a destination address is in use and both destination ids are set, prices and stock
        // are queried for the destination partner and address instead of the customer, and the
        // internal price list is turned off. For example, customer 10 with destination partner 20
        // and address 7 queries for 20 and 7.
        if (mContext.isDestinationAddressIdUsed() && params.destinationAddressId != null && params.destinationPartnerId != null) {
            partnerId = params.destinationPartnerId;
            partnerAddressId = params.destinationAddressId;
            useInternalPriceList = false; //Daca avem adresa de destinatie, nu mai folosim lista de preturi interna
        }

        // Stock filtering, order mode, price date, item group, the edited order and sort order all
        // come from the snapshot, so the query matches what canFilter later compares.
        TCursor cursor = DatabaseManager.getItemsCursor(params.constraints, null, params.stockFilters, params.order, partnerId, partnerAddressId, true, params.priceDate, params.itemGroupId, params.editOrderId, params.useSalesRankSortOrder, false, useInternalPriceList);

        // Only the underlying Android cursor is handed to the adapter.
        return cursor.getCursor();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        //Importantam valoarea prin cursor wrappers
        product.setCursor(newCursor);

        //Actualizam cursorul
        Cursor cursor = super.swapCursor(newCursor);

        // The listener fires only while the model says its price list is not yet refreshed; the
        // flag is then set, so later swaps do not fire it until the model clears it.
        if (!mContext.getModel().isPriceListRefreshed() && priceListener != null) {
            priceListener.changed();
        }
        // The wrapper was pointed at the new cursor before the base swap so rows bound after the
        // swap read the new data.
        mContext.getModel().setPriceListRefreshed();

        ((Activity)mContext.getContext()).runOnUiThread(new Runnable() {
            // Undoes what getFilter did: hides the loading view and re-enables the stock checkbox
            // and item-type spinner.
            @Override
            public void run() {
                if (mLoadingDataView != null)
                    mLoadingDataView.setVisibility(View.GONE);

                if (mCbInStock != null)
                    mCbInStock.setEnabled(true);

                if (mSearchItemTypesSpinner != null)
                    mSearchItemTypesSpinner.setEnabled(true);
            }
        });

        return cursor;
    }

    public ItemCursorHelper getItemCursorHelper() {
        // Null before the first query returns or after a swap to a null cursor.
        return product.helper;
    }
}
