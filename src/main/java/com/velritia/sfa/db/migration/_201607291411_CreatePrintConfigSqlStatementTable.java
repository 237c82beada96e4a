/*
 * Runs the script named by DatabaseHelper.SCRIPT_NAME_PrintConfigSqlStatement through runScript,
 * with no column or table check of its own.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291411_CreatePrintConfigSqlStatementTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_PrintConfigSqlStatement);
    }
}
