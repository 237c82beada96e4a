/*
 * Adds an integer column SODConditionValueId to the OrderDetail table, skipping the alter when
 * dbColumnExists reports the column already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291419_AddSODConditionValueIdToSOOrderDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetail", "SODConditionValueId")) {
        	db.execSQL("alter table OrderDetail add SODConditionValueId INTEGER");
        }
    }
}
