/*
 * Creates the DictionaryItem table by running its script. This class does no existence check.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291315_CreateDictionaryItemTable extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_DictionaryItem);
    }
}
