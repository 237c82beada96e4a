/*
 * When SpecialOfferFilterConditions has no primary key, it is renamed to a backup, the table
 * script runs again, every row is copied back with unchanged column names, and the backup is
 * dropped.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601271739_FixPkOnSpecialOfferFilterConditionsTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbPkExists(db, "SpecialOfferFilterConditions")) {
            // If a backup table already exists, it is kept and used as the copy source.
            if (!dbTableExists(db, "SpecialOfferFilterConditionsBAK"))
                db.execSQL("alter table SpecialOfferFilterConditions rename to SpecialOfferFilterConditionsBAK");
            runScript(context, db, DatabaseHelper.SCRIPT_NAME_SpecialOfferFilterConditions);

            db.execSQL(buildMoveDataStatement(db, "SpecialOfferFilterConditionsBAK", "SpecialOfferFilterConditions", null, null, null));
            db.execSQL("drop table SpecialOfferFilterConditionsBAK");
        }
    }
}
