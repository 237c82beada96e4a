/*
 * Sets ObjectState to 'Deleted' for every UnitOfWork row of type F whose ObjectId matches no
 * Document carrying a non-null OrderId.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291359_FixObjectStateOnUnitOfWork extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {
        db.execSQL("update UnitOfWork set ObjectState='Deleted' where ObjectType='F' and ObjectId not in (select ObjectId from Document where OrderId is not null)");
    }
}
