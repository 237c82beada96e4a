/*
 * Adds UnitOfWork.IsOnline with default 0. When the SFA_OnLineSaleOrderDocument parameter is true,
 * it marks the units of work of uninvoiced orders as online.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.db.Params;

public class _201607291312_AddIsOnlineToUnitOfWork extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "UnitOfWork", "IsOnline")) {
            db.execSQL("alter table UnitOfWork add column IsOnline integer not null Default 0;");
            
            // The parameter falls back to false, so without it every row stays 0. The update sits
            // inside the column check, so it runs only once.
            if(Params.getBooleanParam("SFA_OnLineSaleOrderDocument", false)){
                db.execSQL("update UnitOfWork set IsOnline = 1 where ObjectId in (select ObjectId from Orders where IsInvoiced = 0);");
            }
        }
    }
}
