/*
 * Adds a nullable nvarchar(16) SpOfferCode column to DocumentDetail, leaving existing rows null;
 * it is skipped when the column check finds it present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291215_AddSpOfferCodeToDocumentDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "DocumentDetail", "SpOfferCode")) {
            db.execSQL("ALTER TABLE DocumentDetail ADD COLUMN SpOfferCode nvarchar(16) NULL");
        }
    }
}
