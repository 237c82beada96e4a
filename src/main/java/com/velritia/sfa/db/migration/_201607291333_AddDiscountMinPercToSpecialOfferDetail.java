/*
 * Adds a nullable numeric DiscountMinPerc column to SpecialOfferDetail without a default, so
 * current rows hold NULL; skipped when already present in the table.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291333_AddDiscountMinPercToSpecialOfferDetail extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOfferDetail", "DiscountMinPerc")){
            sqLiteDatabase.execSQL("alter table SpecialOfferDetail add DiscountMinPerc numeric null");
        }
    }
}
