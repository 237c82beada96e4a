/*
 * Inserts a DocumentNumber row of type AI with NextNumber 1, null Prefix, Suffix and MaxNumber,
 * and UseLocalSettings 1, unless a row of type AI already exists.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class _201606221637_InitInternalDeliveryNotesDocumentNumberDefaultValues extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (DatabaseUtils.queryNumEntries(db, "DocumentNumber", "DocumentType = ?", new String[]{"AI"}) == 0)
            db.execSQL("insert into DocumentNumber(DocumentType,NextNumber,Prefix,Suffix,MaxNumber,UseLocalSettings) values ('AI', 1, null, null, null, 1);");
    }
}
