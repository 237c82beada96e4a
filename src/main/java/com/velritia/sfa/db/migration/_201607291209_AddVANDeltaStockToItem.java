/*
 * Adds a nullable numeric VANDeltaStock column to Item whose default 0 fills existing rows; it is
 * skipped when the column check finds it present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291209_AddVANDeltaStockToItem extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "VANDeltaStock")) {
            db.execSQL("ALTER TABLE Item ADD COLUMN VANDeltaStock numeric null default(0)");
        }
    }
}
