/*
 * Adds a nullable SpecialOfferId column to OrderDetail, declared as ints with no default; it is
 * skipped when the column check finds it present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291203_AddSpecialOfferIdToOrderDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetail", "SpecialOfferId")) {
            db.execSQL("ALTER TABLE OrderDetail ADD COLUMN SpecialOfferId ints NULL");
        }
    }
}
