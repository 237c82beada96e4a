/*
 * Adds a text column PrintConfigSqlStatementId to PrintConfig, guarded by dbColumnExists so that
 * running the step again does not fail.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291409_AddPrintConfigSqlStatementIdToPrintConfig extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PrintConfig", "PrintConfigSqlStatementId")) {
            db.execSQL("alter table PrintConfig add PrintConfigSqlStatementId text");
        }
    }
}
