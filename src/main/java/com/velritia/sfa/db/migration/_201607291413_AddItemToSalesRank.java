/*
 * Adds a nullable text column SalesRank to Item, only when dbColumnExists reports it missing, so a
 * rerun does not fail.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291413_AddItemToSalesRank extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "SalesRank")) {
            db.execSQL("alter table Item add SalesRank text null");
        }
    }
}
