/*
 * Spinner adapter over a cursor that shows the first "from" column in the platform's single-text
 * item and identifies each row by its _id column as a string.
 */
package com.velritia.sfa.reports;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

/**
 * Each bound row view is tagged with its _id string, and getItem returns that string rather
 * than a row object.
 */
public class SpinnerFilterCursorAdapter extends SimpleCursorAdapter {
    Context mContext;

    @Override
    public Object getItem(int position) {
        Cursor c = this.getCursor();
        // Moves the adapter's shared cursor, so anything that reads the cursor afterwards sees
        // this row.
        c.moveToPosition(position);
        return c.getString(c.getColumnIndex("_id"));
    }

    public SpinnerFilterCursorAdapter(Context context, Cursor c, String[] from) {
        // Flags 0 registers no content observer, so the list changes only when a new cursor is
        // swapped in.
        super(context, android.R.layout.simple_spinner_item, c, from, new int[] {android.R.id.text1 }, 0);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        view.setTag(cursor.getString(cursor.getColumnIndex("_id")));
    }
}
