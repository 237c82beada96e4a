/*
 * Runs the script named by DatabaseHelper.SCRIPT_NAME_DocumentPrintRequest through runScript, with
 * no existence check done in this step.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291412_CreateDocumentPrintRequestTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_DocumentPrintRequest);
    }
}
