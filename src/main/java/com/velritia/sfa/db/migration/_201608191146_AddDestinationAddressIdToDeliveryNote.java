/*
 * Adds an integer column DestinationAddressId to DeliveryNote, skipping the alter when
 * dbColumnExists reports the column already present, so reruns succeed.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201608191146_AddDestinationAddressIdToDeliveryNote extends Migration {
	@Override
	protected void up(Context context, SQLiteDatabase db) {
		if (!dbColumnExists(db, "DeliveryNote", "DestinationAddressId")) {
			db.execSQL("ALTER TABLE DeliveryNote ADD COLUMN DestinationAddressId integer");
		}
	}
}
