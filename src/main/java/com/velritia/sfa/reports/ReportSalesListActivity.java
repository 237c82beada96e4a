/*
 * Shows a sales report list fetched from a server, filtered by customer name, location, a date
 * range, a two-entry report kind spinner and a "show only mine" checkbox. onCreateView reads the
 * server address and salesman id, then wires the spinner and the filter widgets. Most filter
 * changes call initAdapter, which runs a ServerGetSalesReports request through ServerRequestDialog
 * and, on completion, fills the list and the summed total. The shared runing flag blocks a new
 * request while one is pending. The shared invoiceFromDate and invoiceToDate are read by every
 * request.
 */
package com.velritia.sfa.reports;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.TFragment;
import com.velritia.sfa.adapters.ReportSalesListAdapter;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.ServerGetSalesReports;
import com.velritia.sfa.sync.ServerRequestDialog;
import com.velritia.sfa.sync.SoapRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ReportSalesListActivity extends TFragment {

	EditText client_name, location_name;
	ListView list;
	TextView total;
	TextView totalWithVAT;
	ReportSalesListAdapter reportSalesListAdapter;
	private static final int ORDER_MODE = 0;
	private static final int DOCUMENT_MODE = 1;
	/**
	 * Holds the spinner position of the selected report kind, passed unchanged to the request and
	 * to the list adapter as the mode.
	 */
	int mMode = 0;
	ArrayAdapter<String> spinnerArrayAdapter;
	Spinner reportType;
	String serverAdress;
	int salesmanId;
	Date invoiceFromDate;
	Date invoiceToDate;
	Spinner report;
	/**
	 * Set true by initReportTypeFilter so that only the spinner's first selection callback applies
	 * the configured default dates.
	 */
	boolean firstTime;

	CheckBox showOnlyMineCheckBox;
	EditText mInvoiceFromDateEditText;
	EditText mInvoiceToDateEditText;
	Button mBtnClearFilters;

	/**
	 * True from the start of initAdapter until the request completes or fails; every trigger
	 * checks it so only one request runs at a time.
	 */
	boolean runing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.report_sales, container, false);

		total = (TextView) root.findViewById(R.id.total_invoices);
		totalWithVAT = (TextView) root.findViewById(R.id.total_ballance);
		list = (ListView) root.findViewById(R.id.salesList);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(root.getContext());
		this.serverAdress = SFA.get().getServerAdress();
		// Defaults to 0 when no salesman id has been stored.
		this.salesmanId = sharedPrefs.getInt("com.velritia.sfa.SALESMAN_ID", 0);

		// The spinner is wired first, but its selection callback runs later, after initFilters has
		// assigned the date fields and checkbox it uses.
		initReportTypeFilter(root);
		initFilters(root);

		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * init report type
	 */
	private void initReportTypeFilter(View root) {

		firstTime = true;
		report = (Spinner) root.findViewById(R.id.reports_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(root.getContext(),
				android.R.layout.simple_spinner_item, new String[]{"Factura", "Comanda"});

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		report.setAdapter(adapter);
		report.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Android reports the spinner's initial selection once it is laid out. This branch
				// overrides the one-month default from initFilters with the mode from FastParams:
				// 0 means one month back, 1 means the start of the current month, and anything
				// else means today.
				if (firstTime) {

					final Calendar toDate = Calendar.getInstance();
					Calendar fromDate = Calendar.getInstance();

					if (FastParams.getREPORT_DATE_DEFAULT_VALUES() == 0) {
						fromDate.add(Calendar.MONTH, -1);
						invoiceFromDate = fromDate.getTime();
					} else if (FastParams.getREPORT_DATE_DEFAULT_VALUES() == 1) {
						// Subtracts (day of month - 1) whole days from the value
						// Utils.getDateFromTime returns for now. For example, on the 17th it
						// subtracts 16 days, which lands on the 1st.
						invoiceFromDate = new Date(Utils.getDateFromTime(fromDate.getTime()).getTime() - TimeUnit.DAYS.toMillis(fromDate.get(Calendar.DAY_OF_MONTH) - 1));
					} else {
						invoiceFromDate = fromDate.getTime();
					}

					mInvoiceFromDateEditText.setText(Utils.DATEFORMAT.format(invoiceFromDate));

					invoiceToDate = toDate.getTime();
					mInvoiceToDateEditText.setText(Utils.DATEFORMAT.format(invoiceToDate));
				}
				mMode = position;
				try {
					// Changing the spinner during a pending request updates mMode but does not
					// reload.
					if (!runing)
						initAdapter(client_name.getText().toString(), location_name.getText().toString(), invoiceFromDate, invoiceToDate, mMode, showOnlyMineCheckBox.isChecked());
				} catch (Exception e) {
					e.printStackTrace();
				}

				firstTime = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}


	ArrayList<ReportSalesDataSet> data = new ArrayList<>();

	private void initAdapter(final String customerName, final String customerLocation, Date invoiceFromDate, Date invoiceToDate, int mode, boolean salesmanOnly) {
		runing = true;
		data = new ArrayList<>();

		// Builds the request from the filter values captured at call time, so later edits do not
		// affect this request.
		ServerGetSalesReports c = new ServerGetSalesReports(getView().getContext(), serverAdress, salesmanId, invoiceFromDate, invoiceToDate, customerName, customerLocation, mode, salesmanOnly);

		// Empties the list while loading. If the request fails it stays empty until the next
		// successful load.
		list.setAdapter(null);

		ServerRequestDialog.show(getView().getContext(), "Import date", "Sincronizare date",
				c, new SoapRequestListener() {
					@Override
					public void onRequestCompleted(Object result) {
						// The list adapter receives the mode of this request, not the current
						// mMode.
						ArrayList<ReportSalesDataSet> results = (ArrayList<ReportSalesDataSet>) result;
						reportSalesListAdapter = new ReportSalesListAdapter(getView().getContext(), results, mode);
						list.setAdapter(reportSalesListAdapter);

						// Sums getValue over all rows for the total label. For example, rows of
						// 10.5 and 4.25 show 14.75 formatted by TWODFORMAT, and an empty result
						// shows zero.
						double amount = 0;
						for (int i = 0; i < results.size(); i++) {
							amount += results.get(i).getValue();
						}
						totalWithVAT.setText(Utils.TWODFORMAT.format(amount));

						runing = false;
					}

					@Override
					public void onRequestError(Exception input) {
						// Clearing the flag on error lets the next filter change start a new
						// request.
						runing = false;
					}

					@Override
					public void onPreExecute() {

					}
				});
	}


	private void initFilters(View root) {
		client_name = (EditText) root.findViewById(R.id.client_name);
		location_name = (EditText) root.findViewById(R.id.location_name);
		client_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action reloads, and returning true consumes it. Other
				// actions return false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						if (!runing)
							initAdapter(client_name.getText().toString(), location_name.getText().toString(), invoiceFromDate, invoiceToDate, mMode, showOnlyMineCheckBox.isChecked());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});

		location_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						if (!runing)
							initAdapter(client_name.getText().toString(), location_name.getText().toString(), invoiceFromDate, invoiceToDate, mMode, showOnlyMineCheckBox.isChecked());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});

		mInvoiceFromDateEditText = (EditText) root.findViewById(R.id.invoice_from_date);
		mInvoiceToDateEditText = (EditText) root.findViewById(R.id.invoice_to_date);

		mBtnClearFilters = (Button) root.findViewById(R.id.btnResetFilter);
		mBtnClearFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFilterFields();
			}
		});

		// A placeholder value, replaced at the end of this method by the one-month default.
		invoiceFromDate = Calendar.getInstance().getTime();
		mInvoiceFromDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Opens the picker on the currently selected from date.
				c.setTime(invoiceFromDate);
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(), invoiceFromDateListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});

		invoiceToDate = Calendar.getInstance().getTime();
		mInvoiceToDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTime(invoiceToDate);
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(), invoiceToDateListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});
		showOnlyMineCheckBox = (CheckBox) root.findViewById(R.id.chk_show_only_mine);
		showOnlyMineCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Uses the new isChecked argument rather than reading the checkbox again.
				if (!runing)
					initAdapter(client_name.getText().toString(), location_name.getText().toString(), invoiceFromDate, invoiceToDate, mMode, isChecked);
			}
		});
		// Resets the text filters and checks the checkbox before the default dates are set.
		clearFilterFields();

		final Calendar toDate = Calendar.getInstance();
		Calendar fromDate = Calendar.getInstance();

		// The default range runs from one month back to now. The spinner's first selection may
		// still replace the from date.
		fromDate.add(Calendar.MONTH, -1);
		invoiceFromDate = fromDate.getTime();
		mInvoiceFromDateEditText.setText(Utils.DATEFORMAT.format(invoiceFromDate));
		invoiceToDate = toDate.getTime();
		mInvoiceToDateEditText.setText(Utils.DATEFORMAT.format(invoiceToDate));
	}

	/**
	 * on select - invoice from date
	 */
	private DatePickerDialog.OnDateSetListener invoiceFromDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,
							  int monthOfYear, int dayOfMonth) {

			Calendar c = Calendar.getInstance();
			// Calendar.set keeps the current time of day, so picked dates carry the clock time and
			// later comparisons include it.
			c.set(year, monthOfYear, dayOfMonth);
			invoiceFromDate = c.getTime();
			mInvoiceFromDateEditText.setText(Utils.DATEFORMAT.format(invoiceFromDate));
			// A from date later than the to date pushes the to date forward to match. For example,
			// with the to date on the 10th, picking the 15th as from date moves the to date to the
			// 15th.
			if (invoiceFromDate.after(invoiceToDate)) {
				invoiceToDate = invoiceFromDate;
				mInvoiceToDateEditText.setText(Utils.DATEFORMAT.format(invoiceToDate));
			}


			if (!runing)
				initAdapter(client_name.getText().toString(), location_name.getText().toString(), invoiceFromDate, invoiceToDate, mMode, showOnlyMineCheckBox.isChecked());
		}
	};

	/**
	 * on select - invoice to date
	 */
	private DatePickerDialog.OnDateSetListener invoiceToDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,
							  int monthOfYear, int dayOfMonth) {

			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);
			invoiceToDate = c.getTime();
			// A to date earlier than the from date is clamped up to the from date with a toast,
			// but only when the from field shows text.
			if (invoiceFromDate.after(invoiceToDate) && mInvoiceFromDateEditText.getText().length() > 0) {
				Toast toast = Toast.makeText(getView().getContext(),
						getString(R.string.invoice_to_date_after_invoice_from_date_notification), Toast.LENGTH_LONG);
				toast.show();
				invoiceToDate = invoiceFromDate;
			}
			mInvoiceToDateEditText.setText(Utils.DATEFORMAT.format(invoiceToDate));
			if (!runing)
				initAdapter(client_name.getText().toString(), location_name.getText().toString(), invoiceFromDate, invoiceToDate, mMode, showOnlyMineCheckBox.isChecked());
		}
	};


	/**
	 * Setting text does not reload the list. setChecked(true) fires the checkbox listener, and so
	 * reloads, only when the box was unchecked and no request is pending.
	 */
	public void clearFilterFields() {
		client_name.setText("");
		location_name.setText("");
		showOnlyMineCheckBox.setChecked(true);
	}


}
