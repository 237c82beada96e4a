/*
 * Adds a nullable numeric DiscountMaxPerc column to SpecialOfferDetail, guarded by dbColumnExists
 * so a second run of up leaves the table unchanged.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291332_AddDiscountMaxPercToSpecialOfferDetail extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOfferDetail", "DiscountMaxPerc")){
			sqLiteDatabase.execSQL("alter table SpecialOfferDetail add DiscountMaxPerc numeric null");
		}
    }
}
