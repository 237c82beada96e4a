/*
 * Creates the SpecialOfferUsedValue table by handing
 * DatabaseHelper.SCRIPT_NAME_SpecialOfferUsedValue to runScript.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509081234_AddSpecialOfferUsedValueTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context,db, DatabaseHelper.SCRIPT_NAME_SpecialOfferUsedValue);
    }
}
