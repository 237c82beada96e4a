/*
 * Adds a not-null integer Active column with default 1 to SpecialOfferxHierarchyNode, so existing
 * rows read 1. Nothing runs if the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601271743_AddActiveToSpecialOfferxHierarchyNode extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SpecialOfferxHierarchyNode", "Active"))
            db.execSQL("alter table SpecialOfferxHierarchyNode add Active integer not null default 1");
    }
}
