/*
 * Rebuilds Payment when hasColumnType says PaymentNo is not text. The table is renamed to
 * PaymentBAK, recreated from the Payment script, refilled from the backup, and then the backup is
 * dropped.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291244_AlterPaymentTable extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!hasColumnType(db, "Payment", "PaymentNo", "text")) {
            // Skipped when PaymentBAK already exists, because SQLite cannot rename onto an
            // existing table name.
            if (!dbTableExists(db, "PaymentBAK")) {
                db.execSQL("alter table Payment rename to PaymentBAK");
            }
            
            runScript(context, db, DatabaseHelper.SCRIPT_NAME_Payment);
            
            db.execSQL(buildMoveDataStatement(db, "PaymentBAK", "Payment", null, null, null));
            
            db.execSQL("drop table PaymentBAK");
        }
    }
}
