/*
 * Wraps one document print request as an Exportable sync item. The record is passed in or loaded
 * by ObjectId, and putData renders its sync XML through the registry's DbManager. The summary
 * fields and the online flag are taken from the record before the rendered text is checked for
 * emptiness.
 */
package com.velritia.sfa.sync.datasets;

import android.util.Log;

import com.velritia.sfa.db.DbManager;
import com.velritia.sfa.db.DbManagerRegistry;
import com.velritia.sfa.db.DocumentPrintRequest;
import com.velritia.sfa.db.Utils;

import java.util.HashMap;
import java.util.Map;

public class DSDocumentPrintRequest implements Exportable {
	
	private String exportableString;
	private String info1;
	private String info2;
	private String info3;
	private int isOnline;
	
	StringBuilder dataBuilder;
	
	public DSDocumentPrintRequest(DocumentPrintRequest dm) throws EmptyObjectException {
		DbManager<DocumentPrintRequest> dbm = DbManagerRegistry.get(dm.getClass());
		
		putData(dm, dbm);
		
	}
	
	public DSDocumentPrintRequest(String objectId) throws EmptyObjectException {
		Map<String, Object> criteria = new HashMap<String, Object>();
		criteria.put("ObjectId",objectId);
		DbManager<DocumentPrintRequest> dbm = DbManagerRegistry.get(DocumentPrintRequest.class);
		DocumentPrintRequest dm = dbm.load(criteria);
		
		putData(dm,dbm);
		
	}
	
	private void putData(DocumentPrintRequest dm, DbManager<DocumentPrintRequest> dbm) throws EmptyObjectException{
		dataBuilder = new StringBuilder();
		dbm.buildSyncXml(dataBuilder, dm,true);
		
		// Unlike the comment dataset, info1 holds the formatted request date here and info2 holds
		// the target document's ObjectId.
		info1 = Utils.DBDATEFORMATEX.format(dm.getRequestDate());
		info2 = dm.getDocumentObjectId();
		// The unit of work's boolean online flag is stored as 1 for true and 0 for false, which is
		// how getIsOnline reports it.
		isOnline = dm.getUnitOfWork().getIsOnline() ? 1:0;

		if(dataBuilder.length() == 0){
			throw new EmptyObjectException();
		}
		if(dataBuilder != null){
			Log.i("MSG", dataBuilder.toString());
		}
	}
	
	@Override
	public String getExportableString() {
		if (exportableString == null && dataBuilder.length()>0) {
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
