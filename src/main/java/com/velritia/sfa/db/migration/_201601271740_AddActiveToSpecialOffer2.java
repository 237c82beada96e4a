/*
 * Adds a not-null integer Active column with default 1 to SpecialOffer, so existing rows read 1.
 * Nothing runs if the column is already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601271740_AddActiveToSpecialOffer2 extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SpecialOffer", "Active"))
            db.execSQL("alter table SpecialOffer add Active integer not null default 1");
    }
}
