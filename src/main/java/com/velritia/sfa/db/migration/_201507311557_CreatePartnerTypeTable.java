/*
 * Creates the PartnerType table by handing init_db_PartnerType.txt to runScript from the up step.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201507311557_CreatePartnerTypeTable extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        runScript(context, db, "init_db_PartnerType.txt");
    }

}
