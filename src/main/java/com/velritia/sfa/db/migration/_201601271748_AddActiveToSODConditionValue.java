/*
 * Adds a not-null integer Active column with default 1 to SODConditionValue, so existing rows read
 * 1. Nothing runs if the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601271748_AddActiveToSODConditionValue extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SODConditionValue", "Active"))
            db.execSQL("alter table SODConditionValue add Active integer not null default 1");
    }
}
