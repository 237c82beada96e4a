/*
 * Adds Active to PartnerAddressXDeliverySite when absent; NOT NULL with DEFAULT 1 sets every
 * existing row to 1 when the column is added.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201609071224_AddActiveToPartnerAddressXDeliverySite extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "PartnerAddressXDeliverySite", "Active")) {
            db.execSQL("alter table PartnerAddressXDeliverySite add Active integer not null default 1");
        }
    }
}
