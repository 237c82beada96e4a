/*
 * Adds an integer IsStockAffected column to Document defaulting to 1, so existing documents read
 * 1; skipped when the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291400_AddIsStockAffectedToDocument extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if(!dbColumnExists(db, "Document", "IsStockAffected")){
            db.execSQL("alter table Document add column IsStockAffected int default (1)");
        }
    }

}
