/*
 * Adds DueDays to CustomerLocation with default 0 only if it is absent. Existing locations
 * therefore read 0 rather than null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291318_AddDueDaysToCustomerLocation extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "CustomerLocation", "DueDays")) {
            db.execSQL("alter table CustomerLocation add DueDays integer default(0)");
        }
    }
}
