/*
 * Runs the DatabaseHelper.SCRIPT_NAME_vwOrderAmountByDivision script through runScript against the
 * database with the given context.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201512101041_Create_vwOrderAmountByDivision extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		runScript(context, db, DatabaseHelper.SCRIPT_NAME_vwOrderAmountByDivision);
	}
}
