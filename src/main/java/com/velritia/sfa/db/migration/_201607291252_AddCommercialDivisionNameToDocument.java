/*
 * Adds a nullable text CommercialDivisionName column to Document when it does not exist yet.
 * Existing documents hold null, because no default is given.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291252_AddCommercialDivisionNameToDocument extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Document", "CommercialDivisionName")) {
            db.execSQL("alter table Document add CommercialDivisionName text null");
        }
    }
}
