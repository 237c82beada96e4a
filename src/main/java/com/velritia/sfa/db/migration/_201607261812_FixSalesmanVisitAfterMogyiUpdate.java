/*
 * Sets EndMoment to the current time on each SalesmanVisit row where it is null; the time is
 * formatted by Utils.DBDATEFORMATEX and inlined as a quoted literal.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.db.Utils;

import java.util.Date;

public class _201607261812_FixSalesmanVisitAfterMogyiUpdate extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        db.execSQL("update SalesmanVisit set EndMoment = '" + Utils.DBDATEFORMATEX.format(new Date()) + "' where EndMoment is null");
    }
}
