/*
 * Moves app settings and the database between a device and a debug copy. Preferences are saved as
 * text rows in a SharedPreferences table, each with its Java type name, and the load reverses this
 * by mapping the type name back to the matching editor put call. loadDebugDB replaces the app
 * database with a debug.db file from external storage, but only for a debuggable build. It then
 * restores preferences from the table inside the replaced database. The save and load must pair,
 * because the load reads only the type names that the save writes.
 */
package com.velritia.sfa.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.Util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DebugDB {
	
	public static boolean hasSharedPreferenceTable() {
		SQLiteDatabase m_db = SFA.get().getDB();
		// The inner select yields 1 when the table exists and no row otherwise. ifnull turns that
		// missing row into 0.
		return DatabaseUtils.longForQuery(m_db, "select ifnull((SELECT 1 FROM sqlite_master WHERE type='table' and name='SharedPreferences') , 0)", null) != 0;
	}
	
	public static void savePreferencesInDB() {
		SQLiteDatabase m_db = SFA.get().getDB();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SFA.get());

		// The table is created or emptied before the transaction starts. A failure later in the
		// loop leaves it empty rather than restoring the old rows.
		if(!hasSharedPreferenceTable()){
			m_db.execSQL("create table SharedPreferences(Name text, Value text, ValueType text);");
		}else {
			m_db.execSQL("delete from SharedPreferences");
		}
		m_db.beginTransaction();
		try{
			for (Map.Entry<String, ?> entry : sharedPref.getAll().entrySet()) {
				// Null values are skipped. Others are stored as text plus their simple class name,
				// so an int 5 becomes the row ("5", "Integer").
				if(entry.getValue() != null)
					m_db.execSQL("insert into SharedPreferences values(?, ?, ?)", new Object[] { entry.getKey(), String.valueOf(entry.getValue()), entry.getValue().getClass().getSimpleName() });
			}

			// The version row has its own catch, so a failure to read or insert it still lets the
			// preference rows commit. On load it comes back as a String preference named Version.
			try {
				m_db.execSQL("insert into SharedPreferences values('Version', ?, 'String')", new Object[] { SFA.get().getPackageManager().getPackageInfo(SFA.get().getPackageName(), 0).versionName });
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			m_db.setTransactionSuccessful();
		}finally {
			m_db.endTransaction();
		}
	}

	public static void loadPreferencesFromDB() {
		SQLiteDatabase m_db = SFA.get().getDB();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SFA.get());

		if (!hasSharedPreferenceTable())
			Log.e("DebugDB", "error loading preferences from db. no such table 'SharedPreferences'!");
		else {
			SharedPreferences.Editor editor = sharedPref.edit();

			Cursor c = m_db.rawQuery("select Name, Value, ValueType from SharedPreferences", null);
			if (c.moveToFirst())
				do {
					String valueType = c.getString(2);

					if (valueType.equals("Boolean")) {
						editor.putBoolean(c.getString(0), Boolean.parseBoolean(c.getString(1)));
					}else if (valueType.equals("Float")) {
						// Text such as "1.5" saved from a Float is read back with getFloat, which
						// relies on SQLite converting the text to a number.
						editor.putFloat(c.getString(0), c.getFloat(1));	
					} else if (valueType.equals("Integer")) {
						editor.putInt(c.getString(0), c.getInt(1));
					} else if (valueType.equals("Long")) {
						editor.putLong(c.getString(0), c.getLong(1));
					} else if (valueType.endsWith("Set")) {
						// Saved by String.valueOf(set) as "[a, b]"; an item holding ", " is split.
						String text = c.getString(1);
						Set<String> set = new HashSet<String>();
						// Text of "[]" or shorter gives an empty set instead of one empty-string
						// item.
						if (text != null && text.length() > 2)
							set.addAll(Arrays.asList(text.substring(1, text.length() - 1).split(", ", -1)));
						editor.putStringSet(c.getString(0), set);
					}else{
						editor.putString(c.getString(0), c.getString(1));	
					}
				} while (c.moveToNext());

			c.close();
			// All values are written together in one commit, after the cursor is closed.
			editor.commit();
		}
	}

	public static void loadDebugDB(Context ctx){
		File debugDBFile = new File(Environment.getExternalStorageDirectory() + "/SFA/debug.db");		

		// Runs only when the build is debuggable and the debug file exists. Otherwise nothing
		// changes.
		if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && debugDBFile.exists()) {
			Toast.makeText(ctx, "Baza debug.db identificata, se incearca incarcarea ei!", Toast.LENGTH_LONG).show();
			// The open database is closed before its file is deleted and overwritten.
			SFA.get().closeDB();
			File regularDBFile = new File(Environment.getDataDirectory() + "/data/" + SFA.get().getPackageName() + "/databases/database.db");

			if (regularDBFile.exists())
				regularDBFile.delete();

			try {
				Util.copyFile(debugDBFile, regularDBFile);
				// The debug file is deleted only after a successful copy. If the copy fails, the
				// file stays and preferences are still loaded.
				debugDBFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}

			loadPreferencesFromDB();
		}
	}
	
}
