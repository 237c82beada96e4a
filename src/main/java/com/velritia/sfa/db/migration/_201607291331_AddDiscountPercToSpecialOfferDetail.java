/*
 * Adds a nullable numeric DiscountPerc column to SpecialOfferDetail; existing detail rows read
 * NULL, and the alter is skipped when the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291331_AddDiscountPercToSpecialOfferDetail extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOfferDetail", "DiscountPerc")){
            sqLiteDatabase.execSQL("alter table SpecialOfferDetail add DiscountPerc numeric null");
        }
    }
}
