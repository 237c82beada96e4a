/*
 * Loads fiscal notes for a FiscalNotesListActivity off the UI thread. A spinner dialog shows while
 * DatabaseManager.getFiscalNotes runs with the given id, sort column and direction. When loading
 * finishes, the results go into the adapter, the dialog closes and the activity's total footer is
 * updated. As with any AsyncTask, each instance can be executed once.
 */
package com.velritia.sfa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velritia.sfa.adapters.FiscalNotesListAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FiscalNote;

import java.util.List;

public class LoadFiscalNotesDataTask extends AsyncTask<Void, Void, Void>
{
    ProgressDialog pd;

        private List<FiscalNote> items;

        Context context;
        FiscalNotesListActivity activity;
        String objectId;
        String sortBy;
        String asc_desc;

        FiscalNotesListAdapter adapter;

        /**
         * The activity is kept for two jobs: it owns the dialog window, and onPostExecute writes
         * to its invoiceTotalFooter.
         */
        public LoadFiscalNotesDataTask(FiscalNotesListActivity activity, FiscalNotesListAdapter adapter,
                                       String objectId, String sortBy, String asc_desc)
        {
            this.context = activity.getApplicationContext();
            this.activity = activity;
            this.objectId = objectId;
            this.sortBy = sortBy;
            this.asc_desc = asc_desc;
            this.adapter = adapter;
        }

        private List<FiscalNote> getData()
        {
            return DatabaseManager.getFiscalNotes(objectId, sortBy, asc_desc);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(activity);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Incarcare bonuri fiscale ... ");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            P.ls("LoadInvoicesDataTask -> doInBackground");
            // Runs on a background thread. items is read only in onPostExecute, which AsyncTask
            // runs on the UI thread after this method returns.
            items = getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            P.ls("LoadInvoicesDataTask -> onPostExecute -> " + items.size());
            adapter.setItems(items);
            pd.dismiss();
            // The footer total is read from the adapter after setItems, so it covers the rows just
            // loaded.
            activity.invoiceTotalFooter.setText("Total \n" + adapter.getTotalInvoicesValue());
        }
}
