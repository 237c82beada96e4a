/*
 * Adds a nullable int PartnerTypeId column to Customer; the dbColumnExists guard turns a repeated
 * run into a no-op instead of a duplicate-column error.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201508050954_AddPartnerTypeIdToCustomer extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "PartnerTypeId")) {
            db.execSQL("alter table Customer add PartnerTypeId int null");
        }
    }
}
