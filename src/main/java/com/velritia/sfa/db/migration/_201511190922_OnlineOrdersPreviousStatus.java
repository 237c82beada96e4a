/*
 * Sets ObjectState to Posted on UnitOfWork rows whose ObjectType is CO; LIKE without wildcards
 * also matches a lowercase co.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201511190922_OnlineOrdersPreviousStatus extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		db.execSQL("update UnitOfWork set ObjectState = 'Posted' where ObjectType like 'CO'");
	}
}
