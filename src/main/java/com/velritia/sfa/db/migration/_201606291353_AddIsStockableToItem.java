/*
 * Adds a not-null integer IsStockable column with default 0 to Item, so existing rows read 0.
 * Nothing runs if the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201606291353_AddIsStockableToItem extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "IsStockable"))
            db.execSQL("alter table Item add IsStockable integer not null default 0");
    }
}
