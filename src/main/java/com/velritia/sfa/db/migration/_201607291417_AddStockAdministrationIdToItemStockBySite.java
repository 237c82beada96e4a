/*
 * Adds an integer column StockAdministrationId to ItemStockBySite, skipping the alter when
 * dbColumnExists reports the column already present, so reruns succeed.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291417_AddStockAdministrationIdToItemStockBySite extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "ItemStockBySite", "StockAdministrationId")) {
        	db.execSQL("alter table ItemStockBySite add StockAdministrationId INTEGER");
        }
    }
}
