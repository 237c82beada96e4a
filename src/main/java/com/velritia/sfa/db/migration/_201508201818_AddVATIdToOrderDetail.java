/*
 * Adds a nullable integer VATId column to OrderDetail, skipped through dbColumnExists when the
 * column is already there.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201508201818_AddVATIdToOrderDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetail", "VATId")) {
            db.execSQL("alter table OrderDetail add VATId integer null");
        }
    }
}
