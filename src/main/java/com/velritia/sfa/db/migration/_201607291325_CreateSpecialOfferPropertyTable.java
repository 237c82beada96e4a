/*
 * Runs the DatabaseHelper SpecialOfferProperty script through the inherited runScript; unlike the
 * column migrations, no existence check happens here.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291325_CreateSpecialOfferPropertyTable extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        runScript(context, sqLiteDatabase, DatabaseHelper.SCRIPT_NAME_SpecialOfferProperty);
    }
}
