/*
 * Adds a numeric PriceWithVAT column to OrderDetail, leaving existing rows NULL; a column already
 * present skips the alter.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291406_AddPriceWithVATToOrderDetail extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if(!dbColumnExists(db, "OrderDetail", "PriceWithVAT")){
            db.execSQL("alter table OrderDetail add PriceWithVAT numeric");
        }
    }
}
