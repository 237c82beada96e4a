/*
 * The constructor collects the pending UnitOfWork entries, turns each into an export record,
 * groups the records into data sets and queues one request per set. The inherited machinery then
 * posts the requests in turn, and after each one postExecuteAction marks that set's objects
 * Posted. Filtering happens in two places: modes 2 and 3 narrow the SQL, while locationId is
 * handed to DSFactory for every row.
 */
package com.velritia.sfa.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.sync.client.MultiSyncClient;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.sync.datasets.DSFactory;
import com.velritia.sfa.sync.datasets.DSOrder;
import com.velritia.sfa.sync.datasets.DSPayment;
import com.velritia.sfa.sync.datasets.DataSet;
import com.velritia.sfa.sync.datasets.EmptyObjectException;
import com.velritia.sfa.sync.datasets.Exportable;
import com.velritia.sfa.sync.datasets.SyncMasterTableStructure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Posts the pending documents (UnitOfWork in state None) to the back office
 * (PostFrontOfficeElements) and marks them Posted. Mode 0 posts all of them, 1 those of one
 * customer location (locationId; orders and payments are filtered by it), 2 the payments, 3 the
 * payments marked to be posted in the background (IsOnline). Throws EmptyObjectException when
 * nothing is pending.
 */
public class ServerPostFrontOfficeElements extends MultiSyncClient {

	/**
	 * Index-aligned with requestList: the request at position i was built from dataSets.get(i),
	 * and postExecuteAction relies on that.
	 */
	private List<DataSet> dataSets;

	public ServerPostFrontOfficeElements(Context context, String url, String deviceId, int mode, String locationId) throws IOException, EmptyObjectException {
		super(context, url);

		String sql = "select ObjectId, ObjectType, CharismaId, CharismaSiteId from UnitOfWork where ObjectState = ?";
		String[] args = new String[] { "None" };
		// Modes 0 and 1 keep the base query; any other mode value also falls through to it.
		if (mode == 2) {
			sql += " and ObjectType = ?";
			args = new String[] { "None", DSFactory.PAYMENT_OBJECT_TYPE };
		} else if (mode == 3) {
			sql += " and ObjectType = ? and IsOnline = ?";
			// IsOnline is bound as the string "1", as rawQuery only takes string arguments.
			args = new String[] { "None", DSFactory.PAYMENT_OBJECT_TYPE, "1" };
		}
		// In creation order, so a new customer goes before its locations and documents.
		TCursor cursor = new TCursor(SFA.get().getDB().rawQuery(sql + " order by _id", args));

		List<SyncMasterTableStructure> tables = new ArrayList<SyncMasterTableStructure>();
		while (cursor.moveToNext()) {
			String objectId = cursor.getString("ObjectId");
			String objectType = cursor.getString("ObjectType");
			Exportable exportable;
			// An entry whose object cannot be built, or that DSFactory returns as null or flags
			// skip, is left out. Its row keeps state None, so a later upload sees it again.
			try {
				exportable = DSFactory.createDSExportable(context, objectId, objectType, locationId, null);
			} catch (EmptyObjectException e) {
				continue;
			}
			if (exportable == null
					|| (exportable instanceof DSOrder && ((DSOrder) exportable).skip)
					|| (exportable instanceof DSPayment && ((DSPayment) exportable).skip)) {
				continue;
			}
			SyncMasterTableStructure table = new SyncMasterTableStructure();
			table.setDeviceId(deviceId);
			// The trimmed type goes into the record, while DSFactory received the raw value from
			// the row.
			table.setObjectType(objectType.trim());
			table.setObjectId(objectId);
			table.setData(exportable.getExportableString());
			table.setInfo1(exportable.getInfo1());
			table.setInfo2(exportable.getInfo2());
			table.setInfo3(exportable.getInfo3());
			table.setIsOnline(exportable.getIsOnline());
			// These ids come from the UnitOfWork row, not from the exported object.
			table.setCharismaId(cursor.getStringOrEmpty("CharismaId"));
			table.setCharismaSiteId(cursor.getStringOrEmpty("CharismaSiteId"));
			tables.add(table);
		}
		cursor.close();

		// Checked after the loop, so entries that were all skipped give the same exception as an
		// empty query.
		if (tables.isEmpty()) {
			throw new EmptyObjectException();
		}

		// Read once and used for every request; it is empty when no user name was stored.
		String userName = PreferenceManager.getDefaultSharedPreferences(context).getString("com.velritia.sfa.USER_NAME", "");
		dataSets = DataSet.createNewDataSetsStrings(tables, context);
		for (DataSet dataSet : dataSets) {
			dto.FrontOfficeElements request = new dto.FrontOfficeElements();
			request.CompressedObjects = dataSet.getNewDataSetString();
			request.DeviceId = deviceId;
			// Each request gets its own fresh random session id.
			request.SessionId = UUID.randomUUID().toString();
			request.UserName = userName;
			requestList.add(request);
		}
	}

	@Override
	protected String getMethodName() {
		return "PostFrontOfficeElements";
	}

	@Override
	public void preExecuteAction() {
	}

	@Override
	public Object processResult() {
		// No result is produced; the outcome is recorded in UnitOfWork.
		return null;
	}

	/**
	 * The back office has the documents of the request just sent: they turn Posted, unless they
	 * were changed again meanwhile.
	 */
	@Override
	public boolean postExecuteAction() {
		SQLiteDatabase db = SFA.get().getDB();
		// curentExecutingRequest is the inherited index of the request that just went through, and
		// it selects the matching data set.
		for (String objectId : dataSets.get(curentExecutingRequest).getModifiedObjectIds()) {
			db.execSQL("update UnitOfWork set ObjectState = ? where ObjectId = ? and ObjectState = ?", new Object[] { "Posted", objectId, "None" });
		}
		return true;
	}
}
