/*
 * Adds an integer Active column, not null with default 1, to PriceListXPartnerAddress only when
 * missing; existing rows get 1.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201512031032_AddActiveToPriceListXPartnerAddress extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "PriceListXPartnerAddress", "Active"))
			db.execSQL("alter table PriceListXPartnerAddress add Active integer not null default 1");
	}
}
