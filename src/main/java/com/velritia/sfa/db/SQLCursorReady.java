/*
 * Callback that hands a Cursor to whoever implements cursorReady.
 */
package com.velritia.sfa.db;

import android.database.Cursor;

public interface SQLCursorReady {
    public void cursorReady(Cursor c);
}
