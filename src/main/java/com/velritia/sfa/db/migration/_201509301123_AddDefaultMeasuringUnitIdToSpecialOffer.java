/*
 * Adds a nullable INTEGER DefaultMeasuringUnitId column to SpecialOffer, skipped when
 * dbColumnExists shows the column is already there.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509301123_AddDefaultMeasuringUnitIdToSpecialOffer extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {

        if (!dbColumnExists(db, "SpecialOffer", "DefaultMeasuringUnitId")) {
            db.execSQL("alter table SpecialOffer add DefaultMeasuringUnitId INTEGER NULL");
        }
    }
}
