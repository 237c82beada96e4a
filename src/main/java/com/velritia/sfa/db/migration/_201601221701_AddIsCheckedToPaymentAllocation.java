/*
 * Adds a bit column IsManualChecked to PaymentAllocation when dbColumnExists finds it missing; the
 * column is nullable, so existing rows read null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201601221701_AddIsCheckedToPaymentAllocation extends Migration {
	@Override
	protected void up(Context context, SQLiteDatabase db) {
		if(!dbColumnExists(db,"PaymentAllocation","IsManualChecked")){
			db.execSQL("alter table PaymentAllocation add column IsManualChecked bit");
		}
	}
}
