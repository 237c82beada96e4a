/*
 * Hosts OrdersListFragment in R.id.orders_container, copying three string extras from the
 * launching intent into the fragment's arguments.
 */
package com.velritia.sfa;

import android.os.Bundle;

public class OrdersListActivity extends TActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_layout);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("customer_location_id", getIntent().getStringExtra("customer_location_id"));
            arguments.putString("blocked_status", getIntent().getStringExtra("blocked_status"));
            arguments.putString("default_due_days", getIntent().getStringExtra("default_due_days"));
            OrdersListFragment fragment = new OrdersListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.orders_container, fragment).commit();
        }
    }
}
