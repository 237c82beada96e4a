/*
 * Adds a numeric PriceWithVAT column to PriceListDetail with no default, so existing rows read it
 * as NULL; skipped when dbColumnExists finds it.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291326_AddPriceWithVATToPriceListDetail extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "PriceListDetail", "PriceWithVAT")){
            sqLiteDatabase.execSQL("Alter Table PriceListDetail Add Column PriceWithVAT numeric");
        }
    }
}
