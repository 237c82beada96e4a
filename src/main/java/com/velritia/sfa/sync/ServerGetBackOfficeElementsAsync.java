/*
 * Downloads the back-office changes like its parent, but does not write them itself: importData
 * hands the parsed rows to the database's content provider in one call. The constructor always
 * passes false for complete mode, so only changes are requested. The API address is read through
 * the provider rather than from in-process state.
 */
package com.velritia.sfa.sync;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.BackOfficeElementParcelable;
import com.velritia.sfa.db.DbProvider;

import java.io.IOException;

/**
 * The background service's download of what changed since the last confirmed import. It may run
 * in another process than the database, so the server address comes from the content provider
 * and the data is written by it (DbProvider.processBackOfficeElementsAsyncResults).
 */
public class ServerGetBackOfficeElementsAsync extends ServerGetBackOfficeElements {

	/**
	 * Sent to the provider together with the rows; this class only forwards it and never reads it.
	 */
	private int syncId;

	public ServerGetBackOfficeElementsAsync(Context context, String deviceId, boolean confirmImport, int syncId) {
		super(context, SFA.getContetntProvider_ApiAddress(context), deviceId, confirmImport, false);
		this.syncId = syncId;
	}

	@Override
	protected void importData() throws IOException {
		Bundle extras = new Bundle();
		// The response rows are turned into a parcelable list, because a Bundle passed to a
		// provider call can only carry parcelable or serializable values.
		extras.putParcelableArrayList(DbProvider.ProcessBackOfficeElementsAsyncResults_Param_responseData, BackOfficeElementParcelable.getParcelList(responseData));
		extras.putInt(DbProvider.ProcessBackOfficeElementsAsyncResults_Param_syncId, syncId);
		Bundle result = getContext().getContentResolver().call(Uri.parse("content://" + DbProvider.Uri), DbProvider.ProcessBackOfficeElementsAsyncResults, null, extras);
		// A failure comes back as a serialized Throwable under Param_Exception. A null result, or
		// one without that key, counts as success. A reported error is rethrown wrapped in an
		// IOException, so callers see it the same way as a network failure.
		if (result != null && result.containsKey(DbProvider.Param_Exception)) {
			throw new IOException((Throwable) result.getSerializable(DbProvider.Param_Exception));
		}
	}
}
