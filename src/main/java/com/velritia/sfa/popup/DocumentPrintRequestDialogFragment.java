/*
 * Shows and edits one document print request in a dialog, backed by a DocumentPrintRequest record
 * held in dc. newInstance loads the record, or builds a new one linked to a fresh UnitOfWork when
 * the loaded record has an empty ObjectId. onCreateView renders the record and picks the state
 * label from its UnitOfWork. The save button writes the note back through the registry manager.
 * onSaveInstanceState stores both ids so that onCreate can rebuild dc through newInstance after
 * the framework recreates the fragment.
 */
package com.velritia.sfa.popup;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DbManagerRegistry;
import com.velritia.sfa.db.DocumentPrintRequest;
import com.velritia.sfa.db.UnitOfWork;
import com.velritia.sfa.db.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DocumentPrintRequestDialogFragment extends DialogFragment {

	protected Context mContext;
	private EditText requestNote;
	/**
	 * The record shown and saved by this dialog. It is set by newInstance, or by onCreate after
	 * recreation, and onSaveInstanceState and onCreateView both read it, so it must be non-null by
	 * the time they run.
	 */
	DocumentPrintRequest dc;

	/**
	 * Without an objectId, loads the request for documentObjectId that has RequestConsumed "0", so
	 * each document has at most one open request reused across openings. When objectId is
	 * non-null, the request with that ObjectId is loaded.
	 */
	public static DocumentPrintRequestDialogFragment newInstance(Context context, String documentObjectId, String objectId) {
		DocumentPrintRequestDialogFragment f = new DocumentPrintRequestDialogFragment();
		f.mContext = context;

		DocumentPrintRequest dc = null;
		if (objectId == null) {
			Map<String, Object> keys = new HashMap<String, Object>();
			keys.put("DocumentObjectId", documentObjectId);
			keys.put("RequestConsumed", "0");
			dc = (DocumentPrintRequest) DbManagerRegistry.get(DocumentPrintRequest.class).load(keys);
		} else {
			Map<String, Object> keys = new HashMap<String, Object>();
			keys.put("ObjectId", objectId);
			dc = (DocumentPrintRequest) DbManagerRegistry.get(DocumentPrintRequest.class).load(keys);
		}

		// The loaded record counts as absent when its ObjectId is empty. A new one is then built
		// for the document, stamped with the current date and a random UUID that its UnitOfWork
		// shares as its ObjectId.
		if (TextUtils.isEmpty(dc.getObjectId())) {
			dc = new DocumentPrintRequest();
			dc.setDocumentObjectId(documentObjectId);
			dc.setRequestDate(new Date());
			dc.setObjectId(UUID.randomUUID().toString());

			UnitOfWork unitOfWork = new UnitOfWork();
			// Type "PR", state "None" and offline describe a request not yet sent. "None" is the
			// state that onCreateView labels as new and leaves editable.
			unitOfWork.setObjectType("PR");
			unitOfWork.setObjectState("None");
			unitOfWork.setIsOnline(false);
			unitOfWork.setObjectId(dc.getObjectId());

			dc.setUnitOfWork(unitOfWork);
		} else {
			dc.resetState();
		}

		f.dc = dc;

		return f;
	}

	/**
	 * Bundle keys for the two ids that onCreate passes back to newInstance when the fragment is
	 * recreated.
	 */
	private static final String STATE_DOCUMENT_OBJECT_ID = "DocumentObjectId";
	private static final String STATE_OBJECT_ID = "ObjectId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Recreated by the framework (rotation, restore): the request is loaded again by its ids.
		if (dc == null && savedInstanceState != null) {
			DocumentPrintRequestDialogFragment f = newInstance(getActivity(),
					savedInstanceState.getString(STATE_DOCUMENT_OBJECT_ID), savedInstanceState.getString(STATE_OBJECT_ID));
			mContext = f.mContext;
			dc = f.dc;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both ids are saved, and a non-null ObjectId makes newInstance reload by ObjectId rather
		// than by document and open flag.
		outState.putString(STATE_DOCUMENT_OBJECT_ID, dc.getDocumentObjectId());
		outState.putString(STATE_OBJECT_ID, dc.getObjectId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Cerere tiparire chitanta");

		View v = inflater.inflate(R.layout.document_printrequest_dialog_fragment, null);
		Button btnClose = (Button) v.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.requestNote = (EditText) v.findViewById(R.id.request_note);
		if (!TextUtils.isEmpty(dc.getRequestNote()))
			this.requestNote.setText(dc.getRequestNote());

		Button btnSave = (Button) v.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Removing the key listener stops the note field from taking more typing while its
				// text is read and saved.
				requestNote.setKeyListener(null);
				dc.setRequestNote(requestNote.getText().toString());
				dc.setRequestDate(new Date());
				// RequestConsumed 0 keeps this the open request, so the next newInstance call for
				// the same document finds it through its RequestConsumed "0" key.
				dc.setRequestConsumed(0);
				// The manager is looked up by the record's runtime class, and the same registry is
				// used for loading in newInstance.
				DbManagerRegistry.get(dc.getClass()).save(dc);

				dismiss();
			}
		});

		LinearLayout request_date_layout = (LinearLayout) v.findViewById(R.id.request_date);

		TextView name = (TextView) request_date_layout.findViewById(R.id.name);
		name.setText(getString(R.string.request_date));

		TextView value = (TextView) request_date_layout.findViewById(R.id.value);
		value.setText(Utils.DBDATEFORMATEX.format(dc.getRequestDate()));

		LinearLayout request_state_layout = (LinearLayout) v.findViewById(R.id.request_state);

		TextView name_state = (TextView) request_state_layout.findViewById(R.id.name);
		name_state.setText(getString(R.string.request_state));

		TextView value_state = (TextView) request_state_layout.findViewById(R.id.value);

		// "None" maps to the new label, "Posted" to posted and "Rejected" to rejected. Any other
		// state leaves the value text as the layout has it.
		if (TextUtils.equals(dc.getUnitOfWork().getObjectState(), "None"))
			value_state.setText(getString(R.string.request_state_new));
		else if (TextUtils.equals(dc.getUnitOfWork().getObjectState(), "Posted"))
			value_state.setText(getString(R.string.request_state_posted));
		else if (TextUtils.equals(dc.getUnitOfWork().getObjectState(), "Rejected"))
			value_state.setText(getString(R.string.request_state_rejected));

		TextView title = (TextView) v.findViewById(R.id.request_note_title);
		title.setText(getString(R.string.request_note_title));

		// A posted or rejected request becomes read-only: the note is disabled and the save button
		// hidden, so only other states can be saved again.
		if (TextUtils.equals(dc.getUnitOfWork().getObjectState(), "Posted")
			|| TextUtils.equals(dc.getUnitOfWork().getObjectState(), "Rejected")) {
			requestNote.setEnabled(false);
			btnSave.setVisibility(View.GONE);
		}

		// Only a rejected request reveals the response section, showing the UnitOfWork message as
		// disabled text.
		if (TextUtils.equals(dc.getUnitOfWork().getObjectState(), "Rejected")) {

			View response_note_layout = v.findViewById(R.id.response_note_layout);
			response_note_layout.setVisibility(View.VISIBLE);

			TextView response_note_title = (TextView) v.findViewById(R.id.response_note_title);
			response_note_title.setText(getString(R.string.response_note_title));

			EditText response_note = (EditText) v.findViewById(R.id.response_note);
			response_note.setText(dc.getUnitOfWork().getMessage());
			response_note.setEnabled(false);
		}

		return v;
	}

	@Override
	public void onResume() {
		// Sizes the dialog window to its content on each resume. The cast works because a window's
		// attributes are WindowManager.LayoutParams.
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
		super.onResume();
	}
}
