/*
 * Rebuilds DocumentNumberDeleted when its Prefix column is not nullable: renames the table to a
 * BAK copy, recreates it from its script, moves the rows back and drops the copy.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class _201511161626_FixDocumentNumberDeletedNullable extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!isNullableColumn(db, "DocumentNumberDeleted", "Prefix"))
		{
			if (!dbTableExists(db, "DocumentNumberDeletedBAK"))
				db.execSQL("alter table DocumentNumberDeleted rename to DocumentNumberDeletedBAK");

			runScript(context, db, DatabaseHelper.SCRIPT_NAME_DocumentNumberDeleted);

			HashMap<String, String> columnsTransformStatement = new HashMap<>();

			// Passing an empty transform map gives buildMoveDataStatement no column transforms to
			// apply.
			db.execSQL(buildMoveDataStatement(db, "DocumentNumberDeletedBAK", "DocumentNumberDeleted", null, null, columnsTransformStatement));
			db.execSQL("drop table DocumentNumberDeletedBAK");
		}
	}
}
