/*
 * Adds a not-null integer UseMaterials column with default 0 to Document, so existing rows read 0.
 * Nothing runs if the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201606281752_AddUseMaterialsToDocument extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Document", "UseMaterials"))
            db.execSQL("alter table Document add UseMaterials integer not null default 0");
    }
}
