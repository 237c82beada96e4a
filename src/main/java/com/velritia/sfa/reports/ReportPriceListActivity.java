/*
 * Shows a price list report as a ListView backed by ReportPriceListAdapter, which the user narrows
 * with category and sub-category spinners, an in-stock checkbox and item code and name text
 * fields. Each control's listener hands a filter string to the adapter and then notifies it, so
 * the adapter is the shared state all listeners write to. A discount field opens a numeric
 * keyboard dialog, and an accepted value from -100 to 100 goes to the adapter through refreshView.
 * Spinners are reset by finding the row whose id is -1 or -2, not by position.
 */
package com.velritia.sfa.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.NumericKeyboardDialog;
import com.velritia.sfa.R;
import com.velritia.sfa.TFragment;
import com.velritia.sfa.adapters.ReportPriceListAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.tasks.OnTaskCompletedListener;

public class ReportPriceListActivity extends TFragment{
	
	ListView lv;
	ReportPriceListAdapter adapter;
	/**
	 * Column names passed to the adapter in this order; ListPrice and InitialStock each appear
	 * twice, giving twelve entries.
	 */
	String from[]={"_id", "ItemId", "ItemCode", "ItemName", "CategoryId", "ListPrice", "ListPrice","ListPriceWithVAT","UMCode","UMName",
			"InitialStock", "InitialStock"};
	
	private Spinner mCateogrySpinner;
	private Spinner mSubCateogrySpinner;
	private CompoundButton mCbInstock;
	private View mBtnResetFilter;
	private EditText mEditCodeFilter;
	private EditText mEditNameFilter;
	
	SubCategoryFilterCursorAdapter mSubCategoryCursorAdapter;
	
