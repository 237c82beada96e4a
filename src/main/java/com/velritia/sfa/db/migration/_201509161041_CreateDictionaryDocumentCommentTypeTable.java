/*
 * Creates the DictionaryDocumentCommentType table by passing
 * DatabaseHelper.SCRIPT_NAME_DictionaryDocumentCommentType to runScript.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509161041_CreateDictionaryDocumentCommentTypeTable extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_DictionaryDocumentCommentType);
    }
}
