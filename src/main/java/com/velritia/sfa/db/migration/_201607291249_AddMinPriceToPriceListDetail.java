/*
 * Adds PriceListDetail.MinPrice with default 0.01 when it is missing. Every existing price line
 * therefore gets 0.01 rather than null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291249_AddMinPriceToPriceListDetail extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PriceListDetail", "MinPrice")) {
            db.execSQL("alter table PriceListDetail add MinPrice numeric default(0.01)");
        }
    }
}
