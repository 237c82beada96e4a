/*
 * Adds FinancialFreeTxt to CustomerLocation when it is missing. SQLite gives varchar(300) text
 * affinity and does not enforce the 300-character length.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291316_AddFinancialFreeTxtToCustomerLocation extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "CustomerLocation", "FinancialFreeTxt")) {
            db.execSQL("alter table CustomerLocation add column FinancialFreeTxt varchar(300)");
        }
    }
}
