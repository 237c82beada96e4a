/*
 * Wraps an Android Cursor, either handed in or opened by running raw SQL on the app database from
 * SFA.get().getDB(), and adds typed getters that turn SQL NULL into a default (empty string, 0,
 * false) or a Java null. Column names are resolved once and kept in a map, so repeated per-row
 * lookups skip the cursor's search. Query-running constructors first go through the private
 * constructor, which tags the instance with a caller stack line, starts a Stopwatch and logs
 * whether it runs on the UI thread. moveToFirst then logs the elapsed time when debugging is on.
 * For a stored query slower than 1000 ms it also logs its EXPLAIN QUERY PLAN. Callers must
 * position the cursor before reading and call close() when done.
 */
package com.velritia.sfa.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.velritia.sfa.P;
import com.velritia.sfa.SFA;
import com.velritia.sfa.TsDebug;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.tasks.Stopwatch;

import java.util.Date;
import java.util.HashMap;

public class TCursor {
    private static final String TAG = "TCursor";
    private Cursor cursor;
    /**
     * Name-to-index cache shared by getColumnIndex and getColumnIndexOrThrow; a -1 stored by
     * getColumnIndex for a missing column is later returned as-is by getColumnIndexOrThrow instead
     * of throwing.
     */
    private final HashMap<String, Integer> columns = new HashMap<>();
    private Stopwatch stopwatch;
    private String id;
    private String query;

