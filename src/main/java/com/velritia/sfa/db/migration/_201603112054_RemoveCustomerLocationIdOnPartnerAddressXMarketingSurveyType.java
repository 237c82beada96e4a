/*
 * Rebuilds PartnerAddressXMarketingSurveyType only while it still has a CustomerLocationId column,
 * by dropping the table and running its table script again.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201603112054_RemoveCustomerLocationIdOnPartnerAddressXMarketingSurveyType extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (dbColumnExists(db, "PartnerAddressXMarketingSurveyType", "CustomerLocationId")) {
            // No rows are copied back, so any data already in the table is lost.
            db.execSQL("drop table PartnerAddressXMarketingSurveyType");
            runScript(context, db, DatabaseHelper.SCRIPT_NAME_PartnerAddressXMarketingSurveyType);
        }
    }
}
