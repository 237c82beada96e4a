/*
 * Lists payments as rows showing the payment number, date and amount, all read from a cursor in
 * bindView. applyFilters hands its string to runQueryOnBackgroundThread, which builds a new
 * payments cursor through DatabaseManager. getItem returns the row's ObjectId instead of the
 * cursor.
 */
package com.velritia.sfa.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

public class PaymentsListByDateAdapter extends SimpleCursorAdapter {

    String customerId;
    private String mCustomerObjectId;
    private Date paymentsDate;
    private Activity activity;

    public PaymentsListByDateAdapter(Activity context, Cursor c, String[] from, int[] to, Date paymentsDate) {
        super(context, R.layout.payment_bordereau_detail_item, c, from, to, 0);
        this.activity = context;
        this.paymentsDate = paymentsDate;
    }

    @Override
    public Object getItem(int index) {
        // The superclass returns the cursor moved to this position, and only its ObjectId is
        // returned from here.
        Cursor cursor = (Cursor) super.getItem(index);
        String objectId = cursor.getString(cursor.getColumnIndex("ObjectId"));
        return objectId;
    }

    @Override
    public void bindView(View view, Context arg1, Cursor cursor) {
        super.bindView(view, arg1, cursor);
        String paymentNo = cursor.getString(cursor.getColumnIndex("PaymentNo"));
        // Here PaymentDate is read as text in the database date format, not as a long.
        String paymentDate = cursor.getString(cursor.getColumnIndex("PaymentDate"));
        // BigDecimal keeps the stored decimal text exact before it is formatted. A null or
        // non-numeric Amount makes the constructor throw.
        BigDecimal amount = new BigDecimal(cursor.getString(cursor.getColumnIndex("Amount")));

        TextView paymentNumberText = view.findViewById(R.id.paymentNumber);
        paymentNumberText.setText(paymentNo);

        TextView paymentDateText = view.findViewById(R.id.paymentDate);
        // Converts from the database date format to the display format. If parsing fails, the
        // stack trace is printed and the date view keeps its current text.
        try {
            Date pDate = Utils.DBDATEFORMAT.parse(paymentDate);
            paymentDateText.setText(Utils.DATEFORMAT.format(pDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView amountText = view.findViewById(R.id.paymentValue);
        amountText.setText(Utils.TWODDISPLAYFORMAT.format(amount));
    }

    public void applyFilters(String filter) {
        getFilter().filter(filter);
        Log.i("FILTER", filter);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The constraint must not be null, because toString is called on it before the query.
        Cursor c = DatabaseManager.getPaymentsCursor(constraint.toString()).getCursor();
        return c;
    }

}
