/*
 * Adds a nullable int MultiplyFactor column to OrderDetail, leaving existing rows null; it is
 * skipped when the column check finds it present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291213_AddMultiplyFactorToOrderDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetail", "MultiplyFactor")) {
            db.execSQL("ALTER TABLE OrderDetail ADD COLUMN MultiplyFactor int null");
        }
    }
}
