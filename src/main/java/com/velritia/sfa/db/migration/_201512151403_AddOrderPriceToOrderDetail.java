/*
 * Adds a nullable numeric OrderPrice column to OrderDetail and fills it from Price; both steps sit
 * inside the guard, so the copy happens once.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201512151403_AddOrderPriceToOrderDetail extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "OrderDetail", "OrderPrice"))
		{
			db.execSQL("alter table OrderDetail add OrderPrice numeric null");
			db.execSQL("update OrderDetail set OrderPrice = Price");
		}
	}
}
