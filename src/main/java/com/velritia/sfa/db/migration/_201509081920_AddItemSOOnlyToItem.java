/*
 * Adds an INTEGER ItemSOOnly column to Item, with no default, when dbColumnExists reports the
 * column is absent.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509081920_AddItemSOOnlyToItem extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Item", "ItemSOOnly")) {
            db.execSQL("alter table Item add ItemSOOnly INTEGER");
        }
    }
}
