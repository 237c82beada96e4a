/*
 * Adds a nullable integer PriceListSiteId column to Item, guarded by dbColumnExists so a repeated
 * run is a no-op.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201510021718_AddPriceListSiteIdToItem extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "PriceListSiteId")) {
            db.execSQL("alter table Item add PriceListSiteId integer null");
        }
    }
}
