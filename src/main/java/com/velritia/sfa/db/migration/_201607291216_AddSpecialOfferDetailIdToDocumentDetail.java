/*
 * Adds a nullable int SpecialOfferDetailId column to DocumentDetail, leaving existing rows null;
 * it is skipped when the column check finds it already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291216_AddSpecialOfferDetailIdToDocumentDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "DocumentDetail", "SpecialOfferDetailId")) {
            db.execSQL("ALTER TABLE DocumentDetail ADD COLUMN SpecialOfferDetailId int null");
        }
    }
}
