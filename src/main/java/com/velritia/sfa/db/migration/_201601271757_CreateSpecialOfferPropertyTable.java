/*
 * Runs the SQL script named by DatabaseHelper.SCRIPT_NAME_SpecialOfferProperty through the
 * inherited runScript helper, with no check of existing tables.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601271757_CreateSpecialOfferPropertyTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_SpecialOfferProperty);
    }
}
