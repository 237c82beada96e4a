/*
 * Loads orders off the UI thread into an OrdersListAdapter. A spinner dialog shows while
 * DatabaseManager.getOrders runs with the customer id, sort column and direction, and the rows are
 * handed to the adapter when loading finishes. Unlike the invoice loaders, it accepts any Context
 * for the dialog and updates no footer.
 */
package com.velritia.sfa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velritia.sfa.adapters.OrdersListAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Order;

import java.util.List;

public class LoadOrdersDataTask extends AsyncTask<Void, Void, Void> {

    ProgressDialog pd;
    OrdersListAdapter adapter;
    String objectId;
    String sortBy;
    String asc_desc;
    Context mContext;

    private List<Order> items;

    /**
     * The customer id is stored as objectId and passed unchanged to DatabaseManager.getOrders.
     */
    public LoadOrdersDataTask(Context c, OrdersListAdapter adapter,
                              String customerObjectId, String sortBy, String asc_desc)
    {
        this.adapter = adapter;

        this.objectId = customerObjectId;
        this.sortBy = sortBy;
        this.asc_desc = asc_desc;
        mContext = c;
    }

    public List<Order> getData()
    {
        return DatabaseManager.getOrders(objectId, sortBy, asc_desc);
    }


    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        pd = new ProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("Incarcare comenzi ... ");
        pd.show();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        items = getData();
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        // Runs on the UI thread after doInBackground, so the adapter is only touched from the UI
        // thread.
        adapter.setItems(items);
        pd.dismiss();
    }

}
