/*
 * Adds a nullable integer ComputingModeId column to SpecialOffer; existing offers read NULL until
 * set, and the existence check skips the alter on a rerun.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291337_AddComputingModeIdToSpecialOffer extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOffer", "ComputingModeId")){
            sqLiteDatabase.execSQL("alter table SpecialOffer add ComputingModeId integer null");
        }
    }
}
