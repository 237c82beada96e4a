/*
 * Adds a text column ConfigData1 to PrintConfig only when dbColumnExists reports it absent,
 * because SQLite rejects adding a duplicate column.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291408_AddConfigData1ToPrintConfig extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PrintConfig", "ConfigData1")) {
            db.execSQL("alter table PrintConfig add ConfigData1 text");
        }
    }
}
