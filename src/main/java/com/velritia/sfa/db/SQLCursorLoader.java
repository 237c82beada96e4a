/*
 * Runs a fixed SQL string on the app database from CursorLoader's background thread and hands the
 * filled cursor back to the framework.
 */
package com.velritia.sfa.db;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.velritia.sfa.SFA;

/**
 * Framework loader that runs one SQL query on the app database in the background (used by
 * LoaderObject). CursorLoader keeps the cursor and closes it when replaced or when the loader is
 * reset.
 */
public class SQLCursorLoader extends CursorLoader {

    private final String mQuery;

    public SQLCursorLoader(Context context, String query) {
        super(context);
        mQuery = query;
    }

    @Override
    public Cursor loadInBackground() {
        // No selection arguments are passed, so the query text must hold no ? placeholders.
        Cursor cursor = SFA.get().getDB().rawQuery(mQuery, null);
        if (cursor != null) {
            // fill the window here, not on the UI thread
            cursor.getCount();
        }
        return cursor;
    }
}
