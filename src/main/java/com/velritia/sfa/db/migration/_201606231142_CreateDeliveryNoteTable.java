/*
 * Runs the SQL script named by DatabaseHelper.SCRIPT_NAME_DeliveryNote through the inherited
 * runScript helper, with no check of existing tables.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201606231142_CreateDeliveryNoteTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_DeliveryNote);
    }
}
