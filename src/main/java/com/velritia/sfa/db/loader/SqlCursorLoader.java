/*
 * Runs a caller-supplied query off the UI thread as a support CursorLoader: the listener builds
 * the cursor in loadInBackground, and the loader hands it to the UI.
 */
package com.velritia.sfa.db.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

/**
 * Loads the cursor its listener builds on a background thread; the support CursorLoader keeps it
 * until it is replaced or the loader is reset (then it is closed).
 */
public class SqlCursorLoader extends CursorLoader {

    /** Builds the cursor; runs on the loader's background thread. */
    public interface CursorLoaderListener {
        Cursor getCursor();
    }

    private final CursorLoaderListener mListener;

    public SqlCursorLoader(Context context, CursorLoaderListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public Cursor loadInBackground() {
        // A null cursor is returned untouched; otherwise the getCount call below makes the query
        // run on this thread.
        Cursor cursor = mListener.getCursor();
        if (cursor != null) {
            // fill the window here, not on the UI thread
            cursor.getCount();
        }
        return cursor;
    }
}
