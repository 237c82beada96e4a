/*
 * Adds a nullable text OrderDetailId column to DocumentDetail, leaving existing rows null; it is
 * skipped when the column check finds it present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291202_AddOrderDetailIdToDocumentDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "DocumentDetail", "OrderDetailId")) {
            db.execSQL("ALTER TABLE DocumentDetail ADD COLUMN OrderDetailId text NULL");
        }
    }
}
