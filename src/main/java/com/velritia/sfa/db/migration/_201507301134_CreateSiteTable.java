/*
 * Creates the Site table by handing the script init_db_Site.txt to runScript from the up step.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201507301134_CreateSiteTable extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, "init_db_Site.txt");
    }
}
