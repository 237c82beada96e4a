/*
 * Adds a nullable integer column PriceListSiteId to Item, guarded by dbColumnExists so the alter
 * is skipped when the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291414_AddPriceListSiteIdToItem extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "PriceListSiteId")) {
            db.execSQL("alter table Item add PriceListSiteId integer null");
        }
    }
}
