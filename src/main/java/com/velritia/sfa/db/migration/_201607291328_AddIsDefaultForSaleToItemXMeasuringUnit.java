/*
 * Adds a bit IsDefaultForSale column to ItemXMeasuringUnit defaulting to 0 for existing rows,
 * unless present; the ItemXMeasuringUnit table must exist before this alter runs.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291328_AddIsDefaultForSaleToItemXMeasuringUnit extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "ItemXMeasuringUnit", "IsDefaultForSale")){
            sqLiteDatabase.execSQL("Alter Table ItemXMeasuringUnit Add IsDefaultForSale bit default 0");
        }
    }
}
