/*
 * Adds an integer Active column to PriceListDetailXPartnerAddress when missing; not null default 1
 * makes every existing row start as 1.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201512031032_AddActiveToPriceListDetailXPartnerAddress extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "PriceListDetailXPartnerAddress", "Active"))
			db.execSQL("alter table PriceListDetailXPartnerAddress add Active integer not null default 1");
	}
}
