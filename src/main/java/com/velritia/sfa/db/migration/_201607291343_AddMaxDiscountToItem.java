/*
 * Adds a nullable numeric MaxDiscount column to Item, left NULL on existing rows, and skips it
 * when the column already exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291343_AddMaxDiscountToItem extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "Item", "MaxDiscount")){
            sqLiteDatabase.execSQL("alter table Item add MaxDiscount numeric null");
        }
    }
}
