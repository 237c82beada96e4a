/*
 * Adds a nullable integer column ManualBlock to PartnerAddressCreditControl, skipping the alter
 * when dbColumnExists reports the column already present, so reruns succeed.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201609191145_AddManualBlockToPartnerAddressCreditControl extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PartnerAddressCreditControl", "ManualBlock")) {
            db.execSQL("alter table PartnerAddressCreditControl add column ManualBlock integer");
        }
    }
}
