/*
 * Adds three sync-related columns to Orders (DetailsSynced, SyncErrorReason and Status). Each
 * column has its own existence check, so a partly applied run adds only the ones still missing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509081127_AddOnlineSyncColumnsToOrders extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "Orders", "DetailsSynced")) {
            // SQLite rejects adding a NOT NULL column without a non-null default, and the default
            // of 0 also gives existing orders a value.
            db.execSQL("alter table Orders add DetailsSynced integer not null default(0)");
        }
        if (!dbColumnExists(db, "Orders", "SyncErrorReason")) {
            db.execSQL("alter table Orders add SyncErrorReason text null");
        }
        if (!dbColumnExists(db, "Orders", "Status")) {
            db.execSQL("alter table Orders add Status text null");
        }
    }
}
