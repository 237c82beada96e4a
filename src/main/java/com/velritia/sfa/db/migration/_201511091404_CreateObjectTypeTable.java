package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class _201511091404_CreateObjectTypeTable extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		runScript(context, db, DatabaseHelper.SCRIPT_NAME_ObjectType);
		Cursor c;
		boolean rowExists;
		c = db.rawQuery("select * from ObjectType where ObjectTypeId = ?", new String[]{"CO",});
		// moveToFirst is false on an empty cursor, so rowExists is true only when a row with id CO
		// came back.
		rowExists = c.moveToFirst();
		c.close();
		if (!rowExists)
			db.execSQL("insert into ObjectType (ObjectTypeId, PostRank) values (?, ?)", new String[]{"CO", "2"});
		c = db.rawQuery("select * from ObjectType where ObjectTypeId = ?", new String[]{"I"});
		rowExists = c.moveToFirst();
		c.close();
		if (!rowExists)
			db.execSQL("insert into ObjectType (ObjectTypeId, PostRank) values (?, ?)", new String[]{"I", "1"});
	}
}
