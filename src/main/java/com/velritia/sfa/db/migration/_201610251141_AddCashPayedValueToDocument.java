/*
 * Adds CashPayedValue to Document when absent; NOT NULL requires DEFAULT 0, which also gives every
 * existing document the value 0.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201610251141_AddCashPayedValueToDocument extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Document", "CashPayedValue")) {
            db.execSQL("alter table Document add column CashPayedValue numeric NOT NULL DEFAULT 0");
        }
    }
}
