/*
 * Adds a nullable text PersonIdentityCardNo column to Customer; the dbColumnExists check keeps a
 * second run from failing on a column that already exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201508051320_AddPersonIdentityCardNoToCustomer extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "PersonIdentityCardNo")) {
            db.execSQL("alter table Customer add PersonIdentityCardNo text null");
        }
    }
}
