/*
 * Runs the DatabaseHelper PartnerXDocumentType script via the inherited runScript, handing over
 * the context and the database unchanged.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291354_CreatePartnerXDocumentTypeTable extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        runScript(context, sqLiteDatabase, DatabaseHelper.SCRIPT_NAME_PartnerXDocumentType);
    }
}
