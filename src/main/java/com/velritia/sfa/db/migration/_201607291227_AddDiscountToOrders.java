/*
 * Adds a numeric Discount column with no default to Orders, leaving existing rows null, only when
 * the column check reports it missing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291227_AddDiscountToOrders extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Orders", "Discount"))
            db.execSQL("alter table Orders Add column Discount numeric");
    }
}
