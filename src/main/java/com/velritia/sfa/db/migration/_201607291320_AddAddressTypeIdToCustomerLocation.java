/*
 * Adds a nullable numeric AddressTypeId column to CustomerLocation when it is absent. Existing
 * rows hold null, and reruns skip the alter.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291320_AddAddressTypeIdToCustomerLocation extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "CustomerLocation", "AddressTypeId")) {
            db.execSQL("alter table CustomerLocation add AddressTypeId numeric null");
        }
    }
}
