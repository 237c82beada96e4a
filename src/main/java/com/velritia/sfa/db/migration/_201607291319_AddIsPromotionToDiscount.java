/*
 * Adds an integer IsPromotion column to Discount with default 0 when it is missing. Every existing
 * discount gets 0.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291319_AddIsPromotionToDiscount extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        
        if(!dbColumnExists(db, "Discount", "IsPromotion")){
            db.execSQL("alter table Discount add column IsPromotion integer default 0");
        }
    }
}
