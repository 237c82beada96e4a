/*
 * Drops vwOrderAmountByDivision when it exists and then runs its script, so the view is always
 * rebuilt from the current script and no old definition is kept.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291238_AltervwOrderAmountByDivisionView extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (dbViewExists(db, "vwOrderAmountByDivision"))
            db.execSQL("drop view vwOrderAmountByDivision");
        
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_vwOrderAmountByDivision);
    }
}
