/*
 * Adds a nullable numeric DiscountMaxAmount column to SpecialOfferDetail, checking dbColumnExists
 * first because SQLite rejects adding a column whose name is already taken.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291336_AddDiscountMaxAmountToSpecialOfferDetail extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOfferDetail", "DiscountMaxAmount")){
            sqLiteDatabase.execSQL("alter table SpecialOfferDetail add DiscountMaxAmount numeric null");
        }
    }
}
