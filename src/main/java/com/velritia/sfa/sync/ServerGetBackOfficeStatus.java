/*
 * Runs one fetch-and-acknowledge round in internalExecute. It posts the device id, applies any
 * returned status data to the local database, then posts BackOfficeStatusComplete with the session
 * id taken from the reply. That session id stays in the inherited field, so processResult can
 * return it once execution is done.
 */
package com.velritia.sfa.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.client.SyncClient;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;

/**
 * Fetches what the back office decided about the documents it received (their UnitOfWork rows:
 * state Deleted when taken over, Rejected with its message), writes it, then acknowledges the
 * statuses (BackOfficeStatusComplete).
 */
public class ServerGetBackOfficeStatus extends SyncClient {

	private String deviceId;

	public ServerGetBackOfficeStatus(Context context, String deviceId) {
		super(context, SFA.get().getApiAdress());
		this.deviceId = deviceId;
	}

	@Override
	protected String getMethodName() {
		return "GetBackOfficeStatus";
	}

	@Override
	protected Object getRequestMessage() {
		dto.BackOfficeStatus request = new dto.BackOfficeStatus();
		request.DeviceId = deviceId;
		return request;
	}

	@Override
	protected void internalExecute() throws InterruptedException, IOException, WebServiceException {
		dto.BackOfficeStatusResponse response = client.post(Utils.getApiActionUri("SyncService", getMethodName()), getRequestMessage(), dto.BackOfficeStatusResponse.class);
		// Stored before any parsing, so both the acknowledgement and processResult use the
		// server's session id even when Data is empty.
		sessionId = response.SessionId;
		// An empty Data means there is no status to apply.
		if (response.Data != null && response.Data.length > 0) {
			SQLiteDatabase db = SFA.get().getDB();
			// Decompression and parsing run inside one transaction. If either throws,
			// endTransaction without setTransactionSuccessful rolls back every row already
			// written, and the exception skips the acknowledgement below.
			db.beginTransaction();
			try {
				ServerGetBackOfficeElements.parseContent(Util.decompressData(response.Data), db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		// Sent on every pass that gets this far, including one with no data. If only this post
		// fails, the status changes applied above stay committed.
		dto.BackOfficeStatusComplete complete = new dto.BackOfficeStatusComplete();
		complete.DeviceId = deviceId;
		complete.SessionId = sessionId;
		client.post(Utils.getApiActionUri("SyncService", "BackOfficeStatusComplete"), complete);
	}

	@Override
	public Object processResult() {
		return sessionId;
	}
}
