/*
 * Creates the SpecialOffer table by passing DatabaseHelper.SCRIPT_NAME_SpecialOffer to runScript
 * in up.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509301132_CreateSpecialOfferTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context,db, DatabaseHelper.SCRIPT_NAME_SpecialOffer);
    }
}
