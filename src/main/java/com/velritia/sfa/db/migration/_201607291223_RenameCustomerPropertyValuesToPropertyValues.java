/*
 * Renames CustomerPropertyValues to PropertyValues only while the old table exists, so once
 * renamed, a second run finds no source and does nothing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291223_RenameCustomerPropertyValuesToPropertyValues extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (dbTableExists(db, "CustomerPropertyValues"))
            db.execSQL("alter table CustomerPropertyValues rename to PropertyValues;");
    }
}
