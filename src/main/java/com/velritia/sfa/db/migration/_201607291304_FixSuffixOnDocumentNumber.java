/*
 * Turns the literal text 'null' in DocumentNumber.Suffix into a real SQL null, for rows whose
 * DocumentType is 'I'. Rerunning changes nothing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291304_FixSuffixOnDocumentNumber extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        db.execSQL("update DocumentNumber set Suffix = null where DocumentType = 'I' and Suffix = 'null';");
    }
}
