/*
 * Adds a nullable datetime BBD column to Item, leaving existing rows null, only when the column
 * check reports it missing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291206_AddBBDToItem extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "BBD")) {
            db.execSQL("ALTER TABLE Item ADD COLUMN BBD datetime NULL");
        }
    }
}
