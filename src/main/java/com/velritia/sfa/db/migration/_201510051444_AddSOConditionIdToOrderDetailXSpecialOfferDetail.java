/*
 * Adds a nullable integer SOConditionId column to OrderDetailXSpecialOfferDetail; the
 * dbColumnExists check keeps a second run from hitting SQLite's duplicate-column error.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201510051444_AddSOConditionIdToOrderDetailXSpecialOfferDetail extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "OrderDetailXSpecialOfferDetail", "SOConditionId"))
		{
			db.execSQL("alter table OrderDetailXSpecialOfferDetail add SOConditionId integer null");
		}
	}
}
