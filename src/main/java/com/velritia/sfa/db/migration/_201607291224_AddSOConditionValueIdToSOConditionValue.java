/*
 * Adds an int SOConditionValueId column to SOConditionValue, leaving existing rows null; it is
 * skipped when the column check finds it already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291224_AddSOConditionValueIdToSOConditionValue extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SOConditionValue", "SOConditionValueId"))
            db.execSQL("Alter table SOConditionValue add column\tSOConditionValueId int");
    }
}
