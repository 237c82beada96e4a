/*
 * Adds an nvarchar(16) SpOfferCode column to OrderDetail with no default, so existing rows hold
 * null; it is skipped when already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291207_AddSpOfferCodeToOrderDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetail", "SpOfferCode")) {
            db.execSQL("ALTER TABLE OrderDetail ADD COLUMN SpOfferCode nvarchar(16)");
        }
    }
}
