/*
 * Shows the comments attached to one order in a full-screen dialog and lets the user add a new
 * comment or edit the selected one. The comment field and type spinner stay locked until Add or
 * Edit is pressed. Save locks them again, then creates or updates a DocumentComment from the
 * field, the current date, the stored user name and the chosen type, and passes it to
 * SyncEntitySaveHelper. Comment types load on a background task into the spinner. Clicking a row
 * copies that comment's text and type into the editor, and mEditMode tells Save whether to create
 * or update.
 */
package com.velritia.sfa.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.adapters.DocumentCommentsListAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.DocumentComment;
import com.velritia.sfa.db.DocumentCommentType;
import com.velritia.sfa.db.Order;
import com.velritia.sfa.db.UnitOfWork;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.SyncEntitySaveHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class DocumentCommentsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	protected Context mContext;
	protected Order mOrder;
	private EditText comment;
	private Button btnEdit;
	private DocumentCommentsListAdapter mListAdapter;
	private ListView mListView;
	private KeyListener mCommentListener;
	private Spinner spinCommentType;

	protected enum EditMode {
		MODE_ADD,
		MODE_EDIT
	}
	
	private EditMode mEditMode;
	
	/**
	 * Stores the context and order directly on the instance, so both must be set before the view
	 * is created: onCreateView reads mOrder and mContext at once.
	 */
	public static DocumentCommentsDialogFragment newInstance(Context context, Order order) {
		DocumentCommentsDialogFragment f = new DocumentCommentsDialogFragment();
		f.mContext = context;
		f.mOrder = order;
		
		return f;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.document_comments_dialog_fragment, null);
	    getDialog().setTitle(R.string.document_comments);
	    
	    ((TextView)v.findViewById(R.id.date_and_time)).setTextColor(Color.WHITE);
	    ((TextView)v.findViewById(R.id.user_name)).setTextColor(Color.WHITE);
	    ((TextView)v.findViewById(R.id.free_txt)).setTextColor(Color.WHITE);
	    ((TextView)v.findViewById(R.id.comment_type)).setTextColor(Color.WHITE);
	    
	    Button btnClose = (Button) v.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	DocumentCommentsDialogFragment.this.dismiss();
            }
        });
        
        // The comment field stays read-only until Add or Edit restores its key listener
        comment = (EditText) v.findViewById(R.id.comment);
        // Add and Edit put this listener back on the field; Save sets it to null again.
        mCommentListener = comment.getKeyListener();
        comment.setKeyListener(null);
        
        final Button btnAdd = (Button) v.findViewById(R.id.btnAdd);
        btnEdit = (Button) v.findViewById(R.id.btnEdit);
        final Button btnSave = (Button) v.findViewById(R.id.btnSave);
        spinCommentType = (Spinner) v.findViewById(R.id.spinCommentType);
        
        // The spinner has no adapter until this task's onPostExecute runs, which is why
        // onItemClick checks for a null adapter.
        DocumentCommentTypeListLoader mLoader = new DocumentCommentTypeListLoader();
		mLoader.execute();
           
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            	comment.setKeyListener(mCommentListener);
            	comment.requestFocus();
            	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT);
            	btnAdd.setEnabled(false);
            	btnEdit.setEnabled(false);
            	btnSave.setEnabled(true);
            	spinCommentType.setVisibility(View.VISIBLE);
            	// Cleared because onItemClick may have left the text of the last clicked comment
            	// in the field.
            	comment.setText("");

		        mEditMode = EditMode.MODE_ADD;
            }
        });
        
        // Unlike Add, this keeps the text that onItemClick put in the field, so the selected
        // comment is edited in place; onItemClick is what enables this button.
        btnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            	comment.setKeyListener(mCommentListener);
            	comment.requestFocus();
            	InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT);
            	btnAdd.setEnabled(false);
            	btnEdit.setEnabled(false);
            	btnSave.setEnabled(true);
                spinCommentType.setVisibility(View.VISIBLE);
                
            	mEditMode = EditMode.MODE_EDIT;
            }
        });
        
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            	comment.setKeyListener(null);
            	btnAdd.setEnabled(true);
            	btnEdit.setEnabled(true);
            	btnSave.setEnabled(false);
                spinCommentType.setVisibility(View.INVISIBLE);
                
            	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
        		// Falls back to an empty name when no user name has been stored.
        		String userName = sharedPrefs.getString("com.velritia.sfa.USER_NAME", "");
            	
            	DocumentComment dc;
            	// A new comment gets a random UUID as its object id and is linked to the order's
            	// object id. Its new UnitOfWork has type "DC", state "None", the order's online
            	// flag and the same object id.
            	if (mEditMode == EditMode.MODE_ADD) {
            		 dc = new DocumentComment();        		 
            		 dc.setDocumentUOWId(mOrder.getObjectId());
            		 dc.setObjectId(UUID.randomUUID().toString());
            		 
            		 UnitOfWork unitOfWork = new UnitOfWork();
                     unitOfWork.setObjectType("DC");
                     unitOfWork.setObjectState("None");
                     unitOfWork.setIsOnline(mOrder.isOnline());
                     unitOfWork.setObjectId(dc.getObjectId());
            		 
            		 dc.setUnitOfWork(unitOfWork);
            	} else {
            		// Edit mode relies on the adapter's selection, set in onItemClick, pointing at
            		// the comment whose text is in the field.
            		dc = (DocumentComment)mListAdapter.getSelectedItem();
            		dc.getUnitOfWork().setObjectState("None");
            	}
            	
            	dc.setFreeTxt(comment.getText().toString());
            	dc.setCommentDate(new Date());
            	dc.setUserName(userName);
            	dc.setDocumentId(mOrder.getUnitOfWork().getCharismaId());
            	// Position -1 means nothing is selected, for example before the types have loaded.
            	// In that case a new comment gets no type and an edited one keeps its old type.
            	if (spinCommentType.getSelectedItemPosition() != -1) {
            		dc.setCommentTypeId(((DocumentCommentType)spinCommentType.getAdapter().getItem(spinCommentType.getSelectedItemPosition())).getCommentTypeId());
                	dc.setCommentTypeName(((DocumentCommentType)spinCommentType.getAdapter().getItem(spinCommentType.getSelectedItemPosition())).getCommentTypeName());
            	}
            	
            	// Only new comments are appended. An edited comment is the same object the adapter
            	// already holds, so the notify below is enough to redraw it.
            	if (mEditMode == EditMode.MODE_ADD) {
                	mListAdapter.addItem(dc);
                }
                mListAdapter.notifyDataSetChanged();
                SyncEntitySaveHelper.save(mContext, dc);
            }
        });
        
        mListView = (ListView) v.findViewById(R.id.comments_list);
        mListView.setOnItemClickListener(this);
        
        mListAdapter = new DocumentCommentsListAdapter(mContext, mOrder.getObjectId());
        mListView.setAdapter(mListAdapter);
        
		return v;
	}
	
	@Override
    public void onResume() {
        // Stretches the dialog window to fill the screen on every resume, before the base class
        // runs.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

	/**
	 * Highlights the clicked row, shows its text, and selects the spinner entry whose type id
	 * matches the comment's (compared with Utils.equals). When nothing matches, the spinner keeps
	 * its current selection.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mListAdapter.setSelection(position);
    	mListAdapter.notifyDataSetChanged();
    	DocumentComment dc = (DocumentComment)mListAdapter.getItem(position);
    	comment.setText(dc.getFreeTxt());
    	
    	// The null check stops the loop while the type list is still loading.
    	for (int i = 0; spinCommentType.getAdapter() != null && i < spinCommentType.getAdapter().getCount(); i++) {
    		DocumentCommentType dct = (DocumentCommentType)spinCommentType.getAdapter().getItem(i);
    		if (Utils.equals(dct.getCommentTypeId(), dc.getCommentTypeId())) {
    			spinCommentType.setSelection(i);
    			break;
    		}
    	}
    	
    	btnEdit.setEnabled(true);
	}

	/**
	 * Runs the type query off the UI thread. onPostExecute runs back on the UI thread and installs
	 * the spinner adapter.
	 */
	class DocumentCommentTypeListLoader extends AsyncTask<Void, Void, ArrayList<DocumentCommentType>> {
    	public DocumentCommentTypeListLoader() {
            super();
        }

        @Override
    	protected ArrayList<DocumentCommentType> doInBackground(Void... arg0) {
        	return DatabaseManager.getDocumentCommentTypes();
    	}
        
    	@Override
    	protected void onPostExecute(ArrayList<DocumentCommentType> result) {
    		spinCommentType.setAdapter(new SpinnerCommentTypeAdapter(result));
    	}
    }
	
	/**
	 * Spinner adapter over the loaded comment types.
	 */
	public class SpinnerCommentTypeAdapter extends BaseAdapter {
		
        private ArrayList<DocumentCommentType> mItems;
            
        SpinnerCommentTypeAdapter(ArrayList<DocumentCommentType> items) {
                mItems = items;
        }
        
        @Override
        public int getCount() {
                return mItems.size();
        }

        @Override
        public Object getItem(int position) {
        	// Returns null for a negative position or an empty list instead of indexing into it.
        	if (position >= 0 && mItems.size()!=0) {
                return mItems.get(position);
        	}
        	return null;
        }

        @Override
        public long getItemId(int position) {
	        if (position >= 0 && mItems.size()!=0) {      
	        	// The type's own id is used as the item id, with -1 when there is no entry.
	        	return mItems.get(position).getCommentTypeId();
	        }
	        
	        return -1;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                // Inflates a fresh view on every call, ignoring convertView. The system dropdown
                // layout's root is a CheckedTextView, so the cast holds.
                View view = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_spinner_dropdown_item, parent,false);
                CheckedTextView tv = (CheckedTextView)view;
                
                tv.setText(((DocumentCommentType)getItem(position)).getCommentTypeName());
                
                return view;
        }
	}
}
