/*
 * Sets OrderDetail.SpecialOfferId to a real null wherever it holds an empty string or the text
 * 'null'. A rerun finds nothing left to change.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291311_FixSpecialOfferIdOnOrderDetail extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        db.execSQL("update OrderDetail set SpecialOfferId = null where SpecialOfferId in ('','null')");
    }
}
