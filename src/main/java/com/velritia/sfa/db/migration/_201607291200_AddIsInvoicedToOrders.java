/*
 * Adds a bit column IsInvoiced with default 0 to Orders, so existing rows read 0; it is skipped
 * when the column check finds it present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291200_AddIsInvoicedToOrders extends  Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Orders", "IsInvoiced")) {
            db.execSQL("ALTER TABLE Orders ADD COLUMN IsInvoiced bit default 0");
        }
    }
}
