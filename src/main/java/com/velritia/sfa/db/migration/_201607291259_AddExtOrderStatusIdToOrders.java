/*
 * Adds ExtOrderStatusId to Orders when it is absent. The int type gets integer affinity in SQLite,
 * and old orders hold null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291259_AddExtOrderStatusIdToOrders extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Orders", "ExtOrderStatusId")) {
            db.execSQL("alter table Orders add ExtOrderStatusId int");
        }
    }
}
