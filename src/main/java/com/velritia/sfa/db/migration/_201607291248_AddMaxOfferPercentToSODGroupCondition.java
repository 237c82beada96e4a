/*
 * Adds MaxOfferPercent to SODGroupCondition only once. SQLite treats numeric(10,4) as numeric
 * affinity and does not enforce the precision, and old rows hold null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291248_AddMaxOfferPercentToSODGroupCondition extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        
        if (!dbColumnExists(db, "SODGroupCondition", "MaxOfferPercent")) {
            db.execSQL("Alter Table SODGroupCondition Add MaxOfferPercent numeric(10,4)");
        }
    }
}
