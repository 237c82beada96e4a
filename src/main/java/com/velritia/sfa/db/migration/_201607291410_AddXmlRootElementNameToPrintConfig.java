/*
 * Adds a text column XmlRootElementName to PrintConfig, skipping the alter when dbColumnExists
 * reports the column already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291410_AddXmlRootElementNameToPrintConfig extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PrintConfig", "XmlRootElementName")) {
            db.execSQL("alter table PrintConfig add XmlRootElementName text");
        }
    }
}
