/*
 * Adds a nullable integer DiscountItemId column to SpecialOffer with no constraint or default,
 * skipping the alter if the column already exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291339_AddDiscountItemIdToSpecialOffer extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOffer", "DiscountItemId")){
            sqLiteDatabase.execSQL("alter table SpecialOffer add DiscountItemId integer null");
        }
    }
}
