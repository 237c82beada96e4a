/*
 * Sets DetailsSynced to 1 on every Orders row; with no where clause or guard, each run rewrites
 * all rows.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201510071745_FixSyncOrders extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		db.execSQL("update Orders set DetailsSynced = 1;");
	}
}
