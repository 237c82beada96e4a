/*
 * Adds a nullable numeric Discount column to SpecialOfferDetail only when dbColumnExists reports
 * it missing, leaving existing rows with NULL in that column.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291334_AddDiscountToSpecialOfferDetail extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOfferDetail", "Discount")){
            sqLiteDatabase.execSQL("alter table SpecialOfferDetail add Discount numeric null");
        }
    }
}
