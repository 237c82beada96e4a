/*
 * Adds a nullable integer ParentDetailId column to OrderDetail, with the alter skipped whenever
 * dbColumnExists finds the column.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201512070909_AddParentDetailIdToOrderDetail extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "OrderDetail", "ParentDetailId"))
			db.execSQL("alter table OrderDetail add ParentDetailId integer null");
	}
}
