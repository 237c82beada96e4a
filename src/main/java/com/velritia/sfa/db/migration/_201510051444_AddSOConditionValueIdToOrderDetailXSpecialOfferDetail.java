/*
 * Adds a nullable integer SOConditionValueId column to OrderDetailXSpecialOfferDetail, running the
 * alter only when dbColumnExists reports the column missing, so existing rows read null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201510051444_AddSOConditionValueIdToOrderDetailXSpecialOfferDetail extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "OrderDetailXSpecialOfferDetail", "SOConditionValueId"))
		{
			db.execSQL("alter table OrderDetailXSpecialOfferDetail add SOConditionValueId integer null");
		}
	}
}
