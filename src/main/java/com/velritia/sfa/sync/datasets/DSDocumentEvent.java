/*
 * Wraps one document event record as an Exportable sync item, by the same path as the other
 * registry-backed datasets. The record is passed in or loaded by ObjectId, and its DbManager
 * renders sync XML into a builder. The builder's text becomes the cached export string.
 */
package com.velritia.sfa.sync.datasets;

import android.util.Log;

import com.velritia.sfa.db.DbManager;
import com.velritia.sfa.db.DbManagerRegistry;
import com.velritia.sfa.db.DocumentEvent;

import java.util.HashMap;
import java.util.Map;

public class DSDocumentEvent implements Exportable {

	private String exportableString;
	private String info1;
	private String info2;
	private String info3;
	private int isOnline;

	StringBuilder dataBuilder;

	public DSDocumentEvent(DocumentEvent dm) throws EmptyObjectException {
		DbManager<DocumentEvent> dbm = DbManagerRegistry.get(dm.getClass());

		putData(dm, dbm);

	}

	public DSDocumentEvent(String objectId) throws EmptyObjectException {
		Map<String, Object> criteria = new HashMap<String, Object>();
		criteria.put("ObjectId", objectId);
		DbManager<DocumentEvent> dbm = DbManagerRegistry.get(DocumentEvent.class);
		DocumentEvent dm = dbm.load(criteria);

		putData(dm, dbm);

	}

	/**
	 * Only isOnline is captured here; the three info fields are not assigned anywhere in this
	 * class, so their getters return null.
	 */
	private void putData(DocumentEvent dm, DbManager<DocumentEvent> dbm)
			throws EmptyObjectException {
		dataBuilder = new StringBuilder();
		dbm.buildSyncXml(dataBuilder, dm, true);

		isOnline = dm.getUnitOfWork().getIsOnline() ? 1 : 0;

		if (dataBuilder.length() == 0) {
			throw new EmptyObjectException();
		}
		if (dataBuilder != null) {
			Log.i("MSG", dataBuilder.toString());
		}
	}

	@Override
	public String getExportableString() {
		// The string is built once, on the first call that finds a non-empty builder, and is
		// returned unchanged on later calls.
		if (exportableString == null && dataBuilder.length() > 0) {
			exportableString = dataBuilder.toString();
		}
		return exportableString;
	}

	@Override
	public String getInfo1() {
		return info1;
	}

	@Override
	public String getInfo2() {
		return info2;
	}

	@Override
	public String getInfo3() {
		return info3;
	}

	@Override
	public int getIsOnline() {
		return isOnline;
	}

}
