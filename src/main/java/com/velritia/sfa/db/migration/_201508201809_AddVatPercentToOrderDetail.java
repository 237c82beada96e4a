/*
 * Adds a nullable numeric VATPercent column to OrderDetail and fills it in, only when the column
 * is first added.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201508201809_AddVatPercentToOrderDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetail", "VATPercent")) {
            db.execSQL("alter table OrderDetail add VATPercent numeric null");
            // Each detail line takes the VATPercent of the Item with the same ItemId; when no item
            // matches or the item's VATPercent is null, ifnull stores 24.
            db.execSQL("update OrderDetail  set VATPercent = ifnull((select VATPercent from Item where Item.ItemId = OrderDetail.ItemId ) , 24);");
        }
    }
}
