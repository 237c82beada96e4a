/*
 * Runs the DatabaseHelper.SCRIPT_NAME_Orders script against the database through runScript with
 * the caller's context.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201511121448_CreateOrdersTable extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		runScript(context, db, DatabaseHelper.SCRIPT_NAME_Orders);
	}
}
