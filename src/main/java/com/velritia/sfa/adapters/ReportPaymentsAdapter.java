/*
 * Lists payments with their client name and location for a report, filling every row field by hand
 * in bindView, since no column-to-view mapping is given to the superclass. Rejected payments are
 * drawn in red and all others in black. Each row carries a PaymentsListAdapter.PaymentTag so the
 * print button's click handler can find the payment's ObjectId. Whenever the cursor changes,
 * including after a filter run through runQueryOnBackgroundThread, the Amount column is summed
 * into a total exposed by getTotalValue and the registered OnCursorChangedListener is told.
 */
package com.velritia.sfa.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.tasks.PaymentPrintHelper;
import com.velritia.sfa.tasks.PrintEvents;

import java.util.Locale;

public class ReportPaymentsAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    /**
     * Parallel to PAYMENT_TYPE_ID, index by index. Unlike the payments list, there is no "<Toate>"
     * entry here.
     */
    private static final String[] PAYMENT_TYPE = {"Chitanta", "CEC", "Ordin de plata", "Bilet la ordin",};
    private static final String[] PAYMENT_TYPE_ID = {"c", "k", "o", "t",};
    private double mTotalValue = 0;
    private Activity activity;

    public ReportPaymentsAdapter(Activity context, int layout, Cursor c,
                                 String[] from) {
        // Passing null for the target views means the superclass binds nothing, and bindView below
        // sets every field itself.
        super(context, R.layout.report_payment_list_item, c, from, null, 0);
        this.activity = context;
    }

    @Override
    public Object getItem(int index) {
        super.getItem(index);
        Cursor cursor = (Cursor) super.getItem(index);
        String objectId = cursor.getString(cursor.getColumnIndex("ObjectId"));

        return objectId;
    }

    @Override
    public void bindView(View view, Context arg1, Cursor cursor) {
        TextView reportClientName = (TextView) view.findViewById(R.id.report_client_name);
        TextView reportClientLocation = (TextView) view.findViewById(R.id.report_client_location);
        TextView reportPaymentNo = (TextView) view.findViewById(R.id.report_payment_no);
        TextView reportDate = (TextView) view.findViewById(R.id.report_date);
        TextView reportValue = (TextView) view.findViewById(R.id.report_value);
        TextView reportPaymentType = (TextView) view.findViewById(R.id.report_payment_type);
        Button printButton = (Button) view.findViewById(R.id.report_print);

        reportClientName.setText(cursor.getString(cursor.getColumnIndex("Name")));
        reportClientLocation.setText(cursor.getString(cursor.getColumnIndex("LocationName")));
        reportPaymentNo.setText(cursor.getString(cursor.getColumnIndex("PaymentNo")));

        int index = cursor.getColumnIndex("ObjectState");
        String state = cursor.getString(index);

        String paytype = cursor.getString(cursor.getColumnIndex("PaymentType"));
        // A code not found in PAYMENT_TYPE_ID leaves the type view's text unchanged.
        for (int idx = 0; idx < PAYMENT_TYPE_ID.length; idx++) {
            if (paytype.equals(PAYMENT_TYPE_ID[idx]))
                reportPaymentType.setText(PAYMENT_TYPE[idx]);
        }

        index = cursor.getColumnIndex("PaymentDate");
        // A null date column shows as an empty string. Otherwise the stored long is converted to a
        // Date and formatted.
        if (cursor.isNull(index))
            reportDate.setText("");
        else
            reportDate.setText(Utils.DATEFORMAT.format(Utils.convertLongToDate(cursor.getLong(cursor.getColumnIndex("PaymentDate")))));

        if (reportValue != null && !cursor.isNull(cursor.getColumnIndex("Amount"))) {
            try {
                // Amount is read as text and parsed. If parsing fails, the value view is left
                // untouched and the error is only logged.
                double invoiceVal = Double.parseDouble(cursor.getString(cursor.getColumnIndex("Amount")));
                reportValue.setText(Utils.TWODFORMAT.format(invoiceVal));
            } catch (NumberFormatException e) {
                Log.i("sfa", e.toString());
            }
        }
        // The tag lets onClick recover the payment id from the print button's parent.
        PaymentsListAdapter.PaymentTag tag =
                new PaymentsListAdapter.PaymentTag(cursor.getString(cursor.getColumnIndex("ObjectId")), state);
        view.setTag(tag);

        // Both branches set a colour, because a recycled row could otherwise keep red text from a
        // rejected payment.
        if (state.equals("Rejected")) {
            reportClientName.setTextColor(Color.RED);
            reportClientLocation.setTextColor(Color.RED);
            reportPaymentNo.setTextColor(Color.RED);
            reportDate.setTextColor(Color.RED);
            reportValue.setTextColor(Color.RED);
            reportPaymentType.setTextColor(Color.RED);
        } else {
            reportClientName.setTextColor(Color.BLACK);
            reportClientLocation.setTextColor(Color.BLACK);
            reportPaymentNo.setTextColor(Color.BLACK);
            reportDate.setTextColor(Color.BLACK);
            reportValue.setTextColor(Color.BLACK);
            reportPaymentType.setTextColor(Color.BLACK);
        }
        // When the print setting is on, the button first becomes visible and then is narrowed by
        // payment type. Only "c", whose label starts with "chitanta", keeps it visible. The other
        // known types make it invisible, and an unknown code leaves it visible.
        if (!FastParams.getPAYMENT_REPORTS_USE_PRINT()) {
            printButton.setVisibility(View.GONE);
        } else {
            printButton.setVisibility(View.VISIBLE);
            // Not focusable, so the list row itself can still receive item clicks.
            printButton.setFocusable(false);

            for (int idx = 0; idx < PAYMENT_TYPE_ID.length; idx++) {
                if (paytype.equals(PAYMENT_TYPE_ID[idx]))
                    if (PAYMENT_TYPE[idx].toLowerCase(Locale.getDefault()).startsWith("chitanta")) {
                        printButton.setVisibility(View.VISIBLE);
                    } else {
                        printButton.setVisibility(View.INVISIBLE);
                    }
            }

            printButton.setFocusableInTouchMode(false);
            printButton.setOnClickListener(this);
        }
    }

    public void applyFilters(String filter) {
        getFilter().filter(filter);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor c = DatabaseManager.getPaymentsWithClientsCursor(constraint.toString()).getCursor();
        return c;
    }

    public Object getTotalValue() {
        return mTotalValue;
    }

    public void setOnCursorChangedListener(OnCursorChangedListener listener) {
        mOnCursorChangedListener = listener;
    }

    private OnCursorChangedListener mOnCursorChangedListener;

    public interface OnCursorChangedListener {
        void onCursorChanged();
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // The total is reset and then summed over all rows. For example, amounts "10.50" and
        // "4.25" give 14.75.
        mTotalValue = 0.0;
        if (cursor.moveToFirst()) {
            do {
                mTotalValue += Double.parseDouble(cursor
                        .getString(cursor.getColumnIndex("Amount")));
            } while (cursor.moveToNext());
        }
        // The listener is called without a null check, so setOnCursorChangedListener has to be
        // called before the cursor is first changed.
        mOnCursorChangedListener.onCursorChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.report_print) {
            Log.i("Borderou incasari print", "Print Print");
            Log.i("SFA", "Print Print");
            // This depends on the print button's direct parent being the row view tagged in
            // bindView.
            PaymentsListAdapter.PaymentTag tag = (PaymentsListAdapter.PaymentTag) ((View) v.getParent()).getTag();
            P.ls("##################");
            P.ls("tag.getObjectId() = " + tag.getObjectId());
            PrintEvents pevent = new PrintEvents() {
                // The print result is ignored here, and the report is not refreshed afterwards.
                @Override
                public void onPrintFinished(boolean sucess, String[] printedObjectIds) {

                }
            };
            PaymentPrintHelper.print(activity, tag.getObjectId(), pevent, 1);
        }
    }

}
