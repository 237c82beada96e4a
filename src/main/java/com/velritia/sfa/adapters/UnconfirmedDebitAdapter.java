/*
 * Fills list rows for unconfirmed debit balances from a cursor, copying eight columns as text into
 * the views of credit_control_debit_location_list_item. The constructor asks the base class to
 * watch the cursor for content changes. newView always inflates that fixed layout, whatever layout
 * id the constructor got, and bindView then fills each recycled or new view. Only the formatted
 * date is guarded: a missing column there is logged and reported to ACRA while the row still
 * binds. Any other missing column throws IllegalArgumentException.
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

import java.util.ArrayList;

import org.acra.ACRA;

//Adapter for unconfirmed debit sold list
public class UnconfirmedDebitAdapter extends SimpleCursorAdapter {

    Cursor cursor;
    private final LayoutInflater mInflater;
    ArrayList<String> totalValue = new ArrayList<>();

    public UnconfirmedDebitAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter listen for content changes on the
        // cursor it is given.
        super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor c) {
        // Guards only the date lookup, so a result set without InternalDateFormatted still shows
        // the remaining fields.
        try {
            ((TextView) convertView.findViewById(R.id.invoice_date))
                    .setText(c.getString(c.getColumnIndexOrThrow("InternalDateFormatted")));
        } catch (IllegalArgumentException exc) {
            exc.printStackTrace();
            // Reports through ACRA without crashing; the date view then keeps the text it already
            // had.
            ACRA.getErrorReporter().handleSilentException(exc);
        }
        ((TextView) convertView.findViewById(R.id.invoice_no))
                .setText(c.getString(c.getColumnIndexOrThrow("_id")));
        ((TextView) convertView.findViewById(R.id.due_date))
                .setText(c.getString(c.getColumnIndexOrThrow("DueDays")));
        ((TextView) convertView.findViewById(R.id.location))
                .setText(c.getString(c.getColumnIndexOrThrow("LocationName")));
        ((TextView) convertView.findViewById(R.id.total_amount_invoiced))
                .setText(c.getString(c.getColumnIndexOrThrow("TotalValue")));
        ((TextView) convertView.findViewById(R.id.invoice_ballance))
                .setText(c.getString(c.getColumnIndexOrThrow("Sold")));
        ((TextView) convertView.findViewById(R.id.invoice_ballance_confirmed))
                .setText(c.getString(c.getColumnIndexOrThrow("ConfirmedSold")));
        ((TextView) convertView.findViewById(R.id.delay))
                .setText(c.getString(c.getColumnIndexOrThrow("OverdueDays")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // the list view adds it itself.
        final View view = mInflater.inflate(R.layout.credit_control_debit_location_list_item,
                parent, false);
        return view;
    }

}
