/*
 * Adds a text column Status to Document, skipping the alter when dbColumnExists reports it
 * present, so reruns do not fail.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291421_AddStatusToDocument extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Document", "Status")) {
        	db.execSQL("ALTER TABLE Document ADD COLUMN Status TEXT");
        }
    }
}
