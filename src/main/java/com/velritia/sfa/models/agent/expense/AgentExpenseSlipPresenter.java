/*
 * Presenter for the agent expense slip screen: it supplies the list title and intercepts save
 * requests. A zero amount is refused with a toast and a false reply to the caller; any other
 * amount goes to the base save handling.
 */
package com.velritia.sfa.models.agent.expense;

import android.content.Context;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.model.SyncPresenter;
import com.velritia.sfa.model.events.SaveDocumentEvent;

public class AgentExpenseSlipPresenter extends SyncPresenter<AgentExpenseSlipModel>{


	public AgentExpenseSlipPresenter(Context context) {
		super(context);
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.agent_expense_slip_list_title);
	}
	
	@Override
	public void onEvent(SaveDocumentEvent event) {
		// Same zero test as the model's shoudSaveDocument, but here the user sees a message.
		if(model.getDocument().getAmount() == 0 ){
			Toast.makeText(context, "Trebuie completata valoarea !", Toast.LENGTH_SHORT).show();
			event.respondToCaller(false);
		}else {
			super.onEvent(event);
		}
	}
}
