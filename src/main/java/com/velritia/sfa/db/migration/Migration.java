package com.velritia.sfa.db.migration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.velritia.sfa.db.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public abstract class Migration {

    /**
     * This is the id stored in MigrationHistory. Renaming a subclass gives it a new id, so it runs
     * again. Two subclasses with the same simple name in different packages share one id, so only
     * the first to run is applied.
     */
    protected String getId() {
        return getClass().getSimpleName();
    }

    /**
     * Runs inside run's transaction; any exception it throws drops its changes together with the
     * history row and is reported through MigrationContext.
     */
    protected abstract void up(Context context, SQLiteDatabase db);

    public void run(Context context, SQLiteDatabase db, MigrationContext migrationContext) {
        // The check happens before the transaction. While MigrationHistory does not exist, no
        // migration counts as applied, and the insert below fails unless up has created that
        // table.
        if (isApplied(db)) {
            return;
        }
        try {
            db.beginTransaction();
            up(context, db);
            // Written in the same transaction as up's changes, so a migration is marked as applied
            // only when its changes are kept.
            db.execSQL("insert into MigrationHistory (MigrationId, DatabaseVersion, ProductVersion) values (?,?,?)",
                    new String[] { getId(), Integer.toString(migrationContext.databaseVersion), getVersionName(context) });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Nothing here clears hasError once it is set, and a later failure on the same
            // MigrationContext overwrites errorMessage.
            migrationContext.hasError = true;
            migrationContext.errorMessage = e.getMessage();
            e.printStackTrace();
            Utils.handleSilentException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null when the package lookup fails, and that null is then bound into ProductVersion.
     */
    private String getVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = null;
        }
        return versionName;
    }

    /**
     * True when any MigrationHistory row has this migration's id; false when that table does not
     * exist.
     */
    private boolean isApplied(SQLiteDatabase db) {
        boolean response = false;
        if (dbTableExists(db, "MigrationHistory")) {
            Cursor cursor = db.rawQuery("select * from MigrationHistory where MigrationId = ? ", new String[] { getId() });
            response = cursor.moveToFirst();
            cursor.close();
        }
        return response;
    }

    /**
     * Matches the name with = against sqlite_master, so it must be spelled with the same case as
     * when the table was created.
     */
    protected boolean dbTableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select * from sqlite_master WHERE type='table' AND name='" + table + "'", null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Same lookup as dbTableExists, but for rows of type 'view'.
     */
    protected boolean dbViewExists(SQLiteDatabase db, String view) {
        Cursor cursor = db.rawQuery("select * from sqlite_master WHERE type='view' AND name='" + view + "'", null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Column 1 of each table_info row is the column name; an unknown table yields no rows and
     * therefore false.
     */
    protected boolean dbColumnExists(SQLiteDatabase db, String table, String column) {
        boolean result = false;
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        if (cursor.moveToFirst()) {
            do {
                if (TextUtils.equals(cursor.getString(1), column)) {
                    result = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * index_info returns one row per indexed column and no rows for an unknown index name, so any
     * row means the index exists.
     */
    protected boolean dbIndexExists(SQLiteDatabase db, String indexName) {
        Cursor cursor = db.rawQuery("pragma index_info(" + indexName + ")", null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }


    /**
     * table_info's pk is 0 for columns outside the primary key and the 1-based position inside it,
     * so checking for 1 finds any declared primary key; a table relying only on rowid gives false.
     */
    protected boolean dbPkExists(SQLiteDatabase db, String tableName) {
        boolean result = false;
        Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
        if (cursor.moveToFirst()) {
            int pkColIndex = cursor.getColumnIndex("pk");
            do {
                if (cursor.getInt(pkColIndex) == 1) {
                    result = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }


    /**
     * With PRIMARY KEY (A, B), ("A", 1) and ("B", 2) give true and ("B", 1) gives false; pkIdx 0
     * matches a column outside the key.
     */
    protected boolean dbColumnIsPk(SQLiteDatabase db, String tableName, String columnName, int pkIdx) {
        boolean result = false;
        Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
        if (cursor.moveToFirst()) {
            int pkColIndex = cursor.getColumnIndex("pk");
            int nameColIndex = cursor.getColumnIndex("name");
            do {
                if (TextUtils.equals(cursor.getString(nameColIndex), columnName) && cursor.getInt(pkColIndex) == pkIdx) {
                    result = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }


    /**
     * Splits and executes statements like DatabaseHelper.runScript, but reads assets through the
     * given context, so a migration needs no helper instance.
     */
    protected void runScript(Context context, SQLiteDatabase db, String scriptName){
        String createCommand = null;
        try {
            InputStream inputStream = context.getAssets().open(scriptName);
            BufferedReader reader =new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer   builder= new StringBuffer();
            String line = reader.readLine();
            while( line != null){
                builder.append(line);
                builder.append('\n');
                line = reader.readLine();
            }
            createCommand = new String(builder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int lastEncounter = -1;
        int encounter ;
        while ((encounter = createCommand.indexOf(';', lastEncounter + 1)) >= 0) {
            String command = createCommand.substring(lastEncounter + 1, encounter);
            lastEncounter = encounter;
            Log.i("sfa_DB", command);
            db.execSQL(command);
        }
    }


    /**
     * Walks fromTable's columns in table_info order and skips dropped ones. On the select side a
     * column is replaced by its transform expression, unbracketed; on the insert side it takes its
     * renamed name. Old(Id, Name, Tmp) with dropped [Tmp], renamed {Name: Title} and transform
     * {Id: "cast(Id as text)"} gives "insert into New ([Id],[Title]) select cast(Id as
     * text),[Name] from Old". Map keys are old column names, and a null list or map means no
     * drops, renames or transforms.
     */
    protected String buildMoveDataStatement(SQLiteDatabase db, String fromTable, String toTable, List<String> droppedColumns, Map<String, String> renamedColumns, Map<String, String> columnsTransformStatement) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbFrom = new StringBuilder();
        StringBuilder sbTo = new StringBuilder();
        Cursor cursor = db.rawQuery("pragma table_info(" + fromTable + ")", null);
        if (cursor.moveToFirst()) {
            do {
                String columnName = cursor.getString(1);
                if(droppedColumns == null || !droppedColumns.contains(columnName)) {
                    if(sbFrom.length() > 0) {
                        sbFrom.append(",");
                    }
                    if(columnsTransformStatement != null && columnsTransformStatement.containsKey(columnName)) {
                        sbFrom.append(columnsTransformStatement.get(columnName));
                    }
                    else {
                        sbFrom.append("[");
                        sbFrom.append(columnName);
                        sbFrom.append("]");
                    }

                    if(sbTo.length() > 0) {
                        sbTo.append(",");
                    }
                    if(renamedColumns != null && renamedColumns.containsKey(columnName)) {
                        sbTo.append("[");
                        sbTo.append(renamedColumns.get(columnName));
                        sbTo.append("]");
                    }
                    else {
                        sbTo.append("[");
                        sbTo.append(columnName);
                        sbTo.append("]");
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        sb.append("insert into ");
        sb.append(toTable);
        sb.append(" (");
        sb.append(sbTo.toString());
        sb.append(") select ");
        sb.append(sbFrom.toString());
        sb.append(" from ");
        sb.append(fromTable);
        return sb.toString();
    }

    /**
     * True only when the column is found and its notnull flag is 0; a missing column also gives
     * false.
     */
    protected boolean isNullableColumn(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
        if (cursor.moveToFirst()) {
            do {
                if (TextUtils.equals(cursor.getString(cursor.getColumnIndex("name")), columnName)) {
                    if(cursor.getInt(cursor.getColumnIndex("notnull")) == 0) {
                        result = true;
                        break;
                    }
                    else {
                        result = false;
                        break;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }


    /**
     * Compares against the declared type text without regard to case, so "integer" matches INTEGER
     * but "INT" does not; a missing column gives false.
     */
    protected boolean hasColumnType(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        boolean result = false;
        Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
        if (cursor.moveToFirst()) {
            do {
                if (TextUtils.equals(cursor.getString(cursor.getColumnIndex("name")), columnName)) {
                    if(columnType.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("type")))) {
                        result = true;
                    }
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the first column of the first row as a string, or null when there is no row or that
     * value is NULL.
     */
    protected String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        String result = null;
        Cursor cursor = db.rawQuery(query, selectionArgs);
        if(cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * dflt_value is non-null only when the column declares a DEFAULT; a missing column also gives
     * false.
     */
    protected boolean hasColumnDefault(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
        if (cursor.moveToFirst()) {
            do {
                if (TextUtils.equals(cursor.getString(cursor.getColumnIndex("name")), columnName)) {
                    if(!cursor.isNull(cursor.getColumnIndex("dflt_value"))) {
                        result = true;
                        break;
                    }
                    else {
                        result = false;
                        break;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }
}
