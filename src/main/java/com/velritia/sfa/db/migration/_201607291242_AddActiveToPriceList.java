/*
 * Adds PriceList.Active with default 1. The column check keeps a second run from failing on a
 * duplicate column.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291242_AddActiveToPriceList extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PriceList", "Active")) {
            db.execSQL("alter table PriceList add Active integer default(1)");
        }
    }
}
