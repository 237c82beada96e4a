/*
 * Adds an integer column VATId to PriceListDetail, skipping the alter when dbColumnExists reports
 * the column already present, so reruns succeed.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201608171549_AddVATIdToPriceListDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PriceListDetail", "VATId")) {
            db.execSQL("ALTER TABLE PriceListDetail ADD COLUMN VATId integer");
        }
    }
}
