/*
 * Adds a text ManualBlockComment column to Customer only if it is absent. Existing rows start as
 * null, since no default is declared.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291301_AddManualBlockCommentToCustomer extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Customer", "ManualBlockComment")) {
            db.execSQL("alter table Customer add column ManualBlockComment text");
        }
    }
}
