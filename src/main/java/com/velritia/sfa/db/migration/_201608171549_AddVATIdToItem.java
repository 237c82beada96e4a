/*
 * Adds an integer column VATId to Item, skipping the alter when dbColumnExists reports the column
 * already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201608171549_AddVATIdToItem extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "VATId")) {
            db.execSQL("ALTER TABLE Item ADD COLUMN VATId integer");
        }
    }
}
