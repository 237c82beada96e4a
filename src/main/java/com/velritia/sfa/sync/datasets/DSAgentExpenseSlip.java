/*
 * Wraps one agent expense slip as an Exportable. The constructor has the DbManager registered for
 * the slip's class build the slip's sync XML into a StringBuilder, and getExportableString turns
 * that into a cached string. The slip's ObjectId and formatted document date become info1 and
 * info2, and its unit of work's online flag becomes isOnline as 1 or 0. Either constructor throws
 * EmptyObjectException when the slip yields no XML.
 */
package com.velritia.sfa.sync.datasets;

import android.util.Log;

import com.velritia.sfa.db.AgentExpenseSlip;
import com.velritia.sfa.db.DbManager;
import com.velritia.sfa.db.DbManagerRegistry;
import com.velritia.sfa.db.Utils;

import java.util.HashMap;
import java.util.Map;

public class DSAgentExpenseSlip implements Exportable {
	private int isOnline;
	private String info1;
	private String info2;
	private String info3;
	StringBuilder dataBuilder;
	private String exportableString;

	public DSAgentExpenseSlip(AgentExpenseSlip slip) throws EmptyObjectException  {
        
	    // The manager is looked up from the runtime class of the slip passed in.
	    DbManager<AgentExpenseSlip> manager = DbManagerRegistry.get(slip.getClass());
	    putData(slip, manager);
	}

	/**
	 * Loads the slip by ObjectId; a key with no matching row leaves slip in whatever state load
	 * returns.
	 */
	public DSAgentExpenseSlip(String objectId) throws EmptyObjectException  {
        
	    Map<String,Object> key = new HashMap<String,Object>();
	    key.put("ObjectId", objectId);
	    DbManager<AgentExpenseSlip> manager = DbManagerRegistry.get(AgentExpenseSlip.class);
	    AgentExpenseSlip slip =  manager.load(key);
	    putData(slip, manager);
	}

    private void putData(AgentExpenseSlip slip,	    DbManager<AgentExpenseSlip> manager) throws EmptyObjectException {
	    dataBuilder = new StringBuilder();

	    manager.buildSyncXml(dataBuilder, slip, true);

	    info1 = slip.getObjectId();
	    if (slip.getDocumentDate() != null) {
		// Without a document date, info2 stays null.
		info2 = Utils.DBDATEFORMATEX.format(slip.getDocumentDate());
	    }
	    isOnline = slip.getUnitOfWork().getIsOnline() ? 1 : 0;

	    // Empty XML stops construction, so every DSAgentExpenseSlip that exists holds non-empty
	    // data.
	    if(dataBuilder.length() == 0) {
		throw new EmptyObjectException();
	    }

	    if (dataBuilder != null) {
		Log.i("MSG", dataBuilder.toString());
	    }
	}

	@Override
	public String getExportableString() {
		// Built on the first call and reused after that. Because the constructor rejects empty
		// data, the result is not null.
		if (exportableString == null) {
			if(dataBuilder.length() > 0) {
				exportableString=dataBuilder.toString();
			}
		}
		return exportableString;
	}

	public String getInfo1() {
		return info1;
	}

	public String getInfo2() {
		return info2;
	}

	public String getInfo3() {
		return info3;
	}
	public int getIsOnline() {
		return isOnline;
	}
}
