/*
 * Adds a nullable smallint BlockAfterCreditLimit column to CustomerLocation, leaving existing rows
 * null; it is skipped when the column check finds it already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291220_AddBlockAfterCreditLimitToCustomerLocation extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "CustomerLocation", "BlockAfterCreditLimit")) {
            db.execSQL("ALTER TABLE CustomerLocation ADD COLUMN BlockAfterCreditLimit smallint null");
        }
    }
}
