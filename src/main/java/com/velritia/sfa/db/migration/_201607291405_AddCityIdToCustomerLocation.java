/*
 * Adds an integer CityId column to CustomerLocation with no default or constraint, so existing
 * locations read NULL; skipped if present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291405_AddCityIdToCustomerLocation extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if(!dbColumnExists(db, "CustomerLocation", "CityId")){
            db.execSQL("alter table CustomerLocation add column CityId integer");
        }
    }
}
