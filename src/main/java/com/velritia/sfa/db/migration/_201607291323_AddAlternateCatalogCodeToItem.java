/*
 * Adds a nullable numeric AlternateCatalogCode column to the Item table inside up, skipping the
 * alter when dbColumnExists already reports it present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291323_AddAlternateCatalogCodeToItem extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "Item", "AlternateCatalogCode")){
            sqLiteDatabase.execSQL("alter table Item add AlternateCatalogCode numeric null");
        }
    }
}
