/*
 * Resets ObjectState from 'Posted' to 'None' for CO UnitOfWork rows whose ObjectId matches an
 * Orders row with IsInvoiced 0; it runs unguarded, so a rerun touches only rows Posted since.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291401_FixObjectStateOnUnitOfWork extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        db.execSQL(
                "update UnitOfWork set ObjectState = 'None' " +
                        "where ObjectId in (select ObjectId from Orders where IsInvoiced = 0) " +
                        "and ObjectState = 'Posted' " +
                        "and ObjectType = 'CO'"
        );
    }
}
