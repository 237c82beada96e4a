/*
 * Adds an integer DeliveryDocumentTypeId column to Orders when it is missing. Existing orders hold
 * null, and a second run skips the alter.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291302_AddDeliveryDocumentTypeIdToOrders extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Orders", "DeliveryDocumentTypeId")) {
            db.execSQL("alter table Orders add column DeliveryDocumentTypeId integer");
        }
    }
}