    /**
     * Runs only through this() in the query constructors; Looper.myLooper() is null on a thread
     * without a looper, so equals gives false and no UI tag is added.
     */
    private TCursor() {
        id = TsDebug.getParentCallerStackTraceLine();
        stopwatch = new Stopwatch(id);
        String s = "";
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            s = " RUN ON UI";
        }
        Log.d(TAG, id + s);
    }

    /**
     * Wraps an existing cursor without the private constructor, so id, stopwatch and query stay
     * null and moveToFirst does no timing or plan logging.
     */
    public TCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public TCursor(String query) {
        this();
        this.query = query;

        // Runs with no bind arguments, so the query text must already contain every value.
        this.cursor = SFA.get().getDB().rawQuery(query, null);
        if (TsDebug.isEnabled()) {
        }
    }

    public TCursor(String query, boolean explainPlan) {
        this();

        SQLiteDatabase db = SFA.get().getDB();
        Cursor cur = null;
        try {
            // The plan cursor is read and closed before the real query runs; each plan row is
            // logged as "column:value, " pairs.
            cur = db.rawQuery("EXPLAIN QUERY PLAN " + query, null);
            if (cur.moveToFirst()) {
                do {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < cur.getColumnCount(); i++) {
                        sb.append(cur.getColumnName(i))
                          .append(":")
                          .append(cur.getString(i))
                          .append(", ");
                    }
                    Log.d("EXPLAIN", sb.toString());
                } while (cur.moveToNext());
            }
        } catch (SQLiteException ex) {
            Log.d("SFA", "IT SEAMS THAT EXPLAIN QUERY PLAN IS NOT SUPPORTED!");
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        // This constructor never sets the query field, so moveToFirst has no query to explain
        // later.
        cursor = db.rawQuery(query, null);

        // Checked again because stopwatch is the field set by the private constructor.
        if (null != stopwatch && stopwatch.isDebugEnable()) {
            P.query(query);
        }
    }

    public TCursor(String query, String info) {
        this();
        this.query = query;

        this.cursor = SFA.get().getDB().rawQuery(query, null);
        if (TsDebug.isEnabled()) {
        }
    }

    public TCursor(SQLiteDatabase db, String query, String info) {
        this();
        this.query = query;

        this.cursor = db.rawQuery(query, null);
        if (TsDebug.isEnabled()) {
        }
    }

    /**
     * Unlike getString, keeps SQL NULL as null; a column absent from the result throws
     * IllegalArgumentException from the cursor.
     */
    public String getStringOrNull(String column) {
        int i = getColumnIndexOrThrow(column);
        return cursor.getString(i);
    }

    public String getString(String column) {
        int i = getColumnIndexOrThrow(column);
        String result = cursor.getString(i);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public String getString(int i) {
        String result = cursor.getString(i);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * This also maps NULL to "", the same as getString.
     */
    public String getStringOrEmpty(String column) {
        int i = getColumnIndexOrThrow(column);
        String result = cursor.getString(i);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public String getStringOrEmpty(int i) {
        String result = cursor.getString(i);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Yields 0 when the column is missing (-1), the value is NULL or the read gives NaN; for
     * example a NULL price returns 0.0, not an exception.
     */
    public double getDouble(String column) {
        double result = 0d;
        int i = getColumnIndex(column);
        if (i != -1 && !cursor.isNull(i)) {
            Double value = cursor.getDouble(i);
            if (!Double.isNaN(value)) {
                result = value;
            }
        }
        return result;
    }

    public double getDouble(int i) {
        double result = 0d;
        if (i != -1 && !cursor.isNull(i)) {
            Double value = cursor.getDouble(i);
            if (!Double.isNaN(value)) {
                result = value;
            }
        }
        return result;
    }

    /**
     * Guards only a missing column; there is no isNull or NaN check, so a NULL value gives
     * whatever cursor.getDouble returns for it.
     */
    public double getDoubleOptimized(String column) {
        int i = getColumnIndex(column);
        double result = (i == -1) ? 0d : cursor.getDouble(i);
        return result;
    }

    public double getDoubleOptimized(int i) {
        double result = (i == -1) ? 0d : cursor.getDouble(i);
        return result;
    }

    /**
     * Returns null for SQL NULL so callers can tell "no value" from 0.0.
     */
    public Double getDoubleNull(String column) {
        int i = getColumnIndexOrThrow(column);
        Double result = null;
        if (!cursor.isNull(i)) {
            result = cursor.getDouble(i);
        }
        return result;
    }

    /**
     * Treats both NULL and empty text as no value and returns null; only other values reach
     * getInt.
     */
    public Integer getIntNullWithStringEmptyCheck(String column) {
        int i = getColumnIndexOrThrow(column);
        Integer res = null;
        if (!cursor.isNull(i) && !TextUtils.isEmpty(cursor.getString(i))) {
            res = cursor.getInt(i);
        }
        return res;
    }

    /**
     * Same checks as getIntNullWithStringEmptyCheck, but returns 0 in place of null.
     */
    public int getIntWithStringEmptyCheck(String column) {
        int i = getColumnIndexOrThrow(column);
        int res = 0;
        if (!cursor.isNull(i) && !TextUtils.isEmpty(cursor.getString(i))) {
            res = cursor.getInt(i);
        }
        return res;
    }

    public int getIntOptimized(String column) {
        // The variable i first holds the column index and is then reused for the column's value.
        int i = getColumnIndexOrThrow(column);
        i = cursor.getInt(i);
        return i;
    }

    /**
     * NULL maps to 0, so callers cannot tell it from a stored 0; use getIntNull when that matters.
     */
    public int getIntWithNullCheck(String column) {
        int i = getColumnIndexOrThrow(column);
        int res = 0;
        if (!cursor.isNull(i)) {
            res = cursor.getInt(i);
        }
        return res;
    }

    public int getIntWithNullCheck(int i) {
        int res = 0;
        if (!cursor.isNull(i)) {
            res = cursor.getInt(i);
        }
        return res;
    }

    public int getIntOptimized(int i) {
        i = cursor.getInt(i);
        return i;
    }

    public Integer getIntNull(String column) {
        int i = getColumnIndexOrThrow(column);
        Integer res = null;
        if (!cursor.isNull(i)) {
            res = cursor.getInt(i);
        }
        return res;
    }

    public Integer getIntNull(int i) {
        Integer res = null;
        if (!cursor.isNull(i)) {
            res = cursor.getInt(i);
        }
        return res;
    }

    /**
     * Reads the column as a long and converts it with Utils.convertLongToDate; NULL gives a null
     * Date.
     */
    public Date getDate(String column) {
        int i = getColumnIndexOrThrow(column);
        Date result = null;
        if (!cursor.isNull(i)) {
            long date = cursor.getLong(i);
            result = Utils.convertLongToDate(date);
        }
        return result;
    }

    /**
     * False only for NULL, "0" or "false" with exact case; any other text, including "1", "FALSE"
     * or "", gives true.
     */
    public boolean getBoolean(String column) {
        int i = getColumnIndexOrThrow(column);
        String valueAsString = cursor.getString(i);

        Boolean res = valueAsString != null && (!TextUtils.equals(valueAsString, "0") && !TextUtils
                .equals(valueAsString,
                        "false"));
        return res;
    }

    public boolean getBoolean(int i) {
        String valueAsString = cursor.getString(i);

        boolean res = valueAsString != null && (!TextUtils.equals(valueAsString, "0") && !TextUtils
                .equals(valueAsString,
                        "false"));
        return res;
    }

    public Long getLongNull(String column) {
        int i = getColumnIndexOrThrow(column);
        Long res = null;
        if (!cursor.isNull(i)) {
            res = cursor.getLong(i);
        }
        return res;
    }

    public Long getLongNull(int i) {
        Long res = null;
        if (!cursor.isNull(i)) {
            res = cursor.getLong(i);
        }
        return res;
    }

    /**
     * Move result is returned unchanged; all timing and plan logging runs only when TsDebug is
     * enabled and a stopwatch exists.
     */
    public boolean moveToFirst() {
        boolean ret = cursor.moveToFirst();

        if (TsDebug.isEnabled() && null != stopwatch) {
            stopwatch.logElapsedTime();

            // Plan logging needs the stored query text and more than 1000 ms of elapsed real time
            // since construction.
            if (null != query && stopwatch.getElapsedTime().getElapsedRealtimeMillis() > 1000) {

                Cursor cur = null;
                try {
                    cur = SFA.get().getDB().rawQuery("EXPLAIN QUERY PLAN " + query, null);
                    if (cur.moveToFirst()) {
                        StringBuilder sb = new StringBuilder();
                        do {
                            for (int i = 0; i < cur.getColumnCount(); i++) {
                                sb.append(cur.getColumnName(i))
                                  .append(":")
                                  .append(cur.getString(i))
                                  .append(", ");
                            }
                            Log.d("EXPLAIN", sb.toString());
                            // Clears the builder so each logged plan row holds only its own
                            // columns.
                            sb.setLength(0);
                        } while (cur.moveToNext());
                    }
                } catch (SQLiteException ex) {
                    // query plan output is optional; ignore when unsupported
                } finally {
                    // Closes the plan cursor only when it exists and is still open; exceptions
                    // other than SQLiteException still pass through after this.
                    if (null != cur && false == cur.isClosed()) {
                        cur.close();
                    }
                }
            }
        }

        return ret;
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public boolean isNull(int columnIndex) {
        return cursor.isNull(columnIndex);
    }

    /**
     * Caches the result even when it is -1, so a missing column is looked up on the cursor only
     * once.
     */
    public int getColumnIndex(String columnName) {
        Integer ret = columns.get(columnName);
        if (null == ret) {
            ret = cursor.getColumnIndex(columnName);
            columns.put(columnName, ret);
        }
        return ret;
    }

    /**
     * A missing column throws from the cursor before anything is cached, so the next call tries
     * again.
     */
    public int getColumnIndexOrThrow(String columnName) {
        Integer ret = columns.get(columnName);
        if (null == ret) {
            ret = cursor.getColumnIndexOrThrow(columnName);
            columns.put(columnName, ret);
        }
        return ret;
    }

    public boolean isLast() {
        return cursor.isLast();
    }

    /**
     * Exposes the wrapped cursor; closing either this wrapper or the returned cursor closes the
     * same object.
     */
    public Cursor getCursor() {
        return cursor;
    }

    public void close() {
        cursor.close();
    }

    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    public boolean moveToPosition(int i) {
        return cursor.moveToPosition(i);
    }
}
