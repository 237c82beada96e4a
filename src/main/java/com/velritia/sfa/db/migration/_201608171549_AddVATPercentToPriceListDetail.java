/*
 * Adds an integer column VATPercent to PriceListDetail, skipping the alter when dbColumnExists
 * reports the column already present, so reruns succeed.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201608171549_AddVATPercentToPriceListDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PriceListDetail", "VATPercent")) {
            db.execSQL("ALTER TABLE PriceListDetail ADD COLUMN VATPercent integer");
        }
    }
}
