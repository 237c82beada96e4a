/*
 * Adds an IsBlockedOnDivision integer column to Customer; its not null constraint is allowed on
 * existing rows because default 0 fills them.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291233_AddIsBlockedOnDivisionToCustomer extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "IsBlockedOnDivision"))
            db.execSQL("Alter Table Customer Add column IsBlockedOnDivision integer not null Default 0");
    }
}
