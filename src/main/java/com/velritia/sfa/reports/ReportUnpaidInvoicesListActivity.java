/*
 * Shows a filterable list of unpaid invoices. A ReportUnpaidInvoicesListAdapter is built with no
 * cursor and handed every query change as a string of extra SQL conditions. Each filter widget
 * (two invoice-date ranges, client and location text, and the own-invoices checkbox) sets shared
 * fields and then calls getFilterConstraint, which rebuilds the whole condition string from the
 * current widget text and the Date fields. The lifecycle order matters: onCreate reads the
 * salesman id, onCreateView builds the adapter and checkbox, and onViewCreated wires the filters
 * and default dates. onResume loads data only if no earlier filter call has produced a cursor.
 */
package com.velritia.sfa.reports;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.TListFragment;
import com.velritia.sfa.adapters.ReportUnpaidInvoicesListAdapter;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReportUnpaidInvoicesListActivity extends TListFragment {

	/**
	 * Inside these patterns "00:00" and "23:59" have no pattern letters, so they are copied as
	 * literal text. The query wraps the result in SQLite date(), which keeps only the yyyy-MM-dd
	 * part, so every bound compares whole days.
	 */
	private final SimpleDateFormat mDatabaseDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00", Locale.getDefault());
	private final SimpleDateFormat mDatabaseToDateFormat = new SimpleDateFormat("yyyy-MM-dd 23:59", Locale.getDefault());
	ReportUnpaidInvoicesListAdapter mUnpayedInvoicesListAdapter;
	EditText mInvoiceFromDateEditText, mInvoiceToDateEditText, mInvoiceFromOverdueDateEditText, mInvoiceToOverdueDateEditText, mClientNameEditText, mLocationNameEditText;
	TextView mTotalBallanceTextView, mTotalInvoicesTextView;
	/**
	 * These hold the chosen bounds as Dates. The matching EditText only decides whether a bound is
	 * used at all: an empty field drops the condition even though the Date is still set.
	 */
	Date invoiceFromDate, invoiceToDate, invoiceFromOverdueDate, invoiceToOverdueDate;
	CheckBox mOwnInvoicesCheckBox;
	/**
	 * It comes from shared preferences in onCreate. It is -1 when no salesman id is stored, and
	 * that value still goes into the own-invoices condition.
	 */
	Integer salesmanId;
    ProgressBar refresher;
    Bundle intent;
	Button mBtnClearFilters;
	String clientLocation = new String();
	String clientName = new String();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.report_unpaid_invoices_layout, container, false);

		refresher = (ProgressBar) root.findViewById(R.id.refresher);
		refresher.setVisibility(View.GONE);

		TextView emptyTextView = (TextView) root.findViewById(R.id.empty);
		emptyTextView.setVisibility(View.GONE);

		mTotalBallanceTextView = (TextView) root.findViewById(R.id.total_ballance);
		mTotalInvoicesTextView = (TextView) root.findViewById(R.id.total_invoices);

		// The adapter starts with a null cursor. Each column name is matched by position to the
		// view id in the second array, so both arrays must keep the same order and length. The two
		// total TextViews are passed in as well.
		mUnpayedInvoicesListAdapter = new ReportUnpaidInvoicesListAdapter(root.getContext(),
				null,
				new String[]{"SalesmanId",
				"CustomerName",
                "LocationName",
				"DocumentNo",
				"InternalDate",
				"OverdueDate",
				"TotalValue",
				"ConfirmedSold",
				"Sold"},
				new int[]{R.id.salesman_id,
				R.id.client_name,
                R.id.location_name,
				R.id.invoice_number,
				R.id.invoice_date,
				R.id.invoice_overdue_date,
				R.id.invoice_value,
				R.id.confirmed_ballance,
				R.id.ballance},
				mTotalInvoicesTextView,
				mTotalBallanceTextView);

		mOwnInvoicesCheckBox = (CheckBox) root.findViewById(R.id.chk_show_only_mine);
		mOwnInvoicesCheckBox.setOnCheckedChangeListener(chkShowOnlyMineListner);
		// The parameter defaults to true. When it is false, only the surrounding layout is hidden.
		// The checkbox still exists and its checked state still adds the salesman condition.
		if (!Params.getBooleanParam("SFA_ShowAllInvoices", true)) {
			View mOwnInvoicesView = root.findViewById(R.id.chk_show_only_mine_layout);
			mOwnInvoicesView.setVisibility(View.GONE);
		}

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter is attached before initFiltersHeader runs, because that method can already
		// call applyFilters and setAdapter through clearFilterFields and the text watchers.
		getListView().setAdapter(mUnpayedInvoicesListAdapter);
		initFiltersHeader(view);
		setDefaultFiltersDayToday();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before onCreateView, so salesmanId is set before any filter string is built.
		salesmanId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("com.velritia.sfa.SALESMAN_ID",-1);
	}

	@Override
	public void onResume(){
		super.onResume();

		// The query runs only when nothing has loaded yet. Returning to the fragment keeps the
		// existing cursor instead of querying again.
		if (mUnpayedInvoicesListAdapter.getCursor()==null){
			mUnpayedInvoicesListAdapter.applyFilters(getFilterConstraint());
		}
	}

	private void setDefaultFiltersDayToday() {
		Calendar toDate = Calendar.getInstance();
        Calendar fromDate = Calendar.getInstance();

		// Setting 0 starts one calendar month back, setting 1 starts at the first of the current
		// month, and any other value starts at today.
		if (FastParams.getREPORT_DATE_DEFAULT_VALUES() == 0) { //one month back
            fromDate.add(Calendar.MONTH, -1);
            invoiceFromDate = fromDate.getTime();
		}
		else if (FastParams.getREPORT_DATE_DEFAULT_VALUES() == 1) { //starting from the first day of the month
            // The day of month minus one is subtracted as whole days. For example, on the 15th, 14
            // × 86,400,000 ms is taken off the value Utils.getDateFromTime returns.
            invoiceFromDate=new Date(Utils.getDateFromTime(fromDate.getTime()).getTime() - TimeUnit.DAYS.toMillis(fromDate.get(Calendar.DAY_OF_MONTH)-1));
		}
		else {
            invoiceFromDate=fromDate.getTime();
		}

        // The date EditTexts have no TextWatcher, so filling them here does not refilter. The next
        // applyFilters call picks up these dates.
        mInvoiceFromDateEditText.setText(Utils.DATEFORMAT.format(invoiceFromDate));

        invoiceToDate=toDate.getTime();
        mInvoiceToDateEditText.setText(Utils.DATEFORMAT.format(invoiceToDate));
	}

	private void initFiltersHeader(View root) {
		mInvoiceFromDateEditText = (EditText) root.findViewById(R.id.invoice_from_date);
		// It starts at now, so the picker opens on today until a date is chosen or the defaults
		// are applied.
		invoiceFromDate = Calendar.getInstance().getTime();
		mInvoiceFromDateEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTime(invoiceFromDate);
				// The picker opens on the date currently stored and reports back through
				// invoiceFromDateListener. The other three date fields repeat this pattern with
				// their own field and listener.
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(),
						invoiceFromDateListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});

		mInvoiceToDateEditText = (EditText) root.findViewById(R.id.invoice_to_date);
		invoiceToDate = Calendar.getInstance().getTime();
		mInvoiceToDateEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTime(invoiceToDate);
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(),
						invoiceToDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});

		mInvoiceFromOverdueDateEditText = (EditText) root.findViewById(R.id.invoice_from_overdue_date);
		invoiceFromOverdueDate = Calendar.getInstance().getTime();
		mInvoiceFromOverdueDateEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTime(invoiceFromOverdueDate);
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(),
						invoiceFromOverdueDateListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});

		mInvoiceToOverdueDateEditText = (EditText) root.findViewById(R.id.invoice_to_overdue_date);
		invoiceToOverdueDate = Calendar.getInstance().getTime();
		mInvoiceToOverdueDateEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTime(invoiceToOverdueDate);
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(),
						invoiceToOverdueDateListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});
		mClientNameEditText = (EditText) root.findViewById(R.id.client_name);
		mClientNameEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each keystroke rebuilds the full constraint and requeries. The same happens on
				// every setText, including the ones in clearFilterFields and the argument handling
				// below.
				mUnpayedInvoicesListAdapter.applyFilters(getFilterConstraint());

			}

		});

        mLocationNameEditText = (EditText) root.findViewById(R.id.location_name);
        mLocationNameEditText.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{

                    mUnpayedInvoicesListAdapter.applyFilters(getFilterConstraint());


                }catch(Exception e){

                    e.printStackTrace();
                }

            }

        });
		mBtnClearFilters = (Button) root.findViewById(R.id.btnResetFilter);
		mBtnClearFilters.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				clearFilterFields();

			}

		});
		// Joining with "" turns a missing argument into the text "null". That text has length 4
		// and passes the length check, so the equalsIgnoreCase("null") test below is what actually
		// detects a missing client name.
		intent = getArguments();
		String tempName = ""+intent.getString("@client_name");
		String tempLocation = ""+intent.getString("@client_location");

		// The else branch is reached only when both values are empty or one character long.
		if (tempName.length()>1||tempLocation.length()>1){
			clientName=""+intent.getString("@client_name");
			clientLocation=""+intent.getString("@client_location");
			// With no client name, neither text field is touched. A missing location on its own is
			// shown as an empty field.
			if (!clientName.equalsIgnoreCase("null")){
				mLocationNameEditText.setText(clientLocation.equalsIgnoreCase("null") ? "" : clientLocation);
				mClientNameEditText.setText(""+clientName);
			}
		}else{
			clearFilterFields();
		}

	}
	/**
	 * Each setText fires its TextWatcher. setChecked fires the checkbox listener only if the state
	 * changes. The explicit applyFilters afterwards makes sure at least one query runs with all
	 * three reset. The date fields are not cleared.
	 */
	public void clearFilterFields(){
		mLocationNameEditText.setText("");
		mClientNameEditText.setText("");
		mOwnInvoicesCheckBox.setChecked(true);
        mUnpayedInvoicesListAdapter.applyFilters(getFilterConstraint());
        getListView().setAdapter(mUnpayedInvoicesListAdapter);
	}

	/**
	 * Calendar.set leaves the current time of day in place. That has no effect because the query
	 * compares only the day part. The DatePicker month is 0-based, the same as Calendar.
	 */
	private DatePickerDialog.OnDateSetListener invoiceFromDateListener = new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);

			invoiceFromDate = c.getTime();
			mInvoiceFromDateEditText.setText(Utils.DATEFORMAT.format(invoiceFromDate));
			//We don't allow from date to be after to date
			if (invoiceFromDate.after(invoiceToDate)){
				invoiceToDate = invoiceFromDate;
				mInvoiceToDateEditText.setText(Utils.DATEFORMAT.format(invoiceToDate));
			}
			mUnpayedInvoicesListAdapter.applyFilters(getFilterConstraint());
		}

	};

	private DatePickerDialog.OnDateSetListener invoiceToDateListener = new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);

			invoiceToDate = c.getTime();
			//We don't allow from date to be after to date
			if (invoiceFromDate.after(invoiceToDate) && mInvoiceFromDateEditText.getText().length() > 0){

				Toast toast = Toast.makeText(getView().getContext(), getString(R.string.invoice_to_date_after_invoice_from_date_notification), Toast.LENGTH_LONG);
				toast.show();
				invoiceToDate = invoiceFromDate;
			}

			mInvoiceToDateEditText.setText(Utils.DATEFORMAT.format(invoiceToDate));
			mUnpayedInvoicesListAdapter.applyFilters(getFilterConstraint());
		}

	};
	private DatePickerDialog.OnDateSetListener invoiceFromOverdueDateListener = new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);

			invoiceFromOverdueDate = c.getTime();
			mInvoiceFromOverdueDateEditText.setText(Utils.DATEFORMAT.format(invoiceFromOverdueDate));
			//We don't allow from date to be after to date
			if (invoiceFromOverdueDate.after(invoiceToOverdueDate)){
				invoiceToOverdueDate = invoiceFromOverdueDate;
				mInvoiceToOverdueDateEditText.setText(Utils.DATEFORMAT.format(invoiceToOverdueDate));
			}
			mUnpayedInvoicesListAdapter.applyFilters(getFilterConstraint());
			// Only this listener also redraws the visible rows after refiltering.
			getListView().invalidateViews();
		}

	};

	private DatePickerDialog.OnDateSetListener invoiceToOverdueDateListener = new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);

			invoiceToOverdueDate = c.getTime();
			//We don't allow from date to be after to date
			if (invoiceFromOverdueDate.after(invoiceToOverdueDate) && mInvoiceFromOverdueDateEditText.getText().length() > 0){

				Toast toast = Toast.makeText(getView().getContext(), getString(R.string.invoice_to_overdue_date_after_invoice_from_overdue_date_notification), Toast.LENGTH_LONG);
				toast.show();
				invoiceToOverdueDate = invoiceFromOverdueDate;
			}

			mInvoiceToOverdueDateEditText.setText(Utils.DATEFORMAT.format(invoiceToOverdueDate));
			mUnpayedInvoicesListAdapter.applyFilters(getFilterConstraint());
		}

	};

	CheckBox.OnCheckedChangeListener chkShowOnlyMineListner = new CheckBox.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The listener only refilters. The checked state is read inside getFilterConstraint.
			mUnpayedInvoicesListAdapter.applyFilters(getFilterConstraint());
		}
	};

	/**
	 * Each condition starts with " and ", so the result is meant to be appended to an existing
	 * WHERE clause. With no active filter it is an empty string. For example, with the box
	 * checked, salesmanId 7 and name "O'B", the result is " and Document.SalesmanId = 7 and
	 * lower(CR.Name) like '%o''b%'".
	 */
	private String getFilterConstraint() {
		StringBuffer filter = new StringBuffer();

		if (mOwnInvoicesCheckBox.isChecked()){
			filter.append(" and Document.SalesmanId = " + salesmanId.toString());
		}

		// Both sides are lowercased (the column through lower()), so the LIKE match ignores case.
		// The % wildcards on both sides match the text anywhere in the name.
		String clientNameString = mClientNameEditText.getText().toString().toLowerCase(Locale.getDefault());
		if (clientNameString != null && clientNameString.length() > 0){
			//quotes are doubled so the typed text stays inside the SQL literal
			filter.append(" and lower(CR.Name) like '%" + clientNameString.replace("'", "''") + "%'");
		}

        String locationNameString = mLocationNameEditText.getText().toString().toLowerCase(Locale.getDefault());
        if (locationNameString != null && locationNameString.length() > 0){
            // The location text gets the same quote doubling and lowercasing as the client name.
            filter.append(" and lower(CL.SyntheticName) like '%" + locationNameString.replace("'", "''") + "%'");
        }

		// The EditText only switches this bound on. The value written into the SQL comes from
		// invoiceFromDate.
		if (mInvoiceFromDateEditText.getText().toString().length() > 0){

			//passing the starting of dates
			filter.append(" and date(Document.InternalDate,'localtime')>=date('"+mDatabaseDateFormat.format(invoiceFromDate) + "')");
		}

		if (mInvoiceToDateEditText.getText().toString().length() > 0){
			//passing the end of the date (to date)
			filter.append(" and date(Document.InternalDate,'localtime')<=date('"+mDatabaseToDateFormat.format(invoiceToDate) + "')");
		}

		if (mInvoiceFromOverdueDateEditText.getText().toString().length() > 0){
			filter.append(" and date(Document.OverdueDate,'localtime')>=date('"+mDatabaseDateFormat.format(invoiceFromOverdueDate) + "')");
		}

		if (mInvoiceToOverdueDateEditText.getText().toString().length() > 0){
			// This overdue bound uses the "00:00" format. Because date() keeps only the day, it
			// still includes the whole chosen day.
			filter.append(" and date(Document.OverdueDate,'localtime')<=date('"+mDatabaseDateFormat.format(invoiceToOverdueDate) + "')");
		}
		return filter.toString();
	}
}
