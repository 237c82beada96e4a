/*
 * Adds a nullable numeric DiscountMinAmount column to SpecialOfferDetail; no default is given, so
 * existing rows read NULL, and a present column skips the alter.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291335_AddDiscountMinAmountToSpecialOfferDetail extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOfferDetail", "DiscountMinAmount")){
            sqLiteDatabase.execSQL("alter table SpecialOfferDetail add DiscountMinAmount numeric null");
        }
    }
}