	protected TextView mEditProductDiscount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.report_price_list_layout, container, false);
		
		lv = (ListView)rootView.findViewById(R.id.summary_price_list);
		mEditCodeFilter = (EditText)rootView.findViewById(R.id.report_pricelist_code_filter);
		mEditNameFilter = (EditText)rootView.findViewById(R.id.report_pricelist_name_filter);
		
		// Created with a null cursor; onResume treats a null cursor as a sign that filters have
		// not been applied yet.
		adapter = new ReportPriceListAdapter(rootView.getContext(), R.layout.report_price_list_item, null, from,0.0);
		// Must run after the adapter exists, because enableFilters calls it at once and every
		// listener it installs writes to it.
		enableFilters(rootView);
		
		lv.setAdapter(adapter);		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 	
		super.onCreate(savedInstanceState);	
	}	
	
	@Override
	public void onResume() {	
		super.onResume();		
		// Skips re-applying filters when a cursor is already loaded, for example when returning to
		// the fragment.
		if (adapter.getCursor() == null) {
			adapter.applyFilters(true);
		}
	}

	private void enableFilters(View rootView) {
		adapter.applyFilters(true);
				
		mCateogrySpinner = (Spinner) rootView.findViewById(R.id.category);
		Cursor c =  DatabaseManager.getItemCategoriesCursor().getCursor();
		String[] from = { "CategoryName" };
		SpinnerFilterCursorAdapter cursorAdapter = new SpinnerFilterCursorAdapter(rootView.getContext(), c, from);
		cursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCateogrySpinner.setAdapter(cursorAdapter);
		
		mCateogrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// The selected view can be null, so nothing is changed until a row view exists.
				if (view != null) {
					String categoryId = (String)view.getTag();				
					
					// Tag "-1" marks the "all categories" row. For tag 5 the list filter becomes
					// "( CategoryId=5 OR ParentId=5 )", matching the category and its direct
					// children.
					if (!categoryId.equals("-1")) {
						StringBuffer filter = new StringBuffer();
						filter.append("( ");
						filter.append("CategoryId=" + categoryId);
						filter.append(" OR ");
						filter.append("ParentId=" + categoryId);
						filter.append(" )");
						adapter.setCategoryFilter(filter.length() > 0 ? filter.toString() : null);
						// The sub-category spinner goes back to its first row before its list is
						// narrowed.
						mSubCateogrySpinner.setSelection(0);
						StringBuffer spinnerCat = new StringBuffer();
						spinnerCat.append("ParentId=" + categoryId);
						spinnerCat.append(" OR ");
						spinnerCat.append("ParentId=-1");
						// For category 5 the sub-category list keeps rows with ParentId 5 plus
						// rows with ParentId -1.
						mSubCategoryCursorAdapter.getFilter().filter(spinnerCat.toString());
					} else {
						adapter.setCategoryFilter(null);
						mSubCategoryCursorAdapter.getFilter().filter(null);
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
					}	
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
		
		mSubCateogrySpinner = (Spinner) rootView.findViewById(R.id.sub_category);
		c =  DatabaseManager.getItemSubCategoriesCursor(null).getCursor();
		String[] subCategoryColumns = { "CategoryName" };
		// Once the adapter's filtering finishes, the callback reselects the default row, whatever
		// the flag says.
		mSubCategoryCursorAdapter = new SubCategoryFilterCursorAdapter(getActivity(), c, subCategoryColumns, new OnTaskCompletedListener() {
			@Override
			public void onFinish(boolean sucess) {
				// mSubCateogrySpinner has been assigned by the time this callback runs.
				setDefaultSpinnerValue(mSubCateogrySpinner);
			}
		});
		
		mSubCategoryCursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		mSubCateogrySpinner.setAdapter(mSubCategoryCursorAdapter);
		
		// update spinners
		setDefaultSpinnerValue(mCateogrySpinner);
		setDefaultSpinnerValue(mSubCateogrySpinner);
		
		mSubCateogrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				if (view != null) {
					
					// A sub-category tag of -2 means no sub-category is chosen.
					int subCategoryTag = Integer.parseInt(view.getTag().toString());				
					// Stays 0 when the category spinner has no selected view, which appends
					// "ParentId=0".
					int categoryTag = 0;
					View selView = mCateogrySpinner.getSelectedView();
					if (selView != null) {
						categoryTag = Integer.parseInt(selView.getTag().toString());
					}
					StringBuffer filter = new StringBuffer();
					
					// Example: sub-category 7 under category 5 gives "CategoryId=7 AND
					// ParentId=5". Sub-category -2 under category 5 gives "ParentId=5". With both
					// at their defaults the filter is null. This replaces the OR filter set by the
					// category listener.
					if (subCategoryTag != -2) {
						filter.append("CategoryId=" + subCategoryTag);
					}
					
					// category
					if (categoryTag != -1) {
						if (filter.length() > 0) {
							filter.append(" AND ");
						}
						filter.append("ParentId=" + categoryTag);
					}
					adapter.setCategoryFilter(filter.length() > 0 ? filter.toString() : null);
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Resetting the spinners and unchecking the box fire their own listeners, which clear
		// those filters. The discount field only has its text cleared; the adapter's discount is
		// left as it is.
		mBtnResetFilter = (Button) rootView.findViewById(R.id.btnResetFilter);
		mBtnResetFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// reset spinners
				setDefaultSpinnerValue(mCateogrySpinner);
				setDefaultSpinnerValue(mSubCateogrySpinner);
				// in stock cb
				mCbInstock.setChecked(false);
				// product disc edit
				mEditProductDiscount.setText("");
			}
		});
		
		mCbInstock = (CheckBox) rootView.findViewById(R.id.cbInStock);
		mCbInstock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Remaining stock is InitialStock minus UnfilledOrdersQtty minus X.Qty, with a
				// null X.Qty counted as 0 and a null result as 0. Only rows above zero stay. The
				// aliases i and X must exist in the adapter's query.
				adapter.setInStockFilter(isChecked ? " ifnull( i.InitialStock - i.UnfilledOrdersQtty - ifnull(X.Qty,0) ,0) > 0" : null);
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		});
		
		// CompoundButton fires its listener only when the state changes, so this makes no call
		// while the box is already unchecked.
		mCbInstock.setChecked(false);
		
		mEditProductDiscount = (TextView) rootView.findViewById(R.id.report_edittext_val);
		mEditProductDiscount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				int loc[] = new int[2];
				mEditProductDiscount.getLocationOnScreen(loc);
				// The dialog is placed at the field's on-screen position and starts from the text
				// currently shown.
				final NumericKeyboardDialog key = new NumericKeyboardDialog(getView().getContext(), loc[0], loc[1], Gravity.TOP, getString(R.string.discount));				
				// set default value
				String disc = mEditProductDiscount.getText().toString();
				key.setDefaultValue(disc);
				key.setMaxValue("100");
				key.setMinValue("-100");
				key.setDecimalLength(2);
				
				// enter
				key.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() {
					
					@Override
					public void OnNextClick() {}
					
					@Override
					public void OnEnterClick(NumericKeyboardDialog dialog) {
						// The range is checked again here. Out-of-range input shows a toast and
						// clears the field.
						if (dialog.getInputAsdouble() >= -100 && dialog.getInputAsdouble() <= 100) {
							mEditProductDiscount.setText(dialog.getInputStr());
							refreshView(dialog.getInputAsdouble());
						} else {
							errorMsg();
						}
					}
				});
				
				key.show();
			}
		});
		
		
		mEditCodeFilter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field clears the code filter.
				if(s.length() > 0)
				{
					// The typed text is passed as it is, with no trimming.
					adapter.setCodeFilter(s.toString());
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
				else
				{
					adapter.setCodeFilter(null);
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
			}
		});
		
		mEditNameFilter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same as the code filter: clearing the name field removes the name filter.
				if(s.length() > 0)
				{
					adapter.setNameFilter(s.toString());
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
				else
				{
					adapter.setNameFilter(null);
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
			}
		});
		
	}
	
	/**
	 * Unlike the filter listeners, this only calls notifyDataSetChanged and does not invalidate
	 * the data set.
	 */
	public void refreshView(double prodDisc){
		adapter.setNewPriceDisc(prodDisc);
		adapter.notifyDataSetChanged();
	}
	
	private void errorMsg(){
		Toast errorToast = Toast.makeText(getView().getContext(), getString(R.string.discount_increase_no_error), 
				Toast.LENGTH_SHORT);	
		mEditProductDiscount.setText("");
		errorToast.show();
	}
	
	/**
	 * Every position is checked, so the last row whose id is -1 or -2 wins. If none matches, the
	 * selection stays as it was. The row id is cast to int before comparing.
	 */
	private void setDefaultSpinnerValue(Spinner mSpinner) {
		// update spinners
		for (int i = 0; i < mSpinner.getCount(); i++) {
			int _id = (int)mSpinner.getItemIdAtPosition(i);
			if (_id == -1 || _id == -2) {
				mSpinner.setSelection(i);
			}
			
		}
	}

}
