/*
 * Adds PaymentTypeId to CustomerLocation with default 32, which SQLite writes into every existing
 * row. The migration is skipped when the column already exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291317_AddPaymentTypeIdToCustomerLocation extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "CustomerLocation", "PaymentTypeId")) {
            db.execSQL("alter table CustomerLocation add PaymentTypeId integer default(32)");
        }
    }
}
