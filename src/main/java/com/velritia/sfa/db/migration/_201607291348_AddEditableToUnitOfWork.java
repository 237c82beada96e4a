/*
 * Adds a numeric Editable column to UnitOfWork without a default, so existing work rows read NULL;
 * skipped when the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291348_AddEditableToUnitOfWork extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "UnitOfWork", "Editable")){
            sqLiteDatabase.execSQL("Alter Table UnitOfWork Add Column Editable numeric");
        }
    }
}
