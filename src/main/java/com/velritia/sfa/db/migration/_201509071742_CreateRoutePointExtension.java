/*
 * Creates RoutePointExtension from its script and, on first creation, fills it with each route
 * point's visit times and date as epoch seconds. While RoutePoint.Date is still declared datetime,
 * RoutePoint is then rebuilt from a backup without its two visit-time columns. The method returns
 * early once RoutePoint is gone or no longer has VisitStartTime, so a second run changes nothing
 * after the rebuild.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Create table RoutePointExtension and move data from RoutePoint
 * then drop columns VisitStartTime and VisitEndTime from RoutePoint
 */
public class _201509071742_CreateRoutePointExtension extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {

        // Captured before the script runs, so the copy of visit data below happens only when this
        // run first creates the extension table.
        boolean tableExists = dbTableExists(db,"RoutePointExtension");
        runScript(context,db, DatabaseHelper.SCRIPT_NAME_RoutePointExtension);

        // A missing VisitStartTime column means the rebuild below has already run, so there is
        // nothing left to move or drop.
        if (!dbTableExists(db, "RoutePoint") || !dbColumnExists(db, "RoutePoint", "VisitStartTime"))
        {
            return;
        }

        if (!tableExists)
        {
            // strftime('%s', datetime(x)) turns each stored date text into epoch seconds, so the
            // extension table holds numbers rather than the strings RoutePoint held.
            db.execSQL("insert into RoutePointExtension (VisitEndTime, VisitStartTime,	RoutePointId,	Date)" +
                    " " +
                    " select strftime('%s',datetime(VisitEndTime)), strftime('%s',datetime(VisitStartTime)), RoutePointId, strftime('%s',datetime(Date))" +
                    " from RoutePoint where VisitEndTime or VisitStartTime is not null");
        }

        // The rebuild is keyed on the declared type of Date; once the recreated table no longer
        // declares it as datetime, this block is skipped on later runs.
        if(hasColumnType(db, "RoutePoint", "Date", "datetime")) {

            if (!dbTableExists(db, "RoutePointBAK")) {
                db.execSQL("alter table RoutePoint rename to RoutePointBAK");
            }

            runScript(context,db,DatabaseHelper.SCRIPT_NAME_RoutePoint);

            HashMap<String, String> columnsTransformStatement = new HashMap<String, String>();
            String databaseValuesType = stringForQuery(db, "select typeof(Date) from RoutePointBAK where Date is not null limit 1", null);
            // Date is converted only when the sampled stored value is not an integer; an empty or
            // all-null Date column gives a null type and leaves the values as they are.
            if (databaseValuesType != null && !"integer".equalsIgnoreCase(databaseValuesType)) {
                columnsTransformStatement.put("Date", "strftime('%s',datetime(Date))");
            }
            List<String> droppedColumns = new ArrayList<String>();
            droppedColumns.add("VisitEndTime");
            droppedColumns.add("VisitStartTime");
            // The two visit-time columns are passed as dropped, so they are left out of the copy
            // into the new RoutePoint; their data was moved to RoutePointExtension above.
            db.execSQL(buildMoveDataStatement(db, "RoutePointBAK", "RoutePoint", droppedColumns, null, columnsTransformStatement));
            db.execSQL("drop table RoutePointBAK");
        }
    }

}
