/*
 * Binds one or two named cursor columns to the text views of the platform's simple list rows. It
 * starts with no cursor and takes each new one through cursorReady.
 */
package com.velritia.sfa.db;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * List adapter that shows one or two columns of a LoaderObject's query with the platform's
 * simple list rows. The cursors belong to the loader, which closes them, so they are only swapped.
 */
public class SQLSimpleCursorAdapter extends SimpleCursorAdapter implements SQLCursorReady {

    /** Column shown when none is given. */
    private static final String DEFAULT_COLUMN = "Name";

    public SQLSimpleCursorAdapter(Context context) {
        this(context, DEFAULT_COLUMN);
    }

    public SQLSimpleCursorAdapter(Context context, String columnName) {
        // Flags 0 registers no content observer, so the list changes only when a new cursor is
        // swapped in.
        super(context, android.R.layout.simple_list_item_1, null,
                new String[]{columnName}, new int[]{android.R.id.text1}, 0);
    }

    public SQLSimpleCursorAdapter(Context context, String columnName1, String columnName2) {
        super(context, android.R.layout.simple_list_item_2, null,
                new String[]{columnName1, columnName2}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
    }

    @Override
    public void cursorReady(Cursor c) {
        // SwapCursor, unlike changeCursor, does not close the old cursor.
        swapCursor(c);
    }
}
