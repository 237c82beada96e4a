/*
 * Adds a nullable integer DivisionId column to SpecialOffer, guarded by dbColumnExists; existing
 * rows get NULL since no default is declared.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291341_AddDivisionIdToSpecialOffer extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "SpecialOffer", "DivisionId")){
            sqLiteDatabase.execSQL("alter table SpecialOffer add DivisionId integer null");
        }
    }
}
