/*
 * Runs the DatabaseHelper.SCRIPT_NAME_PrintConfig script on the database through runScript,
 * passing along the caller's context.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201511021213_CreatePrintConfigTable extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		runScript(context, db, DatabaseHelper.SCRIPT_NAME_PrintConfig);
	}
}
