/*
 * Content provider used only through call(), so that another component can reach the app's
 * database and settings by method name. call() returns the server address, reports whether queued
 * payments exist, or applies back-office sync data. The sync path takes compressed parcels,
 * decompresses and parses each one into the database inside a single transaction, and returns any
 * failure as a serialized exception in the result bundle. The query, insert, update and delete
 * overrides return no data.
 */
package com.velritia.sfa.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.ServerGetBackOfficeElements;
import com.velritia.sfa.sync.Util;

import java.util.ArrayList;
import java.util.List;

public class DbProvider extends ContentProvider {

	public static final String Uri = "com.velritia.sfa.db.DbProvider";
	
	/**
	 * These strings are the method names matched in call(). A caller must pass them exactly.
	 */
	public static final String GetServerAddress = "getServerAddress";
	public static final String CheckIfExistsAsyncPaymentsToPost = "checkIfExistsAsyncPaymentsToPost";
	public static final String ProcessBackOfficeElementsAsyncResults = "processBackOfficeElementsAsyncResults";
	
	public static final String Param_Exception = "exception";
	
	/**
	 * Both methods use the same "responseData" key. Each reads it from its own bundle, so the keys
	 * don't clash.
	 */
	public static final String CheckIfExistsAsyncPaymentsToPost_Param_responseData = "responseData";
	public static final String ProcessBackOfficeElementsAsyncResults_Param_responseData = "responseData";
	public static final String ProcessBackOfficeElementsAsyncResults_Param_syncId = "syncId";
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		
		// Stays null for an unknown method, and for the back-office method when no extras are
		// given. Callers must handle a null bundle.
		Bundle result = null;
		
		if(GetServerAddress.equals(method)) {
			result = new Bundle();
			result.putString("com.velritia.sfa.SERVER_ADDRESS",SFA.get().getApiAdress());
		}else if(CheckIfExistsAsyncPaymentsToPost.equals(method)){
			result = new Bundle();
			result.putBoolean(CheckIfExistsAsyncPaymentsToPost_Param_responseData, DatabaseManager.checkIfExistsAsyncPaymentsToPost());
		}else if (ProcessBackOfficeElementsAsyncResults.equals(method)) {
			if(extras != null){
				// syncId only tags log lines, and responseData holds the compressed parcels to
				// apply.
				int syncId = extras.getInt(ProcessBackOfficeElementsAsyncResults_Param_syncId);
				ArrayList<BackOfficeElementParcelable> responseDataParcel = extras.getParcelableArrayList(ProcessBackOfficeElementsAsyncResults_Param_responseData);
				result = processBackOfficeElementsAsyncResults(responseDataParcel, syncId);
			}
		}
		
		return result;
	}

	private Bundle processBackOfficeElementsAsyncResults(List<BackOfficeElementParcelable> responseDataParcel, int syncId) {
		long t = System.nanoTime();
		Log.i("GetBackOfficeElementsAsync", "[sync_"+Integer.toString(syncId)+"] open transaction");
		if(SFA.get() == null) {
			Log.i("GetBackOfficeElementsAsync", "SFA instance is null!");
		}
		
		SQLiteDatabase db = SFA.get().getDB();
		
		// One transaction covers every parcel. If any parcel fails to decompress or parse, all of
		// them roll back.
		db.beginTransaction();
		Bundle result = null;
		try {
			Log.i("GetBackOfficeElementsAsync", "[sync_"+Integer.toString(syncId)+"] invalidate items");
			
			// Elapsed nanoseconds are divided by 1,000,000 to give milliseconds. For example,
			// 2,500,000 ns is logged as 2.50ms.
			Log.i("GetBackOfficeElementsAsync", String.format("[sync_"+Integer.toString(syncId)+"] finished invalidation in %.2fms", (System.nanoTime() - t)/1000000f));
			Log.i("GetBackOfficeElementsAsync", String.format("[sync_"+Integer.toString(syncId)+"] response contains %d objects", responseDataParcel.size()));
			Log.i("GetBackOfficeElementsAsync", "[sync_"+Integer.toString(syncId)+"] processing");
			t = System.nanoTime();
			
			for(int i = 0; i < responseDataParcel.size(); i++){
				// Parcels are decompressed and parsed one at a time, in list order, into the same
				// db.
				byte[] responseData = Util.decompressData(responseDataParcel.get(i).getData());
				ServerGetBackOfficeElements.parseContent(responseData, db);
			}
			
			Log.i("GetBackOfficeElementsAsync", String.format("[sync_"+Integer.toString(syncId)+"] finished processing in %.2fms", (System.nanoTime() - t)/1000000f));
			Log.i("GetBackOfficeElementsAsync", "[sync_"+Integer.toString(syncId)+"] cleanup");
			t = System.nanoTime();
			
			db.setTransactionSuccessful();
			Log.i("GetBackOfficeElementsAsync", String.format("[sync_"+Integer.toString(syncId)+"] finished cleanup and transaction commited in %.2fms", (System.nanoTime() - t)/1000000f));
		}catch (Exception e) {
			Log.i("GetBackOfficeElementsAsync", String.format("[sync_"+Integer.toString(syncId)+"] error "+ e.getClass().getName()));
			result = new Bundle();
			// The exception itself goes back to the caller. Throwable is Serializable, so
			// putSerializable accepts any exception caught here.
			result.putSerializable(Param_Exception, e);
			return result;
		}finally {
			// Runs on both paths. Because setTransactionSuccessful is reached only when every
			// parcel succeeds, a failure ends the transaction without committing.
			db.endTransaction();
		}
		// Null here means success. The caller tells success from failure by whether a bundle came
		// back.
		return null;
	}
	
}
