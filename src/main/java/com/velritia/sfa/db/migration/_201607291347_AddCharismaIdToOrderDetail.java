/*
 * Adds a numeric CharismaId column to OrderDetail and, only when it is newly added, backfills it.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291347_AddCharismaIdToOrderDetail extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "OrderDetail", "CharismaId")){
            sqLiteDatabase.execSQL("Alter Table OrderDetail Add Column CharismaId numeric");
            // Copies OrderDetailId into CharismaId for rows whose ObjectId has an online
            // UnitOfWork entry of type CO; all other rows stay NULL.
            sqLiteDatabase.execSQL("update OrderDetail set CharismaId = OrderDetailId where ObjectId in (select ObjectId from UnitOfWork where IsOnline = 1 and ObjectType = 'CO')");
        }
    }
}
