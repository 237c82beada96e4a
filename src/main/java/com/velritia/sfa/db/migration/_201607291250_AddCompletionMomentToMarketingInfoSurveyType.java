/*
 * Adds a text CompletionMoment column to MarketingInfoSurveyType, guarded so a second run does
 * nothing. Existing survey types start with null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291250_AddCompletionMomentToMarketingInfoSurveyType extends Migration {
    
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "MarketingInfoSurveyType", "CompletionMoment")) {
            db.execSQL("alter table MarketingInfoSurveyType add column CompletionMoment text");
        }
    }
}
