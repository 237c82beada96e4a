/*
 * Wraps one document comment record as an Exportable sync item. Either constructor gets the record
 * and its DbManager from the registry and calls putData. putData renders the record's sync XML
 * into a builder and captures the summary fields. The rendered text becomes the export string on
 * the first request and is then cached.
 */
package com.velritia.sfa.sync.datasets;

import android.util.Log;

import com.velritia.sfa.db.DbManager;
import com.velritia.sfa.db.DbManagerRegistry;
import com.velritia.sfa.db.DocumentComment;
import com.velritia.sfa.db.Utils;

import java.util.HashMap;
import java.util.Map;

public class DSDocumentComment implements Exportable {

	private String exportableString;
	private String info1;
	private String info2;
	private String info3;
	private int isOnline;

	StringBuilder dataBuilder;

	public DSDocumentComment(DocumentComment dm) throws EmptyObjectException {
		DbManager<DocumentComment> dbm = DbManagerRegistry.get(dm.getClass());

		putData(dm, dbm);

	}

	/**
	 * Looks the record up by its ObjectId column only, and gets the manager from the registry by
	 * the class literal instead of the runtime class.
	 */
	public DSDocumentComment(String objectId) throws EmptyObjectException {
		Map<String, Object> criteria = new HashMap<String, Object>();
		criteria.put("ObjectId", objectId);
		DbManager<DocumentComment> dbm = DbManagerRegistry.get(DocumentComment.class);
		DocumentComment dm = dbm.load(criteria);

		putData(dm, dbm);

	}

	private void putData(DocumentComment dm, DbManager<DocumentComment> dbm)
			throws EmptyObjectException {
		dataBuilder = new StringBuilder();
		dbm.buildSyncXml(dataBuilder, dm, true);

		info1 = dm.getDocumentUOWId();
		// info2 carries the comment date, formatted with the shared extended database date
		// pattern.
		info2 = Utils.DBDATEFORMATEX.format(dm.getCommentDate());
		isOnline = dm.getUnitOfWork().getIsOnline() ? 1 : 0;

		// An empty render aborts construction with EmptyObjectException, so a caller never
		// receives an instance with no payload, although the info fields have already been filled
		// by then.
		if (dataBuilder.length() == 0) {
			throw new EmptyObjectException();
		}
		if (dataBuilder != null) {
			Log.i("MSG", dataBuilder.toString());
		}
	}

	@Override
	public String getExportableString() {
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
