/*
 * Lists one customer's payments through getPaymentsCursor with a CustomerId filter and reloads
 * them on every return to this screen. A tap passes that payment's id and the customer extras on
 * to PaymentActivity.
 */
package com.velritia.sfa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velritia.sfa.adapters.PaymentsListAdapter;
import com.velritia.sfa.db.DatabaseManager;

/**
 * The payments of one customer (extra customer_object_id), with print and delete on each row; a
 * tapped payment opens in PaymentActivity.
 */
public class PaymentsListActivity extends TActivity implements AdapterView.OnItemClickListener {

    private PaymentsListAdapter mAdapter;
    private String mCustomerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments_list_layout);
        mCustomerId = getIntent().getStringExtra("customer_object_id");
        setTitle(getString(R.string.payment_title) + ": " + getIntent().getStringExtra("customer_name"));

        mAdapter = new PaymentsListAdapter(this, DatabaseManager.getPaymentsCursor(getFilter()).getCursor(),
                new String[] { "PaymentNo", "PaymentType" }, new int[] { R.id.paymentNumber, R.id.paymentType }, mCustomerId);
        ListView list = (ListView) findViewById(R.id.payments_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from a payment, which may have changed
        refreshList();
    }

    /**
     * The same condition the adapter filters on after a delete.
     */
    private String getFilter() {
        // Single quotes are doubled so the id stays a valid SQL literal (a'b becomes a''b), and
        // String.valueOf turns a null id into the text null.
        return " p.CustomerId='" + String.valueOf(mCustomerId).replace("'", "''") + "' ";
    }

    public void refreshList() {
        // A fresh cursor is queried each time, and the same filter keeps the list limited to this
        // customer.
        mAdapter.changeCursor(DatabaseManager.getPaymentsCursor(getFilter()).getCursor());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PaymentActivity.class);
        // The cast relies on the adapter's getItem returning the payment object id as a String.
        intent.putExtra("object_id", (String) mAdapter.getItem(position));
        intent.putExtra("customer_id", mCustomerId);
        // The location extras are forwarded unchanged from this screen's own intent, so they are
        // null if its caller gave none.
        intent.putExtra("customer_location_id", getIntent().getStringExtra("customer_location_id"));
        intent.putExtra("customer_name", getIntent().getStringExtra("customer_name"));
        intent.putExtra("customer_location_name", getIntent().getStringExtra("customer_location_name"));
        startActivity(intent);
    }
}
