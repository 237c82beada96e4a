/*
 * Adds an integer column SODConditionValueId to SODConditionValue, skipping the alter when
 * dbColumnExists reports the column already present, so reruns succeed.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291418_AddSODConditionValueIdToSODConditionValue extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SODConditionValue", "SODConditionValueId")) {
        	db.execSQL("alter table SODConditionValue add SODConditionValueId INTEGER");
        }
    }
}
