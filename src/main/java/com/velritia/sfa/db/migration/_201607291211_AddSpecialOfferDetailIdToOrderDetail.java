/*
 * Adds a nullable int SpecialOfferDetailId column to OrderDetail, leaving existing rows null; it
 * is skipped when the column check finds it already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291211_AddSpecialOfferDetailIdToOrderDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetail", "SpecialOfferDetailId")) {
            db.execSQL("ALTER TABLE OrderDetail ADD COLUMN SpecialOfferDetailId int null");
        }
    }
}
