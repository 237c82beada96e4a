/*
 * Drops every index not named sqlite_autoindex_*, runs the index script, then rebuilds all indexes
 * with REINDEX.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class _201610281738_reindex extends Migration {
    private static final String SQLITE_AUTOINDEX_PREFIX = "sqlite_autoindex_";

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        // Index names are collected into a list first, so that the cursor over sqlite_master is
        // closed before any schema change.
        List<String> indexes = new ArrayList<String>();
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'index'", null);
        if (cursor.moveToFirst()) {
            do {
                // SQLite creates sqlite_autoindex_* indexes for UNIQUE and PRIMARY KEY constraints
                // and does not allow them to be dropped, so they are skipped.
                if (!cursor.getString(0).startsWith(SQLITE_AUTOINDEX_PREFIX)) {
                    indexes.add(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        for (String index : indexes) {
            db.execSQL("drop index " + index);
        }
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_indexes);

        db.execSQL("REINDEX");
    }
}
