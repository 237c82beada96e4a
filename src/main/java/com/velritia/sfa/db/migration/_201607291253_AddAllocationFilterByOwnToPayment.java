/*
 * Adds AllocationFilterByOwn to Payment with default 0 if it is missing. SQLite maps the bit type
 * to numeric affinity, so existing rows hold the integer 0.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291253_AddAllocationFilterByOwnToPayment extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        
        if (!dbColumnExists(db, "Payment", "AllocationFilterByOwn")) {
            db.execSQL("alter table Payment add AllocationFilterByOwn bit default 0");
        }
        
    }
}
