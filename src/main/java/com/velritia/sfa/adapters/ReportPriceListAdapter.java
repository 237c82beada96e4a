/*
 * Shows price-list rows from an item cursor, each with list price, price with VAT, prices for one
 * shared discount and stock, and tints rows that have no stock. The cursor's columns are resolved
 * into an ItemCursorHelper whenever a cursor arrives: in the constructor, in changeCursor and in
 * the background query. bindView reads every row through that helper. Each filter setter stores
 * its value and reruns the adapter's Filter with a SQL condition built by getConstraint. The
 * framework then passes that text to runQueryOnBackgroundThread and swaps in the resulting cursor.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.ItemCursorHelper;
import com.velritia.sfa.db.Utils;

public class ReportPriceListAdapter extends SimpleCursorAdapter
{
    /**
     * Discount applied to every bound item; after setNewPriceDisc changes it, rows already on
     * screen keep their old figures until they are bound again.
     */
    private double  newPriceDisc = 0.0;
    private int     color = Color.argb(10, 50, 50, 255);//Culoarea de fundal normala
    private int     altColor = Color.argb(50, 255, 255, 255);//Culoarea de fundal alternativa
    private int     normalColor;
    private int     noStockColor;
    private String  mCategoryFilter;
    private String  mInStockFilter;
    private String  mUMFilter;
    private String  mNameFilter;
    private String  mCodeFilter;
    /**
     * Column indexes for the current cursor; stays null if the adapter was built with a null
     * cursor and no other cursor has arrived yet.
     */
    private ItemCursorHelper helper;
    /**
     * When false, getConstraint leaves out the category, unit and stock conditions but still keeps
     * the name and code conditions.
     */
    private boolean mApplyFilters;

    public ReportPriceListAdapter (Context context, int layout, Cursor c, String[] from, double newPriceDisc)
    {
        // The to array is null, so the base class maps no columns itself; all text is set in
        // bindView, which does not call super.
        super(context, R.layout.report_price_list_item, c, from, null, FLAG_REGISTER_CONTENT_OBSERVER);
        this.newPriceDisc = newPriceDisc;
        normalColor = ContextCompat.getColor(context, R.color.black);
        noStockColor = ContextCompat.getColor(context, R.color.red);
        if (c != null)
        {
            helper = ItemCursorHelper.get(c);
        }
    }

    public void setNewPriceDisc(double discount)
    {
        newPriceDisc = discount;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Builds an Item from the current row using the helper's column indexes, then overrides
        // its discount so the discounted prices reflect newPriceDisc.
        Item product = DatabaseManager.getItem(new TCursor(cursor), helper, false);

        product.setDiscount(newPriceDisc);

        // The holder is attached in newView, so every row view handed to bindView carries one.
        ViewHolder holder = (ViewHolder)view.getTag();
        holder.itemCode.setText(product.getCode()==null?"":product.getCode());
        holder.itemName.setText(product.getName()==null?"":product.getName());
        holder.itemPrice.setText(Utils.TWODFORMAT.format(product.getPrice()));
        holder.itemPriceVAT.setText(Utils.TWODFORMAT.format(product.getPriceWithVAT()));
        holder.itemMU.setText(product.getUMCode()==null?"":product.getUMCode());
        holder.itemPriceDisc.setText(Utils.TWODFORMAT.format(product.getDiscountedPrice()));
        holder.itemPriceDiscVAT.setText(Utils.TWODFORMAT.format(product.getDiscountedPriceWithVAT()));
        holder.itemStock.setText(Utils.TWODDISPLAYFORMAT.format(product.getStock()));

        // Stripes follow the cursor position: row 0 gets color, row 1 gets altColor and row 2 gets
        // color again.
        int i = cursor.getPosition();
        if (i % 2 == 0) {
            view.setBackgroundColor(color);//Daca pozitia se imparte la 2 atunci culoarea e blue
        } else {
            view.setBackgroundColor(altColor);
        }

        // Stock of zero or below, e.g. 0 or -2.5, puts every text field in the no-stock color; any
        // positive stock uses the normal color, which also resets recycled views.
        int col = product.getStock()<=0?noStockColor:normalColor;
        holder.itemStock.setTextColor(col);
        holder.itemCode.setTextColor(col);
        holder.itemName.setTextColor(col);
        holder.itemPriceVAT.setTextColor(col);
        holder.itemPriceDiscVAT.setTextColor(col);
        holder.itemPriceDisc.setTextColor(col);
        holder.itemPrice.setTextColor(col);
        holder.itemMU.setTextColor(col);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.itemCode = (TextView) view.findViewById(R.id.summary_item_code);
        holder.itemName = (TextView) view.findViewById(R.id.summary_item_name);
        holder.itemMU = (TextView) view.findViewById(R.id.summary_item_mu);
        holder.itemPrice = (TextView) view.findViewById(R.id.summary_item_price);
        holder.itemPriceVAT = (TextView) view.findViewById(R.id.summary_item_priceWithVat);
        holder.itemPriceDiscVAT = (TextView) view.findViewById(R.id.summary_item_price_disc_VAT);
        holder.itemPriceDisc = (TextView) view.findViewById(R.id.summary_item_price_disc);
        holder.itemStock = (TextView) view.findViewById(R.id.summary_item_stock);

        view.setTag(holder);
        return view;
    }

    @Override
    public void changeCursor(Cursor c)
    {
        // The helper is rebuilt after the swap so bindView never reads the new cursor with the old
        // cursor's indexes; a null cursor keeps the previous helper.
        super.changeCursor(c);

        if ( c != null )
        {
            helper = ItemCursorHelper.get(c);
        }
    }


    /**
     * Each setter stores its value and at once reruns the filter with the whole condition, so the
     * setters can be called in any order.
     */
    public void setCategoryFilter(String category)
    {
        mCategoryFilter = category;
        getFilter().filter(getConstraint());
    }
    public void setUMFilter(String um)
    {
        mUMFilter = um;
        getFilter().filter(getConstraint());
    }
    public void setInStockFilter(String inStock)
    {
        mInStockFilter = inStock;
        getFilter().filter(getConstraint());
    }
    public void setCodeFilter(String code)
    {
        mCodeFilter = code;
        getFilter().filter(getConstraint());
    }
    public void setNameFilter(String name)
    {
        mNameFilter = name;
        getFilter().filter(getConstraint());
    }
    public void applyFilters(boolean apply)
    {
        mApplyFilters = apply;
        getFilter().filter(getConstraint());
    }

    /**
     * Joins the set conditions with and; with name O'Neil and code A1 the result is ItemName like
     * '%O''Neil%' and ItemCode like '%A1%'. When nothing is set the result is an empty string.
     */
    private String getConstraint()
    {
        StringBuffer constraint = new StringBuffer();

        // user text is quoted inside SQL literals, so single quotes are doubled
        if (mNameFilter != null)
        {
            constraint.append("ItemName like '%"+mNameFilter.replace("'", "''")+"%'");
        }
        if (mCodeFilter != null)
        {
            if (constraint.length() > 0)
                constraint.append(" and ");
            constraint.append("ItemCode like '%"+mCodeFilter.replace("'", "''")+"%'");
        }

        // The category, unit and stock values are appended as they are, so callers pass complete
        // SQL conditions for them, not bare values.
        if (mApplyFilters)
        {
            if (mCategoryFilter != null)
            {
                if (constraint.length() > 0)
                    constraint.append(" and ");
                constraint.append(mCategoryFilter);
            }
            if (mUMFilter != null)
            {
                if (constraint.length() > 0)
                    constraint.append(" AND ");
                constraint.append(mUMFilter);
            }
            if (mInStockFilter != null)
            {
                if (constraint.length() > 0)
                    constraint.append(" and ");
                constraint.append(mInStockFilter);
            }
        }
        return constraint.toString();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        // The constraint text goes straight to the item query, and the helper is refreshed from
        // the new cursor's columns before the cursor is returned.
        Cursor c = DatabaseManager.getItemsCursor(constraint.toString(), false, true).getCursor();
        if (c != null)
        {
            helper = ItemCursorHelper.get(c);
        }
        return c;
    }



    class ViewHolder {
        TextView itemCode;
        TextView itemName;
        TextView itemMU;
        TextView itemPrice;
        TextView itemPriceVAT;
        TextView itemPriceDiscVAT;
        TextView itemPriceDisc;
        TextView itemStock;
    }
}
