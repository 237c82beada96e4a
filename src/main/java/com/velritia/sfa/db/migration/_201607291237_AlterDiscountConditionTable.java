/*
 * Rebuilds DiscountCondition when dbColumnIsPk, called with 1, reports DiscountFilterId. The table
 * is renamed to a backup, recreated from its script, refilled from the backup, and then the backup
 * is dropped.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291237_AlterDiscountConditionTable extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (dbColumnIsPk(db, "DiscountCondition", "DiscountFilterId", 1)) {
            // The rename is skipped when DiscountConditionBAK already exists, because SQLite
            // cannot rename a table onto a name that is taken.
            if (!dbTableExists(db, "DiscountConditionBAK")) {
                db.execSQL("alter table DiscountCondition rename to DiscountConditionBAK");
            }
            
            runScript(context, db, DatabaseHelper.SCRIPT_NAME_DiscountCondition);
            
            db.execSQL(buildMoveDataStatement(db, "DiscountConditionBAK", "DiscountCondition", null, null, null));
            
            db.execSQL("drop table DiscountConditionBAK");
        }
    }
}
