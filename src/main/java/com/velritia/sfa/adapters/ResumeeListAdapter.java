/*
 * Shows an order's detail lines with code, name, quantity, net amount after discount and amount
 * with VAT. getView computes both amounts for each row from the item's quantity, price, discount
 * percent and VAT percent.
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
import com.velritia.sfa.db.Order;
import com.velritia.sfa.db.Utils;

import java.util.List;

public class ResumeeListAdapter extends BaseAdapter
{
    List<Item> mProducts;
    Context    mContext;
    Order      mOrder;

    public ResumeeListAdapter(Context context,Order order){

        super();
        mProducts = order.getOrderDetails();
        mContext = context;
        mOrder = order;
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
            if (convertView == null)
            {
                LayoutInflater li = LayoutInflater.from(mContext);
                // The inflated root is cast to LinearLayout, so the layout's root must be one.
                convertView = (LinearLayout)li.inflate(R.layout.resumee_list_item,parent,false);
            }


        Item product = mProducts.get(position);

        // Views are looked up on every call because no holder is kept.
        TextView cod =(TextView)convertView.findViewById(R.id.text_code);
        TextView denumire =(TextView)convertView.findViewById(R.id.text_name);
        TextView cantitate = (TextView)convertView.findViewById(R.id.text_qtty);
        TextView val_fara_tva = (TextView)convertView.findViewById(R.id.text_amount);
        TextView val_cu_tva = (TextView)convertView.findViewById(R.id.text_total_amount);

        if(product!=null)
        {

            cod.setText(product.getCode());
            denumire.setText(product.getName());
            cantitate.setText(String.valueOf(product.getQuantity()));

            double amount = product.getQuantity();
            double price = product.getPrice();

            // Net amount rounded to two decimals, used as is when the discount is zero.
            double total = Math.round(amount*price*100)/100.;

            double discount = product.getDiscount();

        // The discount is a percentage of the line value: quantity 2 at 12.50 with discount 10
        // gives 25 - 2.5 = 22.50.
        if(discount!=0){
        // Calcul taxa discount
            total = Math.round((amount*price-(amount*price*discount)/100)*100)/100.;
            }

            val_fara_tva.setText(Utils.TWODFORMAT.format(total));

            // VAT is added to the already rounded net amount and the sum is rounded again: 22.50
            // at 20 percent gives 27.00.
            double total_cu_tva = total + (product.getVATPercent().doubleValue()*total)/100;
            total_cu_tva = Math.round(total_cu_tva*100)/100.;
            val_cu_tva.setText(Utils.TWODFORMAT.format(total_cu_tva));
        }

        return convertView;
    }

}
