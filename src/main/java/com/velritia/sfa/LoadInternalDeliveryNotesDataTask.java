/*
 * Loads internal delivery notes for an InternalDeliveryNotesListActivity off the UI thread. A
 * spinner dialog shows while DatabaseManager.getInternalDeliveryNotes runs with the given id, sort
 * column and direction. When loading finishes, the rows go into the adapter, the dialog closes and
 * the activity's footer shows the adapter's total. Each instance can be executed once, so callers
 * create a new task for every load.
 */
package com.velritia.sfa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velritia.sfa.adapters.InternalDeliveryNotesListAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.InternalDeliveryNote;

import java.util.List;

public class LoadInternalDeliveryNotesDataTask extends AsyncTask<Void, Void, Void>
{
    ProgressDialog pd;

        private List<InternalDeliveryNote> items;

        Context context;
        InternalDeliveryNotesListActivity activity;
        String objectId;
        String sortBy;
        String asc_desc;

        InternalDeliveryNotesListAdapter adapter;

        /**
         * sortBy and asc_desc are passed to DatabaseManager unchanged. The activity supplies both
         * the dialog's window and the footer view updated at the end.
         */
        public LoadInternalDeliveryNotesDataTask(InternalDeliveryNotesListActivity activity, InternalDeliveryNotesListAdapter adapter,
                                       String objectId, String sortBy, String asc_desc)
        {
            this.context = activity.getApplicationContext();
            this.activity = activity;
            this.objectId = objectId;
            this.sortBy = sortBy;
            this.asc_desc = asc_desc;
            this.adapter = adapter;
        }

        private List<InternalDeliveryNote> getData()
        {
            return DatabaseManager.getInternalDeliveryNotes(objectId, sortBy, asc_desc);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(activity);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Incarcare avize transfer intern ... ");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            P.ls("LoadInvoicesDataTask -> doInBackground");
            // The database read happens here on a worker thread. The list is kept in items for
            // onPostExecute, which runs afterwards on the UI thread.
            items = getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            P.ls("LoadInternalDeliveryNotesDataTask -> onPostExecute -> " + items.size());
            adapter.setItems(items);
            pd.dismiss();
            // The total is read from the adapter after it receives the new rows.
            activity.invoiceTotalFooter.setText("Total \n" + adapter.getTotalInvoicesValue());
        }
}
