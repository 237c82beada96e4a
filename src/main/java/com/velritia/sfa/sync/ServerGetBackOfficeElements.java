/*
 * Runs a sync call in three steps. The request names the device, the app version, the stored user
 * and whether a complete set is wanted. The downloaded blobs are then decompressed and written,
 * and with confirmImport the session id is posted back. The write comes first, so a failed import
 * throws before the server hears of the session. parseContent is static and needs only a byte
 * array and a database, so it can also run apart from the download.
 */
package com.velritia.sfa.sync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.SqlStatementHelper;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.client.BackOfficeElementsSyncClient;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.WebServiceException;

import net.cyvetix.protobufdata.DataColumn;
import net.cyvetix.protobufdata.ProtoBufDataReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Downloads the back-office data (complete, or what changed since the last confirmed import) and
 * writes it into the database in one transaction; then, when asked, confirms the import to the
 * server (ImportSessionComplete). Each result set goes into the table of its name, its columns
 * bound by name.
 */
public class ServerGetBackOfficeElements extends BackOfficeElementsSyncClient {

	protected String deviceId;
	protected boolean confirmImport;
	protected boolean completeMode;

	public ServerGetBackOfficeElements(Context context, String deviceId, boolean confirmImport, boolean completeMode) {
		this(context, SFA.get().getApiAdress(), deviceId, confirmImport, completeMode);
	}

	protected ServerGetBackOfficeElements(Context context, String url, String deviceId, boolean confirmImport, boolean completeMode) {
		super(context, url);
		this.deviceId = deviceId;
		this.confirmImport = confirmImport;
		this.completeMode = completeMode;
	}

	@Override
	protected String getMethodName() {
		return "GetBackOfficeElements";
	}

	@Override
	protected Object getRequestMessage() {
		dto.BackOfficeElements request = new dto.BackOfficeElements();
		request.DeviceId = deviceId;
		// Device time in milliseconds since the epoch.
		request.SyncDate = new Date().getTime();
		request.IsCompleteMode = completeMode;
		request.VersionName = getVersionName();
		request.UserName = getUserName();
		return request;
	}

	@Override
	protected void internalExecute() throws InterruptedException, IOException, WebServiceException {
		super.internalExecute();
		importData();
		if (confirmImport) {
			dto.ImportSessionComplete request = new dto.ImportSessionComplete();
			request.DeviceId = deviceId;
			request.SessionId = sessionId;
			// Sent only after importData returned, so the server is told of a session only once
			// its data is committed.
			client.post(Utils.getApiActionUri("SyncService", "ImportSessionComplete"), request);
		}
	}

	/**
	 * Writes every downloaded blob in one transaction.
	 */
	protected void importData() throws IOException {
		SQLiteDatabase db = SFA.get().getDB();
		db.beginTransaction();
		try {
			// Any exception leaves the transaction unmarked, so endTransaction rolls back every
			// table written so far, not only the blob that failed.
			for (byte[] blob : responseData) {
				parseContent(Util.decompressData(blob), db);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Object processResult() {
		// The session id is the call's result whether or not the import was confirmed here.
		return sessionId;
	}

	protected String getVersionName() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A null version name is sent when the package cannot be found.
			return null;
		}
	}

	protected String getUserName() {
		// Empty string when no user name is stored.
		return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("com.velritia.sfa.USER_NAME", "");
	}

	/**
	 * Writes one data stream: each result set into the table named by it (INSERT OR REPLACE),
	 * each column into the table column of the same name; columns the table lacks are dropped.
	 */
	public static void parseContent(byte[] data, SQLiteDatabase db) throws IOException {
		ProtoBufDataReader reader = new ProtoBufDataReader(new ByteArrayInputStream(data));
		// do-while: the first result set is written before NextResult is asked, so the stream is
		// read as holding at least one result set.
		do {
			SqlStatementHelper statement = SqlStatementHelper.buildInsertOrReplaceStatement(reader.getResultName());
			List<DataColumn> columns = reader.getColumns();
			Integer[] indexes = new Integer[columns.size()];
			for (int i = 0; i < indexes.length; i++) {
				// Example: result columns Id, Name and Extra against a table with only Id and Name
				// give a null third index, so Extra is never bound.
				indexes[i] = statement.getColumnIndex(columns.get(i).name);
			}
			while (reader.Read()) {
				Object[] values = reader.get();
				statement.prepareForReplace();
				for (int i = 0; i < indexes.length; i++) {
					if (indexes[i] != null) {
						bind(statement, indexes[i], values[i]);
					}
				}
				statement.execute();
			}
			// One statement per result set, closed before the reader moves to the next set.
			statement.close();
		} while (reader.NextResult());
	}

	/**
	 * Picks the binding by the value's runtime type: integer types as long, floating types and
	 * BigDecimal as double, booleans and byte arrays through their own overloads, and anything
	 * else, such as a date, as its toString text.
	 */
	private static void bind(SqlStatementHelper statement, int index, Object value) {
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof Integer || value instanceof Long) {
			statement.bind(index, ((Number) value).longValue());
		} else if (value instanceof Double || value instanceof Float) {
			statement.bind(index, ((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			statement.bind(index, (Boolean) value);
		} else if (value instanceof byte[]) {
			statement.bind(index, (byte[]) value);
		} else if (value instanceof BigDecimal) {
			// BigDecimal goes through double, so digits beyond double precision are rounded.
			statement.bind(index, ((BigDecimal) value).doubleValue());
		} else {
			statement.bind(index, value.toString());
		}
	}
}
