/*
 * Adds MinOfferPercent to SODGroupCondition when it is absent. SQLite gives numeric(10,4) numeric
 * affinity without enforcing the precision, and existing rows start as null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291246_AddMinOfferPercentToSODGroupCondition2 extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SODGroupCondition", "MinOfferPercent")) {
            db.execSQL("Alter Table SODGroupCondition Add MinOfferPercent numeric(10,4)");
        }
    }
}
