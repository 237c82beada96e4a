/*
 * Adds IsForAllItems to SpecialOffer as a nullable integer with no default, so existing offers
 * read NULL, not 0; skipped if present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291340_AddIsForAllItemsToSpecialOffer extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOffer", "IsForAllItems")){
            sqLiteDatabase.execSQL("alter table SpecialOffer add IsForAllItems integer null");
        }
    }
}
