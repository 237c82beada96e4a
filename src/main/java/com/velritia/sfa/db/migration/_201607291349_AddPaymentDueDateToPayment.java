/*
 * Adds PaymentDueDate to Payment with the datetime type name, which SQLite stores under numeric
 * affinity; existing rows get NULL, skipped if present.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291349_AddPaymentDueDateToPayment extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase sqLiteDatabase) {
        if(!dbColumnExists(sqLiteDatabase, "Payment", "PaymentDueDate")){
            sqLiteDatabase.execSQL("Alter Table Payment Add PaymentDueDate datetime NULL");
        }
    }
}
