/*
 * Rebuilds PriceListDetail while its ValidFrom column is still declared datetime, then adds lookup
 * indexes. The old table is renamed to a backup, the script recreates the table, rows are copied
 * back with ValidFrom and ValidTo turned into epoch seconds unless they are already stored as
 * integers, and the backup is dropped. Each index is created only if dbIndexExists does not find
 * it, so a rerun skips indexes that are already there.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class _201509011522_PerformanceAndroid5 extends Migration {

    @Override
    protected void up(Context context, SQLiteDatabase db) {

        if (hasColumnType(db, "PriceListDetail", "ValidFrom", "datetime")) {

            // A backup table left by an earlier run is reused, because renaming onto a table name
            // that already exists fails in SQLite.
            if (!dbTableExists(db, "PriceListDetailBAK")) {
                db.execSQL("alter table PriceListDetail rename to PriceListDetailBAK");
            }

            runScript(context, db,DatabaseHelper.SCRIPT_NAME_PriceListDetail);

            HashMap<String, String> columnsTransformStatement = new HashMap<String, String>();
            // Samples one non-null ValidFrom. If typeof gives 'text', both date columns are
            // converted with strftime. If it gives 'integer', the values are copied unchanged. If
            // the query returns null because no row has a ValidFrom, the values are also copied
            // unchanged.
            String databaseValuesType = stringForQuery(db, "select typeof(ValidFrom) from PriceListDetailBAK where ValidFrom is not null limit 1", null);

            if (databaseValuesType != null && !"integer".equalsIgnoreCase(databaseValuesType)) {
                columnsTransformStatement.put("ValidTo", "strftime('%s',datetime(ValidTo))");
                columnsTransformStatement.put("ValidFrom", "strftime('%s',datetime(ValidFrom))");
            }
            db.execSQL(buildMoveDataStatement(db, "PriceListDetailBAK", "PriceListDetail", null, null, columnsTransformStatement));
            db.execSQL("drop table PriceListDetailBAK");
        }

        if(!dbIndexExists(db,"IDX_Document_OrderId"))
            db.execSQL("create index IDX_Document_OrderId on Document (OrderId);");

        if(!dbIndexExists(db,"IDX_PriceList_IsDefault"))
            db.execSQL("create index IDX_PriceList_IsDefault on PriceList (IsDefault);");

        if(!dbIndexExists(db,"IDX_PriceListDetail_PriceListId_ItemId_MeasuringUnitId"))
            db.execSQL("create index IDX_PriceListDetail_PriceListId_ItemId_MeasuringUnitId on PriceListDetail (PriceListId,ItemId,MeasuringUnitId);");

        // Runs after the table rebuild above, so the script's indexes are built on the recreated
        // PriceListDetail and not on the dropped backup.
        runScript(context,db,DatabaseHelper.SCRIPT_NAME_PriceListDetail_indexes);
    }


}
