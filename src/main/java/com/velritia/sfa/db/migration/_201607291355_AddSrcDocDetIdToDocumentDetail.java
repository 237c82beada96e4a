/*
 * Adds a nullable numeric SrcDocDetId column to DocumentDetail, leaving existing detail rows NULL;
 * the dbColumnExists check skips it when already there.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291355_AddSrcDocDetIdToDocumentDetail extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "DocumentDetail", "SrcDocDetId")){
            sqLiteDatabase.execSQL("ALTER TABLE DocumentDetail ADD COLUMN SrcDocDetId numeric null");
        }
    }
}
