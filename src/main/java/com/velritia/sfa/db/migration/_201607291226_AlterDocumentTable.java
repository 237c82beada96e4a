/*
 * Rebuilds Document when ObjectId is its first key column but CommercialDivisionId is not the
 * second: it parks the rows in DocumentBAK, reruns the Document script, copies them back and drops
 * the copy.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291226_AlterDocumentTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        // Rebuild Document only when its primary key does not yet include CommercialDivisionId
        if (!dbColumnIsPk(db, "Document", "ObjectId", 1)) {
            // A Document whose first key column is not ObjectId is left untouched.
            return;
        } else if (!dbColumnIsPk(db, "Document", "CommercialDivisionId", 2)) {
            // When DocumentBAK already exists, the rename is skipped and that table's rows are the
            // ones copied back.
            if (!dbTableExists(db, "DocumentBAK"))
                db.execSQL("alter table Document rename to DocumentBAK");
            runScript(context, db, DatabaseHelper.SCRIPT_NAME_Document);
            db.execSQL(buildMoveDataStatement(db, "DocumentBAK", "Document", null, null, null));
            // The drop runs only after the copy-back, since until then DocumentBAK holds the only
            // other copy of the rows.
            db.execSQL("drop table DocumentBAK");
        }
    }
}
