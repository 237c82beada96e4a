/*
 * Shows a fixed list of payment-bordereau detail records, one row per PaymentBordereauDetail, with
 * the customer, location, payment number, amount, date and print count. getView inflates a row
 * only when no recycled view is passed in, and caches the row's TextViews in a ViewHolder kept as
 * the view's tag. setPayments swaps in a new list and notifies the list view to redraw.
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
import com.velritia.sfa.db.PaymentBordereauDetail;
import com.velritia.sfa.db.Utils;

import java.util.List;

public class PaymentBordereauXPaymentsListAdapter extends BaseAdapter {

    int two;
    private Context mContext;
    private List<PaymentBordereauDetail> payments;

    public PaymentBordereauXPaymentsListAdapter(Context context, List<PaymentBordereauDetail> payments) {
        this.mContext = context;
        this.payments = payments;
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids are stable only while the list order stays the
        // same.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be reused, so the layout is inflated and its six
        // TextViews are looked up once and cached in the holder.
        if (convertView == null) {
            convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.payment_bordereau_detail_item, parent, false);
            holder = new ViewHolder();

            holder.paymentNumber = (TextView) convertView
                    .findViewById(R.id.paymentNumber);
            holder.paymentDate = (TextView) convertView
                    .findViewById(R.id.paymentDate);
            holder.paymentValue = (TextView) convertView
                    .findViewById(R.id.paymentValue);
            holder.customerNameValue = (TextView) convertView
                    .findViewById(R.id.customer_name);
            holder.locationNameValue = (TextView) convertView
                    .findViewById(R.id.location_name);
            holder.printCount = (TextView) convertView.findViewById(R.id.print_count);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set below, so no findViewById calls are
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rewritten on each call, because a recycled row still shows the previous
        // item's values.
        PaymentBordereauDetail payment = payments.get(index);
        holder.customerNameValue.setText(payment.getCustomerName());
        holder.locationNameValue.setText(payment.getLocationName());
        holder.paymentNumber.setText(payment.getPaymentNo());
        holder.paymentValue.setText(Utils.TWODDISPLAYFORMAT.format(payment.getAmount()));
        holder.paymentDate.setText(Utils.DATEFORMAT.format(payment.getPaymentDate()));
        // Integer.toString turns the count into digits instead of having it passed to a setText
        // overload as an int.
        holder.printCount.setText(Integer.toString(payment.getPrintCount()));

        return convertView;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public Object getItem(int index) {
        return payments.get(index);
    }

    public void setPayments(List<PaymentBordereauDetail> payments) {
        // Replaces the list reference rather than copying it, then tells the attached view to
        // query getCount and getView again.
        this.payments = payments;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's text views so a recycled row needs no fresh lookups.
     */
    static class ViewHolder {
        TextView paymentNumber;
        TextView paymentDate;
        TextView paymentValue;
        TextView customerNameValue;
        TextView locationNameValue;
        TextView printCount;

    }

}
