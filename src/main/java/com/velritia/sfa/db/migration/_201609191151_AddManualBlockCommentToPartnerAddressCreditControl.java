/*
 * Adds a nullable text column ManualBlockComment to PartnerAddressCreditControl, skipping the
 * alter when dbColumnExists reports the column already present, so reruns succeed.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201609191151_AddManualBlockCommentToPartnerAddressCreditControl extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PartnerAddressCreditControl", "ManualBlockComment")) {
            db.execSQL("alter table PartnerAddressCreditControl add column ManualBlockComment text");
        }
    }
}
