/*
 * Adds a nullable integer MaxNumber column to DocumentNumber, leaving existing rows null; it is
 * skipped when the column check finds it present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291204_AddMaxNumberToDocumentNumber extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "DocumentNumber", "MaxNumber")) {
            db.execSQL("ALTER TABLE DocumentNumber ADD COLUMN MaxNumber integer NULL");
        }
    }
}
