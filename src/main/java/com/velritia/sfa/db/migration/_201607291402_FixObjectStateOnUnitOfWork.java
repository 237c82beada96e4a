/*
 * Resets ObjectState from 'Posted' to 'None' for type I UnitOfWork rows whose Payment InternalDate
 * falls on or after a fixed cutoff; comparing local dates ignores time of day.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291402_FixObjectStateOnUnitOfWork extends Migration{

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        db.execSQL(
                "update UnitOfWork set ObjectState = 'None' " +
                        "where ObjectState = 'Posted' " +
                        "and ObjectType = 'I' " +
                        "and ObjectId in (select ObjectId from Payment where date(InternalDate, 'localtime') >= date('2015-03-15', 'localtime'))"
        );
    }
}
