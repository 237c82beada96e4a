/*
 * Adds a numeric QttyOrdered column to OrderDetail, skipped when dbColumnExists finds the column
 * already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509081931_AddQttyOrderedToOrderDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetail", "QttyOrdered")) {
            db.execSQL("alter table OrderDetail add QttyOrdered numeric");
        }
    }
}
