/*
 * Adds UseLocalSettings to DocumentNumber with default 0, then sets it to 1 on every row that
 * exists at that moment.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291308_AddUseLocalSettingsToDocumentNumber extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "DocumentNumber", "UseLocalSettings")) {
            db.execSQL("alter table DocumentNumber add column UseLocalSettings integer not null Default 0");
            // Kept inside the column check, so it runs only once. A later rerun does not reset
            // values that were changed afterwards.
            db.execSQL("update DocumentNumber set UseLocalSettings = 1;");
        }
    }
}
