/*
 * Adds an IsExcluded integer column to SpecialOfferXPartner, only when it is absent.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509091420_AddIsExcludedToSpecialOfferXPartner extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SpecialOfferXPartner", "IsExcluded")) {
            // The default of 0 is required by SQLite for a NOT NULL added column, and it marks
            // every existing row as 0.
            db.execSQL("alter table SpecialOfferXPartner add IsExcluded integer not null default 0");
        }
    }
}
