/*
 * Adds a nullable integer SODConditionValueId column to OrderDetailXSpecialOfferDetail; the alter
 * runs only while dbColumnExists returns false, and rows already present read null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201510051444_AddSODConditionValueIdToOrderDetailXSpecialOfferDetail extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "OrderDetailXSpecialOfferDetail", "SODConditionValueId"))
		{
			db.execSQL("alter table OrderDetailXSpecialOfferDetail add SODConditionValueId integer null");
		}
	}
}
