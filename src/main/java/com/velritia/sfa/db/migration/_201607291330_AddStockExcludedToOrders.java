/*
 * Adds StockExcluded to Orders as not null with default 0; SQLite accepts a not-null added column
 * only because a non-null default is given.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291330_AddStockExcludedToOrders extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "Orders", "StockExcluded")){
            sqLiteDatabase.execSQL("alter table Orders add column StockExcluded integer not null Default 0");
        }
    }
}
