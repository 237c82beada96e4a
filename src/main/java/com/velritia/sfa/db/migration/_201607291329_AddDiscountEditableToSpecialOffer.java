/*
 * Adds a nullable integer DiscountEditable column to SpecialOffer, so existing rows read NULL
 * until written; skipped if the column is already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291329_AddDiscountEditableToSpecialOffer extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOffer", "DiscountEditable")) {
            sqLiteDatabase.execSQL("alter table SpecialOffer add DiscountEditable integer null");
        }
    }
}
