package com.velritia.sfa.tasks.cc;

/**
 * Told on the UI thread when the credit-control result of a customer location is ready.
 */
public interface RefreshListViewListener {
    /** storeId is the customer id followed by the location id. */
    void refreshList(String storeId, CCHolder res);
}
