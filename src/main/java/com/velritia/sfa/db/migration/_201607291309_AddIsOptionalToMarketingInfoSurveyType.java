/*
 * Adds a not-null IsOptional column to MarketingInfoSurveyType with the default 'false', which
 * every existing row receives. The column check stops reruns from failing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291309_AddIsOptionalToMarketingInfoSurveyType extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "MarketingInfoSurveyType", "IsOptional")) {
            db.execSQL("alter table MarketingInfoSurveyType add column IsOptional bit not null Default 'false'");
        }
    }
}
