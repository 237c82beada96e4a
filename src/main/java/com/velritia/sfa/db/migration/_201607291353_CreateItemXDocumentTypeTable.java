/*
 * Runs the DatabaseHelper ItemXDocumentType script through the inherited runScript; this class
 * makes no schema check of its own.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291353_CreateItemXDocumentTypeTable extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        runScript(context, sqLiteDatabase, DatabaseHelper.SCRIPT_NAME_ItemXDocumentType);
    }
}
