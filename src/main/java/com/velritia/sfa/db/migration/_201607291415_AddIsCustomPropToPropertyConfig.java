/*
 * Adds IsCustomProp to PropertyConfig when absent; NOT NULL needs the DEFAULT 0, which also fills
 * every existing row with 0.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291415_AddIsCustomPropToPropertyConfig extends Migration {
	@Override
	protected void up(Context context, SQLiteDatabase db) {
		if (!dbColumnExists(db, "PropertyConfig", "IsCustomProp")) {
            db.execSQL("Alter Table PropertyConfig Add IsCustomProp numeric NOT NULL DEFAULT 0");
        }
	}
}
