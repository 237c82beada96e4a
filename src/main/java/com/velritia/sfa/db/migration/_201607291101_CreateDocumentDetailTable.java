/*
 * Runs the script named by DatabaseHelper.SCRIPT_NAME_DocumentDetail against db through runScript,
 * with no existence check before it.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291101_CreateDocumentDetailTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_DocumentDetail);
    }
}
