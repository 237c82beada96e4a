/*
 * Adds a text HierarchyNodes column to Item when it is absent. Existing items get null, because no
 * default is given.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291303_AddHierarchyNodesToItem extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "HierarchyNodes")) {
            db.execSQL("alter table Item add column HierarchyNodes text");
        }
    }
}
