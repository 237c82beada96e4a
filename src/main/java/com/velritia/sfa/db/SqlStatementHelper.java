package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.velritia.sfa.SFA;
import com.velritia.sfa.TsDebug;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple class that can make it faster to execute DB inserts
 * in a loop by compiling an insert statement and binding values to it,
 * rather than parsing values into {@link ContentValues} objects and
 * constructing insert statements in the loop or compiling many update
 * statements in a loop.  NOTE: This class is not thread-safe.
 */
public class SqlStatementHelper
{
    private static final String TAG = "SqlStatementHelper";
    
    private SQLiteStatement statement = null;
    private String tableName;
    private String statementSql;
    private HashMap<String, Integer> columns;
    
    private static final int TABLE_INFO_PRAGMA_COLUMNNAME_INDEX = 1;
    private static final int TABLE_INFO_PRAGMA_DEFAULT_INDEX = 4;

    
    public SqlStatementHelper(String tableName, String statementSql, boolean allowReplace) {
    	this.tableName = tableName;
	    this.statementSql = statementSql;
	    this.statement = getStatement(allowReplace);
    }
    
    
    public SqlStatementHelper(String tableName){
    	this(tableName,null,false);
    }
    public SqlStatementHelper(String tableName, boolean allowReplace){
    	this(tableName,null,allowReplace);
    }
    public SqlStatementHelper(String tableName, String statementSql){
    	this(tableName,statementSql,false);
    }
    
  
    
    private String buildSQL(boolean allowReplace) throws SQLException {
        StringBuilder sb = new StringBuilder(128);
        if (allowReplace) {
            sb.append("INSERT OR REPLACE ");
        } else {
        	sb.append("INSERT ");
        }
        sb.append("INTO ");
        sb.append(tableName);
        sb.append(" (");

        StringBuilder sbv = new StringBuilder(128);
        sbv.append("VALUES (");

        int i = 1;
        Cursor cur = null;
        try {
        	cur = com.velritia.sfa.SFA.get().getDB().rawQuery("PRAGMA table_info(" + tableName + ")", null);
            columns = new HashMap<String, Integer>(cur.getCount());
            while (cur.moveToNext()) {
                final String columnName = cur.getString(TABLE_INFO_PRAGMA_COLUMNNAME_INDEX);
                final String defaultValue = cur.getString(TABLE_INFO_PRAGMA_DEFAULT_INDEX);
                
                columns.put(columnName, i);
                sb.append("'");
                sb.append(columnName);
                sb.append("'");
                
                if (defaultValue == null) {
                	sbv.append("?");
                } else {
                	sbv.append("COALESCE(?, ");
                	sbv.append(defaultValue);
                	sbv.append(")");
                }

                // The closing bracket is chosen by comparing with the row count, so the last
                // column ends the list.
                sb.append(i == cur.getCount() ? ") " : ", ");
                sbv.append(i == cur.getCount() ? ");" : ", ");
                ++i;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        sb.append(sbv);
        String statementSQL = sb.toString();
        
        if (TsDebug.isEnabled()) {
            Log.v(TAG, "insert statement is " + statementSQL);
        }
        
        return statementSQL;
    }
    
    /**
     * Get the statement used to insert new rows into the table.
     */
    private SQLiteStatement getStatement(boolean allowReplace) throws SQLException {
        // Compiled once and then reused: once a statement exists, later allowReplace arguments are
        // ignored. prepareForReplace on a helper built for plain insert still runs plain INSERT.
        if (statement == null) {          
        	if (statementSql == null) {
        		statementSql = buildSQL(allowReplace);
        	}
        	statement = SFA.get().getDB().compileStatement(statementSql);
        }
        return statement;
    }

    
    /**
     * Performs an insert, adding a new row with the given values.
     * 
     * @param values the set of values with which to populate the
     * new row
     * @param allowReplace if true, the statement does "INSERT OR
     *   REPLACE" instead of "INSERT", silently deleting any
     *   previously existing rows that would cause a conflict
     */
    private void insertInternal(ContentValues values, boolean allowReplace) {        
    	SQLiteStatement stmt = getStatement(allowReplace);
        // Clears bindings so values from the previous row do not leak into keys missing from this
        // one.
        stmt.clearBindings();
        
        for (Map.Entry<String, Object> e: values.valueSet()) {
            final String key = e.getKey();
            Integer i = getColumnIndex(key);
            
            // Keys that are not columns of the table are silently dropped.
            if (i != null) {
                DatabaseUtils.bindObjectToProgram(stmt, i, e.getValue());
            }
        }
        
        stmt.execute();        
    }
    
    
    public Integer getColumnIndex(String key) {
        final Integer index = columns.get(key);
        
        return index;
    }
    
    
    public void bind(int index, double value) {
        statement.bindDouble(index, value);
    }
    
    
    public void bind(int index, float value) {
        statement.bindDouble(index, value);
    }
    
    
    public void bind(int index, long value) {
        statement.bindLong(index, value);
    }
    
    
    public void bind(int index, int value) {
        statement.bindLong(index, value);
    }
    
    
    public void bind(int index, boolean value) {
        statement.bindLong(index, value ? 1L : 0L);
    }

    
    public void bindNull(int index) {
        statement.bindNull(index);
    }
    
    
    public void bind(int index, byte[] value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindBlob(index, value);
        }
    }
    
    
    public void bind(int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    
    /**
     * Performs an insert, adding a new row with the given values.
     * If the table contains conflicting rows, an exception is
     * thrown.
     * 
     * @param values the set of values with which to populate the
     * new row
     */
    public void insert(ContentValues values) {        
    	insertInternal(values, false);
    }
    
    
    /**
     * Execute the previously bound-to-columns statement.
     */
    public void execute() {
        // Only statement being null is checked here. An SQLException is logged and swallowed, so
        // callers cannot see failed rows.
        if (this.statement == null) {
            throw new IllegalStateException("you must prepare this inserter before calling " +
                    "execute");
        }
        
        try {
            this.statement.execute();
        } catch (SQLException e) {
            Log.e(TAG, "Error executing InsertHelper with table " + tableName, e);
        }
    }
    
    /**
     * Clears bindings so the next row starts from nulls and column defaults, then bind and
     * execute.
     */
    public void prepareForInsert() {
        statement = getStatement(false);
        statement.clearBindings();
    }
    
    public void prepareForReplace() {
    	statement = getStatement(true);
    	statement.clearBindings();
    }
    

    /**
     * Performs an insert, adding a new row with the given values.
     * If the table contains conflicting rows, they are deleted
     * and replaced with the new row
     * 
     * @param values the set of values with which to populate the
     * new row
     */
    public void replace(ContentValues values) {
        insertInternal(values, true);
    }
    
    /**
     * Close this object and release any resources associated with
     * it.  The behavior of calling <code>insert()</code> after
     * calling this method is undefined.
     */
    public void close() {
        // After close(), insert and replace would build a new statement, but the column map is
        // gone.
        if (statement != null) {
            statement.close();
            statement = null;
        }
        columns = null;
    }
    public static SqlStatementHelper buildInsertStatement(String tableName) {
        return new SqlStatementHelper(tableName);
    }
 
    public static SqlStatementHelper buildInsertOrReplaceStatement(String tableName) {
        return new SqlStatementHelper(tableName,true);
    }
    
    public static SqlStatementHelper buildStatement(String tableName,String statementSql) {
        return new SqlStatementHelper(tableName,statementSql);
    }    
}
