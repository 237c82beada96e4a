/*
 * Adds a text CreditControlType_Android column with no default to Customer, so existing rows hold
 * null; it is skipped when the column check finds it present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291221_AddCreditControlType_AndroidToCustomer extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "CreditControlType_Android")) {
            db.execSQL("ALTER TABLE Customer ADD COLUMN CreditControlType_Android text");
        }
    }
}
