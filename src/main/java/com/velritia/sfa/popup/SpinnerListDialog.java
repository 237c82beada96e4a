/*
 * Shows a list of ISpinnerItem values in a dialog, narrowed by the text typed into a filter field,
 * and reports the user's choice through an ActionHandler. The chosen item is kept in selectedItem
 * and mirrored into the adapter so the list can mark it. Normally a tap only marks an item and OK
 * reports it. With fastSelection the tap itself reports and closes the dialog, and OK is hidden.
 */
package com.velritia.sfa.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velritia.sfa.R;
import com.velritia.sfa.adapters.SpinnerListItemAdapter;
import com.velritia.sfa.db.Utils;

import java.util.List;

public class SpinnerListDialog<T extends SpinnerListItemAdapter.ISpinnerItem> extends Dialog {

	/**
	 * Shared by the OK, Cancel and Delete buttons and dispatched on view id. OK with nothing
	 * chosen closes without calling the handler, while Delete calls valueDeletePerformed whether
	 * or not an item is selected.
	 */
	View.OnClickListener onBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnOk){
				if(selectedItem != null)
					mHandler.valueChangePerformed(selectedItem);
				dismiss();
			}else if(id == R.id.btnCancel){
				dismiss();
			}else if(id == R.id.btnDelete){
				mHandler.valueDeletePerformed();
				dismiss();
			}
		}
	
	};
	private T selectedItem;
	/**
	 * One field per instance; the watcher reads this dialog's own field.
	 */
	private EditText filterEditText;
	private Context mContext;
	private ActionHandler<T> mHandler;
	private ListView itemsListView;
	private SpinnerListItemAdapter adapter;
	private boolean fastSelection;
	
	public SpinnerListDialog(Context context, List<T> items, ActionHandler<T> handler) {
		// Defaults: no fast selection, title bar hidden, nothing preselected.
		this(context, false, true, null, items, handler);
	}

	public SpinnerListDialog(Context context, boolean fastSelection, boolean hideTitle, T selectedItem, List<T> items, ActionHandler<T> handler) {
		super(context);

		mHandler = handler;
		mContext = context;
		this.selectedItem = selectedItem;
		this.fastSelection = fastSelection;
		
		// Window features must be requested before setContentView, so this step has to come first.
		if(hideTitle)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.spinner_list_layout);

		// The adapter gets the preselected item before initItems attaches it to the list view.
		adapter = new SpinnerListItemAdapter(mContext, items);
		adapter.setSelectedItem(selectedItem);
		initItems();
		adapter.setSearchFilter(null);

		filterEditText = (EditText) findViewById(R.id.filterEditText);

		filterEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					itemsListView.smoothScrollBy(0, 0);
					adapter.setSearchFilter(filterEditText.getText().toString());
				} catch (NullPointerException exception) {
					exception.printStackTrace();
				}
			}
		});
		
		findViewById(R.id.btnOk).setOnClickListener(onBtnClick);
		findViewById(R.id.btnCancel).setOnClickListener(onBtnClick);
		findViewById(R.id.btnDelete).setOnClickListener(onBtnClick);
		
		// In fast mode a tap on an item both selects and reports it, so OK has nothing left to do.
		if(fastSelection){
			findViewById(R.id.btnOk).setVisibility(View.GONE);
		}
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		timerDelayRunForScroll(200);
	}


	private void initItems() {
		itemsListView = (ListView) findViewById(R.id.order_details);
		itemsListView.setAdapter(adapter);
		itemsListView.setOnItemClickListener(listViewItemClickListner);
	}
	
	AdapterView.OnItemClickListener listViewItemClickListner = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			//Selecteaza pozitia
			selectedItem = (T) adapter.getItem(position);
			adapter.setSelectedItem(selectedItem);
			
			//Marcheaza selectionul si Inlatura tastatura
			itemsListView.invalidateViews();
			hideSoftKeyboard();
			
			// Only in fast mode does a tap end the dialog; otherwise the choice waits for OK. A
			// null item from the adapter closes the dialog without reporting.
			if(fastSelection){
				if(selectedItem != null)
					mHandler.valueChangePerformed(selectedItem);
				dismiss();
			}
        }
    };
    
	private void hideSoftKeyboard() {
		InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
	
	
	/**
	 * Posts the lookup to a Handler bound to the calling thread's looper, so it runs on that
	 * thread after time milliseconds. Nothing is scheduled when no item is selected. Items are
	 * compared by getValue through Utils.equals, and any exception inside the runnable is
	 * swallowed.
	 */
	public void timerDelayRunForScroll(long time){ 
		if(selectedItem != null) {
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try{
						List<SpinnerListItemAdapter.ISpinnerItem> items = adapter.getItems();
						for(int i=0; i<items.size(); i++){
							if(Utils.equals(items.get(i).getValue(), selectedItem.getValue())){
								break;
							}
						}
					} catch(Exception ex){
						//don't scroll
					}
				} 
			}, time);
		}
	}

	
	/**
	 * Callbacks raised by the dialog: valueChangePerformed with the chosen item from OK or a
	 * fast-mode tap, and valueDeletePerformed from Delete.
	 */
	public interface ActionHandler<T extends SpinnerListItemAdapter.ISpinnerItem> {

		void valueChangePerformed(T selectedItem);
		public void valueDeletePerformed();
	}
}
