/*
 * Lists order lines whose quantity is above zero, numbering them from 1. Each row shows code,
 * name, quantity, amount and total amount taken from the item's own getters, through a view holder
 * cached on each row view.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.List;

public class SummaryListAdapter extends BaseAdapter
{
    List<Item> mProducts;
    Context    mContext;

    public SummaryListAdapter(Context context, List<Item> items)
    {
        super();
        // Lines with quantity zero or below are dropped once, here; items later added to or
        // removed from the passed list are not reflected.
        mProducts = new ArrayList<Item>(items.size());
        for (Item i : items)
        {
            if (i.getQuantity() > 0)
                mProducts.add(i);
        }
        mContext = context;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
        }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            LayoutInflater li = LayoutInflater.from(mContext);
            // Shares the layout with ResumeeListAdapter, and its root must be a LinearLayout
            // because of the cast.
            convertView = (LinearLayout)li.inflate(R.layout.resumee_list_item,parent,false);

            holder = new ViewHolder();
            holder.no = (TextView)convertView.findViewById(R.id.text_no);
            holder.code = (TextView)convertView.findViewById(R.id.text_code);
            holder.name = (TextView)convertView.findViewById(R.id.text_name);
            holder.qtty = (TextView)convertView.findViewById(R.id.text_qtty);
            holder.amount = (TextView)convertView.findViewById(R.id.text_amount);
            holder.totalAmount = (TextView)convertView.findViewById(R.id.text_total_amount);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        Item product = mProducts.get(position);
        if(product!=null)
        {
            // The number is position + 1, so it counts only kept lines: the third kept line shows
            // 3 even when earlier input lines were dropped.
            holder.no.setText(String.valueOf(position+1));
            holder.code.setText(product.getCode());
            holder.name.setText(product.getName());
            holder.qtty.setText(Utils.TWODDISPLAYFORMAT.format(product.getQuantity()));

            holder.amount.setText(Utils.TWODDISPLAYFORMAT.format(product.getAmount()));
            holder.totalAmount.setText(Utils.TWODDISPLAYFORMAT.format(product.getTotalAmount()));
        }
        return convertView;
    }



    class ViewHolder {
        TextView no;
        TextView code;
        TextView name;
        TextView qtty;
        TextView amount;
        TextView totalAmount;
    }
}
