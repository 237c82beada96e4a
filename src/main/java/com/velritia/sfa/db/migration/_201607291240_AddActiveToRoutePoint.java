/*
 * Adds an Active column to RoutePoint only when it is missing. SQLite fills existing rows with the
 * default 1, and the check makes a second run do nothing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291240_AddActiveToRoutePoint extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        
        if (!dbColumnExists(db, "RoutePoint", "Active")) {
            db.execSQL("alter table RoutePoint add column Active integer default (1)");
        }
    }
}
