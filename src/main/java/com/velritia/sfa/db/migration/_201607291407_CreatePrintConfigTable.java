/*
 * Runs the DatabaseHelper PrintConfig script through the inherited runScript, passing the context
 * and database straight through.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291407_CreatePrintConfigTable extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_PrintConfig);
    }
}
