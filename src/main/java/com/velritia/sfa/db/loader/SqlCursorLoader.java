package com.velritia.sfa.db.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the cursor its listener builds on a background thread and keeps it until it is replaced or
 * the loader is reset (then it is closed), like the support CursorLoader.
 */
public class SqlCursorLoader extends AsyncTaskLoader<Cursor> {

    /** Builds the cursor; runs on the loader's background thread. */
    public interface CursorLoaderListener {
        Cursor getCursor();
    }

    private final CursorLoaderListener mListener;
    private Cursor mCursor;

    public SqlCursorLoader(Context context, CursorLoaderListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = mListener.getCursor();
        if (cursor != null) {
            // fill the window here, not on the UI thread
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
