/*
 * Adds Active to ItemStockBySite as not null with default 1, so every existing stock row reads 1;
 * SQLite needs that default for a not-null column.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291351_AddActiveToItemStockBySite extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "ItemStockBySite", "Active")){
            sqLiteDatabase.execSQL("alter table ItemStockBySite add column Active numeric not null default(1)");
        }
    }
}
