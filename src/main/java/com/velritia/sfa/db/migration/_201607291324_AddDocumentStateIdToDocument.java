/*
 * Adds an integer DocumentStateId column to Document with default 34, so existing rows read 34;
 * the alter is skipped when the column exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291324_AddDocumentStateIdToDocument extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "Document", "DocumentStateId")){
            sqLiteDatabase.execSQL("alter table Document add DocumentStateId integer default(34)");
        }
    }
}
