/*
 * Adds a numeric WarningLimit column to CustomerLocation; SQLite can add a NOT NULL column to a
 * table with rows only because DEFAULT 0 fills them.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291225_AddWarningLimitToCustomerLocation extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "CustomerLocation", "WarningLimit"))
            db.execSQL("Alter table CustomerLocation add column WarningLimit numeric  NOT NULL DEFAULT 0");
    }
}
