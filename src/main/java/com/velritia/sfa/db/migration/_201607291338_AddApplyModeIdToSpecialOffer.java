/*
 * Adds a nullable integer ApplyModeId column to SpecialOffer when dbColumnExists reports it
 * absent; rows already stored get NULL in it.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291338_AddApplyModeIdToSpecialOffer extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOffer", "ApplyModeId")){
            sqLiteDatabase.execSQL("alter table SpecialOffer add ApplyModeId integer null");
        }
    }
}
