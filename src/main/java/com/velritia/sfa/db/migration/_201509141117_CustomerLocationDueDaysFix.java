/*
 * Rebuilds CustomerLocation from a backup when hasColumnDefault reports a default on its DueDays
 * column. The table is renamed, recreated by its script, refilled with all rows unchanged (no
 * dropped columns, no transforms), and the backup is dropped.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509141117_CustomerLocationDueDaysFix extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {

        // Once the recreated table no longer has a default on DueDays, this check ends later runs
        // here.
        if (!hasColumnDefault(db, "CustomerLocation", "DueDays"))
        {
            return;
        }

        if (!dbTableExists(db, "CustomerLocationBAK")) {
            db.execSQL("alter table CustomerLocation rename to CustomerLocationBAK");
        }

        runScript(context, db, DatabaseHelper.SCRIPT_NAME_CustomerLocation);

        // All three optional arguments are null, so every row is copied as it is.
        db.execSQL(buildMoveDataStatement(db, "CustomerLocationBAK", "CustomerLocation", null, null, null));
        db.execSQL("drop table CustomerLocationBAK");

    }
}
