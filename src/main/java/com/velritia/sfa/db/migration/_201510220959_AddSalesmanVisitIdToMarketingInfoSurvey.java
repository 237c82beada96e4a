/*
 * Adds a nullable text SalesmanVisitId column to MarketingInfoSurvey when dbColumnExists reports
 * it missing; existing survey rows read null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201510220959_AddSalesmanVisitIdToMarketingInfoSurvey extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "MarketingInfoSurvey", "SalesmanVisitId"))
			db.execSQL("alter table MarketingInfoSurvey add SalesmanVisitId text null");
	}
}
