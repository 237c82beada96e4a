/*
 * Rebuilds Orders from its script, moving the old rows through an OrdersBAK copy that is dropped
 * afterwards.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class _201511121522_106_TODO extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		// An OrdersBAK left from an earlier run skips the rename and becomes the copy source.
		if (!dbTableExists(db, "OrdersBAK"))
			db.execSQL("alter table Orders rename to OrdersBAK");

		runScript(context, db, DatabaseHelper.SCRIPT_NAME_Orders);

		HashMap<String, String> columnsTransformStatement = new HashMap<>();

		db.execSQL(buildMoveDataStatement(db, "OrdersBAK", "Orders", null, null, columnsTransformStatement));
		db.execSQL("drop table OrdersBAK");
	}
}
