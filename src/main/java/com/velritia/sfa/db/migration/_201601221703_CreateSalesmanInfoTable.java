/*
 * Runs the DatabaseHelper.SCRIPT_NAME_SalesmanInfo script through runScript, handing it the
 * caller's context and database.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601221703_CreateSalesmanInfoTable extends Migration {
	@Override
	protected void up(Context context, SQLiteDatabase db) {
		runScript(context, db, DatabaseHelper.SCRIPT_NAME_SalesmanInfo);
	}
}
