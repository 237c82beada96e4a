package com.velritia.sfa.db;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.velritia.sfa.SFA;

/**
 * Framework loader that runs one SQL query on the app database in the background (used by
 * LoaderObject). The cursor it holds is closed when replaced or when the loader is reset.
 */
public class SQLCursorLoader extends AsyncTaskLoader<Cursor> {

    private final String mQuery;
    private Cursor mCursor;

    public SQLCursorLoader(Context context, String query) {
        super(context);
        mQuery = query;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = SFA.get().getDB().rawQuery(mQuery, null);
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
