/*
 * Adds Document.InternalTime and seeds it from InternalDate. Both steps run only when the column
 * is missing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291245_AddInternalTimeToDocument extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Document", "InternalTime")) {
            db.execSQL("Alter Table Document Add InternalTime datetime");
            // The column has no default, so without this copy every existing document would hold a
            // null InternalTime.
            db.execSQL("Update Document Set InternalTime=InternalDate");
        }
    }
}
