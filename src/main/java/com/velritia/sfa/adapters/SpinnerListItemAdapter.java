/*
 * Backs a searchable single-choice list of items that each have an integer value and a name, and
 * marks the selected item with a radio button. The full list is held in mAllItems. The rows shown
 * come from mItems, which starts empty and is replaced whenever a filter result is published.
 * setSearchFilter runs a new Filter that copies matching items from mAllItems into a fresh list.
 * getView then compares each shown item's value with the selected item's value.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpinnerListItemAdapter extends BaseAdapter implements Filterable
{

    public static interface ISpinnerItem
    {
        public Integer  getValue();
        public String   getName();
    }

    /**
     * Rows currently shown; empty after construction, so nothing appears until a filter has run,
     * e.g. setSearchFilter(null) to show all.
     */
    List<ISpinnerItem>   mItems;
    List<? extends ISpinnerItem>      mAllItems;
    Context              mContext;
    /**
     * Compared by value, not by reference, when the radio buttons are drawn.
     */
    ISpinnerItem         selectedItem = null;
    boolean             getItemsForBaseProducts=false;
    int               mode=0;
    boolean              firstTime=true;


    String url;
    String constraint;
    boolean order;
    int numberOfRows;
    public String filterByBlockedDivision = "";

    public SpinnerListItemAdapter(Context context, List<? extends ISpinnerItem> items)
    {
        mContext = context;
        mItems = new ArrayList<ISpinnerItem>();
        mAllItems = items;
    }

    @Override
    public int getCount()
    {
        return (mItems != null) ? mItems.size() : 0;
    }


    @Override
    public Object getItem(int arg0) {
        return mItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (mItems == null)
        {
            convertView = null;
        }
        else
        {
            SpinnerListItemAdapter.ViewHolder holder = null;

            if (convertView == null)
            {
                LayoutInflater li = LayoutInflater.from(mContext);
                convertView = (LinearLayout)li.inflate(R.layout.spinner_list_row,parent,false);

                holder = new SpinnerListItemAdapter.ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.btn = (RadioButton) convertView.findViewById(R.id.btn);
            }
            else
                holder = (SpinnerListItemAdapter.ViewHolder)convertView.getTag();

            ISpinnerItem item = mItems.get(position);

            holder.name.setText(item.getName());
            // Checked only when an item is selected and its value equals the selected item's value
            // under Utils.equals.
            holder.btn.setChecked((selectedItem != null) && (Utils.equals(item.getValue(), selectedItem.getValue())));

            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * A new Filter is built on each call; publishResults replaces mItems with its result and
     * notifies the list.
     */
    public Filter getFilter()
    {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                mItems = (List<ISpinnerItem>) results.values;
                notifyDataSetChanged();
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();
                String filter;

                if (constraint == null)
                    filter = null;
                else
                    filter = constraint.toString();



                List<ISpinnerItem> tempList = new ArrayList<ISpinnerItem>();

                // Null or blank text keeps every item from mAllItems in its original order.
                if ((filter == null) || (filter.trim().length() == 0))
                {
                    for (ISpinnerItem customer : mAllItems)
                            tempList.add(customer);
                }
                else
                {
                    // Both sides are lowered with the default locale and any substring matches, so
                    // filter "an" keeps both "Banana" and "ANA".
                    String mFilter = filter.toLowerCase(Locale.getDefault()); // filter text
                    for (ISpinnerItem customer : mAllItems)
                    {
                        if (customer.getName().toLowerCase(Locale.getDefault()).indexOf(mFilter) != -1)
                            tempList.add(customer);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();

                return results;
            }
        };
        return filter;
    }

    public void setSearchFilter(String filter) {
        getFilter().filter(filter);
    }

    public void setSelectedItem(ISpinnerItem item) {
        // Only stores the item; rows already drawn keep their radio state until the adapter
        // redraws them.
        selectedItem = item;
    }

    public List<ISpinnerItem> getItems() {
        return mItems;
    }

    static class ViewHolder
    {
        TextView name;
        RadioButton btn;
    }
}
