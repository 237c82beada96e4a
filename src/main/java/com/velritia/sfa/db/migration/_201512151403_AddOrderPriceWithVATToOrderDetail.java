/*
 * Adds a nullable numeric OrderPriceWithVAT column to OrderDetail and copies PriceWithVAT into it,
 * only on the run that adds the column, so a rerun does not overwrite later values.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201512151403_AddOrderPriceWithVATToOrderDetail extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "OrderDetail", "OrderPriceWithVAT"))
		{
			db.execSQL("alter table OrderDetail add OrderPriceWithVAT numeric null");
			db.execSQL("update OrderDetail set OrderPriceWithVAT = PriceWithVAT");
		}
	}
}
