/*
 * Deletes rows whose payment is not in Payment. These are PaymentAllocation rows by PaymentId and
 * UnitOfWork rows of trimmed type 'I' by ObjectId. Rows with a null PaymentId or ObjectId make NOT
 * IN null and are kept.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509221203_CleanUpPaymentTable extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {

        db.execSQL("delete from PaymentAllocation where PaymentId not in (select ObjectId from Payment)");
        db.execSQL("delete from UnitOfWork where trim(ObjectType) = 'I' and ObjectId not in (select ObjectId from Payment)");
    }
}
