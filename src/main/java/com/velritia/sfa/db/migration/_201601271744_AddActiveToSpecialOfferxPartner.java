/*
 * Adds a not-null integer Active column with default 1 to SpecialOfferxPartner, so existing rows
 * read 1. Nothing runs if the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601271744_AddActiveToSpecialOfferxPartner extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SpecialOfferxPartner", "Active"))
            db.execSQL("alter table SpecialOfferxPartner add Active integer not null default 1");
    }
}
