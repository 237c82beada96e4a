/*
 * Rebuilds SpecialOfferFilterConditions while it still has a Values column: the table is renamed
 * to a backup, the table script recreates it, the rows are copied back and the backup is dropped.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class _201601221714_FixSpecialOfferFilterConditionsValuesColumn extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (dbColumnExists(db, "SpecialOfferFilterConditions", "Values")) {
            // If a backup table already exists, it is used as the copy source and no rename is
            // done.
            if (!dbTableExists(db, "SpecialOfferFilterConditionsBAK"))
                db.execSQL("alter table SpecialOfferFilterConditions rename to SpecialOfferFilterConditionsBAK");
            runScript(context, db, DatabaseHelper.SCRIPT_NAME_SpecialOfferFilterConditions);

            HashMap<String, String> columnsRenamed = new HashMap<>();
            // The copy moves the old Values column into Vals.
            columnsRenamed.put("Values", "Vals");
            db.execSQL(buildMoveDataStatement(db, "SpecialOfferFilterConditionsBAK", "SpecialOfferFilterConditions", null, columnsRenamed, null));
            db.execSQL("drop table SpecialOfferFilterConditionsBAK");
        }
    }
}
