/*
 * Adds a nullable integer ManualBlock column to Customer when it is missing. Existing customers
 * get null, because no default is set.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291300_AddManualBlockToCustomer extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "ManualBlock")) {
            db.execSQL("alter table Customer add column ManualBlock integer");
        }
    }
}
