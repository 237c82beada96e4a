/*
 * Adds an IsBlockedOnPartnerAddress integer column to Customer; its not null constraint works on
 * existing rows because default 0 fills them.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291236_AddIsBlockedOnPartnerAddressToCustomer extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "IsBlockedOnPartnerAddress"))
            db.execSQL("Alter Table Customer Add column IsBlockedOnPartnerAddress integer not null default 0");
    }
}
