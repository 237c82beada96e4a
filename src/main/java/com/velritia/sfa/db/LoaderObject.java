/*
 * Uses an Activity's LoaderManager to run a SQL query string in the background and hand the
 * resulting cursor to an adapter. query() stores the string and restarts the loader under this
 * object's id. The framework then calls onCreateLoader, which builds an SQLCursorLoader from the
 * stored string. It later calls onLoadFinished or onLoaderReset, which pass the cursor, or null,
 * to the adapter. The adapter has to be set through setAdapter or a setDefaultAdapter overload
 * before results arrive; otherwise a result is only logged as an error.
 */
package com.velritia.sfa.db;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListAdapter;

public class LoaderObject implements LoaderManager.LoaderCallbacks<Cursor> {
    private final String TAG = "LoaderManager";

    /**
     * Shared by all instances and pre-incremented in each constructor, so ids start at 1 and
     * differ between instances, which keeps their loaders in one LoaderManager from replacing each
     * other.
     */
    private static int lastId = 0;

    protected int    mId;
    /**
     * Used only as a label in the log line written by onCreateLoader.
     */
    protected String mInfo = "general";
    protected String mQuery;

    protected Context mContext;
    protected LoaderManager mLoaderManager;

    public SQLCursorReady adapter;

    /***********************************************
     * constructors
     **********************************************/

    public LoaderObject(Context context) throws ClassCastException {
        mContext = context;

        // Only an Activity context supplies a LoaderManager here; any other Context makes the cast
        // fail, and the exception is printed and rethrown, so no object is built.
        try {
            mLoaderManager = (((Activity)context).getLoaderManager());

        } catch (ClassCastException ex) {
            ex.printStackTrace();
            throw ex;
        }

        mId = ++lastId;
    }

    /***********************************************
     * adapter-related methods
     **********************************************/

    public void setAdapter(SQLCursorReady newAdapter) {
        adapter = newAdapter;
    }

    public void setDefaultAdapter() {
        adapter = new SQLSimpleCursorAdapter(mContext);
    }

    public void setDefaultAdapter(String defaultColumnName) {
        adapter = new SQLSimpleCursorAdapter(mContext, defaultColumnName);
    }

    public void setDefaultAdapter(String defaultColumnName1, String defaultColumnName2) {
        adapter = new SQLSimpleCursorAdapter(mContext, defaultColumnName1, defaultColumnName2);
    }

    public ListAdapter getListAdapter() {
        ListAdapter adapter = null;

        try {
            // The cast succeeds only when the current SQLCursorReady also implements ListAdapter;
            // otherwise the ClassCastException is printed and null is returned, as it also is when
            // no adapter is set.
            adapter = (ListAdapter)this.adapter;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return adapter;
    }

    /***********************************************
     * the query
     **********************************************/

    public void query(String queryString) {
        // restartLoader replaces any existing loader with the same id and calls onCreateLoader
        // again, so each query on the same object runs its own query string.
        mQuery = queryString;

        Log.i(TAG, String.format("new query created(loader id %s)",mId));

        // A null Bundle is enough because onCreateLoader reads the query from mQuery, not from
        // loader arguments.
        mLoaderManager.restartLoader(mId, null, this);
    }

    /***********************************************
     * LoaderCallbacks<Cursor> implementation
     **********************************************/

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Log.i(TAG, String.format("[%s] %s", mInfo, mQuery));

        return new SQLCursorLoader(mContext, mQuery);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (adapter == null) Log.e(TAG, "Adapter is null.Should be set before query");
        else                 adapter.cursorReady(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // On reset the adapter is given null, so it stops using the previous cursor.
        if (adapter == null) Log.e(TAG, "Adapter is null.Should be set before query");
        else                 adapter.cursorReady(null);
    }
}
