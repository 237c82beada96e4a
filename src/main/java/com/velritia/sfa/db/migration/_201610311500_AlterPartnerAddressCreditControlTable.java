/*
 * Rebuilds PartnerAddressCreditControl through a backup table when dbColumnIsPk reports the
 * matching key layout. The data is copied back and the backup is then dropped.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201610311500_AlterPartnerAddressCreditControlTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if ( dbColumnIsPk(db, "PartnerAddressCreditControl", "CustomerAddressId", 1) &&
             (dbColumnIsPk(db, "PartnerAddressCreditControl", "CommercialDivisionId", 2) ||
             dbColumnIsPk(db, "PartnerAddressCreditControl", "CommercialDivisionId", 1)) ) {
                // When the backup already exists, the rename is skipped and the existing backup is
                // used as the copy source.
                if ( !dbTableExists(db, "PartnerAddressCreditControlBAK") ) {
                    db.execSQL("alter table PartnerAddressCreditControl rename to PartnerAddressCreditControlBAK");
                }

                runScript(context, db, DatabaseHelper.SCRIPT_NAME_PartnerAddressCreditControl);
                // buildMoveDataStatement yields the SQL that copies the backup rows into the table
                // the script has just set up.
                db.execSQL(buildMoveDataStatement(db, "PartnerAddressCreditControlBAK", "PartnerAddressCreditControl", null, null, null));
                db.execSQL("drop table PartnerAddressCreditControlBAK");
        }
    }
}
