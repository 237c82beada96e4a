/*
 * Model for an agent expense slip document. After loading, it opens the slip for editing or
 * viewing based on the unit-of-work state. New slips get the current date and object type "AE".
 * Saving also requires a nonzero amount.
 */
package com.velritia.sfa.models.agent.expense;

import android.text.TextUtils;

import com.velritia.sfa.db.AgentExpenseSlip;
import com.velritia.sfa.model.MessageException;
import com.velritia.sfa.model.SyncModel;

import java.util.Calendar;
import java.util.Date;

public class AgentExpenseSlipModel extends SyncModel<AgentExpenseSlip> {

	public AgentExpenseSlipModel() {
		super(AgentExpenseSlip.class);
		
	}
	
	@Override
	public void loadDocument(Object... objectId) {
		super.loadDocument(objectId);
		String objectState = document.getUnitOfWork().getObjectState();
		
		// Only the states "Rejected" and "None" allow editing; any other state, including null,
		// leads to view mode.
		if (TextUtils.equals(objectState, "Rejected") ||
				TextUtils.equals(objectState, "Rejected") ||
				TextUtils.equals(objectState, "None")){
			setEditMode();
		}else {
			setViewMode();
		}
	}
	
	@Override
	protected void setDefaultValues() throws MessageException {
		super.setDefaultValues();
		
		Date intenalDate = Calendar.getInstance().getTime();
		document.setDocumentDate(intenalDate);
		document.getUnitOfWork().setObjectType("AE");
	}
	
	@Override
	public boolean shoudSaveDocument() {
		// A zero amount blocks saving even when every base check passes.
		return super.shoudSaveDocument() && document.getAmount()!=0;
	}

}
