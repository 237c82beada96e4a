/*
 * Adds IsBlockedOnHolding to Customer only if it is absent. It is declared not null with default
 * 0, which every existing customer receives.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291255_AddIsBlockedOnHoldingToCustomer extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "IsBlockedOnHolding")) {
            db.execSQL("Alter Table Customer Add column IsBlockedOnHolding integer not null Default 0");
        }
    }
}
