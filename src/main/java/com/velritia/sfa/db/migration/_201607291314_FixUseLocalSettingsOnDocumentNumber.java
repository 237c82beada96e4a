/*
 * Sets UseLocalSettings to 1 on DocumentNumber rows whose DocumentType is not 'I'. Rows with a
 * null DocumentType are skipped too, because not in yields null for them.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291314_FixUseLocalSettingsOnDocumentNumber extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        db.execSQL("update DocumentNumber set UseLocalSettings = 1 where DocumentType not in ('I')");
    }
}
