/*
 * Adds a nullable text SearchItemTypeText column to Item, guarded by dbColumnExists so a repeated
 * run does nothing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509081916_AddSearchItemTypeTextItem extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "SearchItemTypeText")) {
            db.execSQL("alter table Item add column SearchItemTypeText text null");
        }
    }
}
