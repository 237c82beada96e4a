/*
 * Adds a nullable integer ItemId column to OrderDetailXSpecialOfferDetail, guarded by
 * dbColumnExists so repeated runs skip the alter instead of failing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201510051454_AddItemIdToOrderDetailXSpecialOfferDetail extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "OrderDetailXSpecialOfferDetail", "ItemId"))
		{
			db.execSQL("alter table OrderDetailXSpecialOfferDetail add ItemId integer null");
		}
	}
}
