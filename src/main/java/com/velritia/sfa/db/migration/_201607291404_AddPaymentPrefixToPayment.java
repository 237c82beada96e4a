/*
 * Adds a nullable text PaymentPrefix column to Payment, leaving existing payments NULL; skipped
 * when dbColumnExists already finds it.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291404_AddPaymentPrefixToPayment extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if(!dbColumnExists(db, "Payment", "PaymentPrefix")){
            db.execSQL("alter table Payment add column PaymentPrefix text null");
        }
    }
}
