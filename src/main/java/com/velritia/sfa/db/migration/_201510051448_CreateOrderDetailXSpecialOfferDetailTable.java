/*
 * Runs the DatabaseHelper.SCRIPT_NAME_OrderDetailXSpecialOfferDetail script against the database
 * through runScript, passing along the caller's context.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201510051448_CreateOrderDetailXSpecialOfferDetailTable extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		runScript(context, db, DatabaseHelper.SCRIPT_NAME_OrderDetailXSpecialOfferDetail);
	}
}
