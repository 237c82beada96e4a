package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class _201608301650_AddInvoiceToObjectTypeTable extends Migration {
	@Override
	protected void up(Context context, SQLiteDatabase db) {
		boolean rowExists;
		Cursor c;
		// The script runs before the delete so that the table is in place when the delete and the
		// queries below reach it.
		runScript(context, db, DatabaseHelper.SCRIPT_NAME_ObjectType);

		// Clearing every row first means the PostRank values below are the ones left in the table
		// after this step.
		db.execSQL("delete from ObjectType");

		c = db.rawQuery("select * from ObjectType where ObjectTypeId = ?", new String[]{"CO"});
		// moveToFirst returns true only when the query matched a row. The cursor is closed before
		// the insert so that it is not left open.
		rowExists = c.moveToFirst();
		c.close();
		if (!rowExists) {
			db.execSQL("insert into ObjectType (ObjectTypeId, PostRank) values (?, ?)", new String[]{"CO", "3"});
		}

		c = db.rawQuery("select * from ObjectType where ObjectTypeId = ?", new String[]{"I"});
		rowExists = c.moveToFirst();
		c.close();
		if (!rowExists) {
			db.execSQL("insert into ObjectType (ObjectTypeId, PostRank) values (?, ?)", new String[]{"I", "2"});
		}

		c = db.rawQuery("select * from ObjectType where ObjectTypeId = ?", new String[]{"F"});
		rowExists = c.moveToFirst();
		c.close();
		if (!rowExists) {
			db.execSQL("insert into ObjectType (ObjectTypeId, PostRank) values (?, ?)", new String[]{"F", "1"});
		}
	}
}
