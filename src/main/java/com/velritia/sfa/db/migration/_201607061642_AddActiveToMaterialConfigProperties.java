/*
 * Adds an Active integer column to MaterialConfigProperties when the column check reports it
 * missing; because the column is not null with default 1, every existing row reads 1.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607061642_AddActiveToMaterialConfigProperties extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "MaterialConfigProperties", "Active")) {
            db.execSQL("alter table " + "MaterialConfigProperties" + " add Active integer not null default 1");
        }
    }
}
