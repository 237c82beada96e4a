package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class _201509081246_AddPartnerXDocumentTypeTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {

        // Checked before the script runs; a table the script has just created needs no conversion.
        boolean tableExists = dbTableExists(db, "PartnerXDocumentType");
        runScript(context, db, DatabaseHelper.SCRIPT_NAME_PartnerXDocumentType);

        // The rebuild happens only for an existing table whose IssueDate is still datetime.
        if (! tableExists || ! hasColumnType(db, "PartnerXDocumentType", "IssueDate", "datetime"))
        {
            return;
        }

        // An existing backup from an interrupted run is reused instead of renamed again.
        if (!dbTableExists(db, "PartnerXDocumentTypeBAK")) {
            db.execSQL("alter table PartnerXDocumentType rename to PartnerXDocumentTypeBAK");
        }

        runScript(context,db, DatabaseHelper.SCRIPT_NAME_PartnerXDocumentType);

        HashMap<String, String> columnsTransformStatement = new HashMap<String, String>();
        // Both dates are always converted to epoch seconds here, without checking the stored value
        // type.
        columnsTransformStatement.put("IssueDate", "strftime('%s',datetime(IssueDate))");
        columnsTransformStatement.put("ExpirationDate", "strftime('%s',datetime(ExpirationDate))");

        db.execSQL(buildMoveDataStatement(db, "PartnerXDocumentTypeBAK", "PartnerXDocumentType", null, null, columnsTransformStatement));
        db.execSQL("drop table PartnerXDocumentTypeBAK");
    }
}
