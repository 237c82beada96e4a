/*
 * Ensures PartnerXDocumentType exists through its script and, when an existing table still
 * declares IssueDate as datetime, rebuilds it. The table is renamed to a backup, recreated by the
 * same script, and its rows are copied back with IssueDate and ExpirationDate converted row by
 * row, and then the backup is dropped.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class _201509081246_AddPartnerXDocumentTypeTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {

        boolean tableExists = dbTableExists(db, "PartnerXDocumentType");
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_PartnerXDocumentType);

        // A table created just now, or one whose IssueDate is no longer declared datetime, has
        // nothing to convert, so the method stops after the first script run.
        if (! tableExists || ! hasColumnType(db, "PartnerXDocumentType", "IssueDate", "datetime"))
        {
            return;
        }

        if (!dbTableExists(db, "PartnerXDocumentTypeBAK")) {
            db.execSQL("alter table PartnerXDocumentType rename to PartnerXDocumentTypeBAK");
        }

        // The same script runs a second time because the rename above freed the original name, and
        // the table has to be recreated before the rows are copied back.
        runScript(context,db, DatabaseHelper.SCRIPT_NAME_PartnerXDocumentType);

        HashMap<String, String> columnsTransformStatement = new HashMap<String, String>();
        // Text dates are converted to epoch seconds here; values already stored as numbers are kept
        // as they are.
        columnsTransformStatement.put("IssueDate", "case when typeof(IssueDate) in ('integer','real') then IssueDate else strftime('%s',datetime(IssueDate)) end");
        // Works row by row. A 'text' date goes through strftime, an 'integer' or 'real' date is
        // kept, and a null falls into the else branch, where datetime(null) gives null, so it
        // stays null.
        columnsTransformStatement.put("ExpirationDate", "case when typeof(ExpirationDate) in ('integer','real') then ExpirationDate else strftime('%s',datetime(ExpirationDate)) end");

        db.execSQL(buildMoveDataStatement(db, "PartnerXDocumentTypeBAK", "PartnerXDocumentType", null, null, columnsTransformStatement));
        db.execSQL("drop table PartnerXDocumentTypeBAK");
    }
}
