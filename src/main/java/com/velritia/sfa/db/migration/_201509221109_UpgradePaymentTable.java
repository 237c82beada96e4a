/*
 * Converts text dates in Payment in place, rebuilds the table through a backup when needed, and
 * then converts PaymentDueDate last.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * Converts text dates in Payment to epoch seconds and recreates the table
 * when InternalDate is still declared as datetime
 */
public class _201509221109_UpgradePaymentTable extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {

        // Only rows whose value is stored as text are rewritten, so values that are already
        // numeric or null are left as they are; running this again changes nothing.
        db.execSQL("update Payment set InternalDate = strftime('%s',datetime(InternalDate)) where typeof(InternalDate) = 'text'");
        db.execSQL("update Payment set PaymentDate = strftime('%s',datetime(PaymentDate)) where typeof(PaymentDate) = 'text'");

        if (hasColumnType(db, "Payment", "InternalDate", "datetime")) {

            if (!dbTableExists(db, "PaymentBAK")) {
                db.execSQL("alter table Payment rename to PaymentBAK");
            }
            runScript(context,db, DatabaseHelper.SCRIPT_NAME_Payment);
            HashMap<String, String> columnsTransformStatement = new HashMap<String, String>();
            // The transform map is left empty because InternalDate and PaymentDate were already
            // converted in place above, so the rows are copied unchanged.
            db.execSQL(buildMoveDataStatement(db, "PaymentBAK", "Payment", null, null, columnsTransformStatement));
            db.execSQL("drop table PaymentBAK");
        }

        // Runs after the rebuild, so it converts PaymentDueDate in the final table, including rows
        // copied from the backup.
        db.execSQL("update Payment set PaymentDueDate = strftime('%s',datetime(PaymentDueDate)) where typeof(PaymentDueDate) = 'text'");

    }
}
