/*
 * Gives Document a text OrderId column with no default, so existing rows hold null; the column
 * check keeps a second run from repeating the ALTER.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Adds Document.OrderId when it is absent.
 */
public class _201607291201_AddOrderIdToDocument extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Document", "OrderId")) {
            db.execSQL("ALTER TABLE Document ADD COLUMN OrderId text");
        }
    }
}
