/*
 * Adds IsNotOrder, a not-null integer with default 0, to Orders and flags existing orders, only on
 * the run that adds the column.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201606221039_AddIsNotOrderToOrders extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Orders", "IsNotOrder")) {
            db.execSQL("alter table Orders add IsNotOrder integer not null default 0");

            // Any OrderNo containing F sets the flag to 1, for example 'AF12'. SQLite LIKE ignores
            // ASCII case, so 'af12' matches too.
            db.execSQL("update Orders set IsNotOrder = 1 where OrderNo like '%F%'");
        }
    }
}
