/*
 * Adds a nullable integer CharismaId column to OrderDetail, skipping the alter when dbColumnExists
 * finds it already there.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201511121220_AddCharismaIdToOrderDetail extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "OrderDetail", "CharismaId"))
			db.execSQL("alter table OrderDetail add CharismaId integer null");
	}
}
