/*
 * Adds PriceListId to OrderDetail with the int type name, which SQLite gives integer affinity;
 * existing rows hold NULL, skipped if present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291344_AddPriceListIdToOrderDetail extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "OrderDetail", "PriceListId")){
            sqLiteDatabase.execSQL("Alter Table OrderDetail add column PriceListId int null");
        }
    }
}
