/*
 * Adds a nullable text PersonPIN column to Customer, guarded by dbColumnExists so running up twice
 * does not fail on an existing column.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201508051319_AddPersonPINToCustomer extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "PersonPIN")) {
            db.execSQL("alter table Customer add PersonPIN text null");
        }
    }
}
