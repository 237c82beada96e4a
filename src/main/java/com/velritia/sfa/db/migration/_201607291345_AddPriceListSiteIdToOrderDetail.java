/*
 * Adds a nullable int PriceListSiteId column to OrderDetail, appended after the existing columns;
 * current rows hold NULL, and a present column skips it.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291345_AddPriceListSiteIdToOrderDetail extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "OrderDetail", "PriceListSiteId")){
            sqLiteDatabase.execSQL("Alter Table OrderDetail add column PriceListSiteId int null");
        }
    }
}
