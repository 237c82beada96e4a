/*
 * Adds IsBlockedOnDivision to Customer as a not-null integer defaulting to 0. SQLite needs that
 * non-null default to add a not-null column to a table that has rows.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291254_AddIsBlockedOnDivisionToCustomer extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "IsBlockedOnDivision")) {
            db.execSQL("Alter Table Customer Add column IsBlockedOnDivision integer not null Default 0");
        }
    }
}
