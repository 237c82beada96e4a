/*
 * Adds an integer Active column to Document defaulting to 1, so existing documents read 1; skipped
 * if already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291358_AddActiveToDocument extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if(!dbColumnExists(db, "Document", "Active")){
            db.execSQL("alter table Document add column Active integer default (1)");
        }
    }

}
