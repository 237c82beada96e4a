/*
 * Adds a not-null integer Active column with default 1 to MaterialConfig, so existing rows read 1.
 * Nothing runs if the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607061641_AddActiveToMaterialConfig extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "MaterialConfig", "Active"))
            db.execSQL("alter table MaterialConfig add Active integer not null default 1");
    }
}
