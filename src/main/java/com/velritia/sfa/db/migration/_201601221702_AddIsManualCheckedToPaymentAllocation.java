/*
 * Adds a bit column IsChecked to PaymentAllocation only if it is missing; with no default given,
 * rows already present hold null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601221702_AddIsManualCheckedToPaymentAllocation extends Migration {
	@Override
	protected void up(Context context, SQLiteDatabase db) {
		if(!dbColumnExists(db,"PaymentAllocation","IsChecked")){
			db.execSQL("alter table PaymentAllocation add column IsChecked bit");
		}
	}
}
