/*
 * Adds a nullable int SODGroupConditionId column to DocumentDetail, leaving existing rows null; it
 * is skipped when the column check finds it already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291217_AddSODGroupConditionIdToDocumentDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "DocumentDetail", "SODGroupConditionId")) {
            db.execSQL("ALTER TABLE DocumentDetail ADD COLUMN SODGroupConditionId int null");
        }
    }
}
