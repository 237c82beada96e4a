/*
 * Adds a nullable integer SOConditionValueId column to OrderDetailXSpecialOfferDetail, leaving
 * existing rows null. Nothing runs when the column already exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201606161651_AddSOConditionValueIdToOrderDetailXSpecialOfferDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetailXSpecialOfferDetail", "SOConditionValueId"))
            db.execSQL("alter table OrderDetailXSpecialOfferDetail add SOConditionValueId integer null");
    }
}
