/*
 * Runs the DatabaseHelper.SCRIPT_NAME_CustomerXHierarchyItem script through runScript, handing it
 * the caller's context and the database.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601221711_CreateCustomerXHierarchyItemTable extends Migration {
	@Override
	protected void up(Context context, SQLiteDatabase db) {
		runScript(context,db,DatabaseHelper.SCRIPT_NAME_CustomerXHierarchyItem);
	}
}
