/*
 * Loads invoices for InvoicesListActivity off the UI thread, with one new task per loadInvoiceList
 * call. A spinner dialog shows while DatabaseManager.getInvoices runs with the location id, which
 * may be null, and the current sort column and direction. Afterwards the rows go into the adapter,
 * the dialog closes and the activity's footer shows the adapter's total.
 */
package com.velritia.sfa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velritia.sfa.adapters.InvoicesListAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Invoice;

import java.util.List;

public class LoadInvoicesDataTask extends AsyncTask<Void, Void, Void> {

    ProgressDialog pd;

    private List<Invoice> items;

    Context context;
    InvoicesListActivity activity;
    String objectId;
    String sortBy;
    String asc_desc;

    InvoicesListAdapter adapter;

    public LoadInvoicesDataTask(InvoicesListActivity activity, InvoicesListAdapter adapter,
                                String objectId, String sortBy, String asc_desc) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.objectId = objectId;
        this.sortBy = sortBy;
        this.asc_desc = asc_desc;
        this.adapter = adapter;
    }

    /**
     * objectId is the customer location id taken from the activity. sortBy is an SQL ordering
     * expression such as "Document.InternalDate", and asc_desc is " ASC " or " DESC ".
     */
    private List<Invoice> getData() {
        return DatabaseManager.getInvoices(objectId, sortBy, asc_desc);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("Incarcare facturi ... ");
        pd.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        P.ls("LoadInvoicesDataTask -> doInBackground");
        items = getData();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        P.ls("LoadInvoicesDataTask -> onPostExecute -> " + items.size());
        adapter.setItems(items);
        pd.dismiss();
        // The footer is set after setItems, so the total reflects the rows just loaded rather than
        // the empty adapter shown during loading.
        activity.invoiceTotalFooter.setText("Total \n" + adapter.getTotalInvoicesValue());
    }
}
