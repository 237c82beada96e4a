/*
 * Fills list rows for unconfirmed payments from a cursor, writing document and invoice numbers,
 * amount and currency as text. Document, payment and invoice dates are parsed with
 * Utils.ConvertStringToDateEx and shown in Utils.DATEFORMAT. The constructor asks the base class
 * to watch the cursor for content changes. newView always inflates
 * credit_control_unpayed_invoice_list_item, and bindView fills each new or recycled row from the
 * current cursor position. Any column missing from the result makes bindView throw
 * IllegalArgumentException.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;

//Adapter for unconfirmed payments list
public class UnconfirmedPaymentsAdapter extends SimpleCursorAdapter {

    private final LayoutInflater mInflater;
    ArrayList<String> totalValue = new ArrayList<>();

    public UnconfirmedPaymentsAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor c) {
        ((TextView) convertView.findViewById(R.id.invoice_no))
                .setText(c.getString(c.getColumnIndexOrThrow("DocumentNumber")));
        ((TextView) convertView.findViewById(R.id.date))
                .setText(Utils.DATEFORMAT.format(Utils.ConvertStringToDateEx(c.getString(c.getColumnIndexOrThrow("DocumentDate")))));
        ((TextView) convertView.findViewById(R.id.due))
                .setText(Utils.DATEFORMAT.format(Utils.ConvertStringToDateEx(c.getString(c.getColumnIndexOrThrow("PaymentDate")))));
        ((TextView) convertView.findViewById(R.id.payment_value))
                .setText(c.getString(c.getColumnIndexOrThrow("PartPaymentValue")));
        ((TextView) convertView.findViewById(R.id.currency))
                .setText(c.getString(c.getColumnIndexOrThrow("CurrencyCode")));
        ((TextView) convertView.findViewById(R.id.invoice_number))
                .setText(c.getString(c.getColumnIndexOrThrow("InvoiceNumber")));
        // Only InvoiceDate is NULL-checked; the else branch clears the text because a recycled row
        // would otherwise keep the previous row's invoice date.
        if (!c.isNull(c.getColumnIndexOrThrow("InvoiceDate"))) {
            ((TextView) convertView.findViewById(R.id.invoice_date))
                    .setText(Utils.DATEFORMAT.format(Utils.ConvertStringToDateEx(c.getString(c.getColumnIndexOrThrow("InvoiceDate")))));
        } else {
            ((TextView) convertView.findViewById(R.id.invoice_date))
                    .setText("");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout id given to the constructor is not used here; every row is inflated from this
        // fixed layout without being attached to parent.
        final View view = mInflater.inflate(R.layout.credit_control_unpayed_invoice_list_item,
                parent, false);
        return view;
    }

}
