/*
 * Creates the DocumentEvent table through its script. When the table did not exist before this
 * run, it backfills one print event for each Payment with a positive PrintCount by calling
 * DatabaseManager.insertPaymentPrintEvent.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.db.DatabaseManager;

public class _201509011600_CreateDocumentEventTable extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {

        // Read before runScript so that the backfill below happens only when this call is the one
        // that brings the table in, and a rerun does not insert the events twice.
        boolean tableExists = dbTableExists(db, "DocumentEvent");
        runScript(context,db,DatabaseHelper.SCRIPT_NAME_DocumentEvent);

        if (!tableExists) {
            // ifnull makes a null PrintCount count as 0, so those payments get no event.
            Cursor c = db.rawQuery("select ObjectId, PrintCount from Payment where ifnull(PrintCount,0) > 0", null);
            if (c.moveToFirst()) {
                do {
                    // Passes the payment's ObjectId and its PrintCount, with the constant 1 as the
                    // third argument.
                    DatabaseManager.insertPaymentPrintEvent(db, c.getString(0), 1, c.getInt(1));
                } while (c.moveToNext());
            }
        }

    }

}
