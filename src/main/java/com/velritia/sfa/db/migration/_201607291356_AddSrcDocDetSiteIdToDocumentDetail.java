/*
 * Adds a nullable numeric SrcDocDetSiteId column to DocumentDetail, guarded by dbColumnExists like
 * SrcDocDetId, so a repeated up changes nothing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291356_AddSrcDocDetSiteIdToDocumentDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if(!dbColumnExists(db, "DocumentDetail", "SrcDocDetSiteId")){
            db.execSQL("ALTER TABLE DocumentDetail ADD COLUMN SrcDocDetSiteId numeric null");
        }
    }
}
