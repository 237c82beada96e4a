/*
 * Adds a text RoutePointId column to SalesmanVisit if it is missing. Existing visits get null,
 * since no default is set.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291247_AddRoutePointIdToSalesmanVisit extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SalesmanVisit", "RoutePointId")){
            db.execSQL("alter table SalesmanVisit add RoutePointId text");
        }
    }
}
