/*
 * Adds IsReccurent to MarketingInfoSurveyType as a not-null bit defaulting to 0, so every existing
 * survey type reads 0; skipped when already present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291357_AddIsReccurentToMarketingInfoSurveyType extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "MarketingInfoSurveyType", "IsReccurent")){
            sqLiteDatabase.execSQL("alter table MarketingInfoSurveyType add column IsReccurent bit not null default 0");
        }
    }
}
