/*
 * Runs the SQL script named by DatabaseHelper.SCRIPT_NAME_SpecialOfferFilterConditions through the
 * inherited runScript helper, with no existence check here.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601221715_CreateSpecialOfferFilterConditionsTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_SpecialOfferFilterConditions);
    }
}
