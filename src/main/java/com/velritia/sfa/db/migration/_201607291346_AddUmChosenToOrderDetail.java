/*
 * Adds a text UmChosen column to OrderDetail with no default, so prior rows read NULL; skipped
 * when dbColumnExists already finds it.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291346_AddUmChosenToOrderDetail extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "OrderDetail", "UmChosen")){
            sqLiteDatabase.execSQL("Alter Table OrderDetail Add Column UmChosen text");
        }
    }
}
