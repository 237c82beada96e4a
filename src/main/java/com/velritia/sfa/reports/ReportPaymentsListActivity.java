/*
 * Shows a filterable list of payments with client names, a footer holding the summed amount, and
 * an optional print-all button. Each resume rebinds the filter views, builds a SQL where-clause
 * from them, queries payments and attaches a new adapter. After that, any change to the payment
 * number, the type spinner or either date rebuilds the clause in getFilterConstraint and passes it
 * to the adapter's applyFilters. The adapter's cursor-changed callback keeps the footer total
 * current. The chosen date span is saved to shared preferences, so later default ranges can reuse
 * it.
 */
package com.velritia.sfa.reports;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.TFragment;
import com.velritia.sfa.adapters.ReportPaymentsAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.tasks.PaymentPrintHelper;
import com.velritia.sfa.tasks.PrintEvents;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ReportPaymentsListActivity extends TFragment {

	/**
	 * Spinner labels; each index lines up with PAYMENT_TYPE_ID, so the spinner position selects
	 * the type code.
	 */
	private static final String[] PAYMENT_TYPE = new String[] { "<Toate>", "Chitanta", "CEC", "Ordin de plata", "Bilet la ordin" };
	/**
	 * Payment type codes stored in the database; "a" pairs with the first label and adds no type
	 * condition.
	 */
	private static final String[] PAYMENT_TYPE_ID = new String[] { "a", "c", "k", "o", "t" };

	ListView				lv;
	TextView				mTotalValueTextView;
	Button					mButtonPrintAll;
	Button					mBtnClearFilters;
	ReportPaymentsAdapter	mPaymentsListAdapter;

	// filters header
	EditText				mPaymentFromDateEditText;
	EditText				mPaymentToDateEditText;
	EditText				mPaymentNumberEditText;

	/**
	 * The query uses these Date values; the matching edit texts only display them, and an empty
	 * edit text switches its date bound off.
	 */
	private Date			paymentFromDate;
	private Date			paymentToDate;

	private Spinner			mPaymentTypeSpinner;
	private ArrayAdapter<Object> mPaymentTypeSpinnerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.report_payments_layout, container, false);
		lv = (ListView) v.findViewById(R.id.summary_payments_list);
		mTotalValueTextView = (TextView) v.findViewById(R.id.total_value);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must run before getFilterConstraint, because that method reads the views and the spinner
		// bound here.
		initFiltersHeader();
		String where = getFilterConstraint();

		String[] from = new String[] { "LocationName", "Name", "PaymentNo", "PaymentType", "PaymentDate", "Amount" };
		// The cursor is shared by the adapter and the total loop below, so the loop walks the
		// adapter's own rows.
		Cursor cursor = DatabaseManager.getPaymentsWithClientsCursor(where).getCursor();
		mPaymentsListAdapter = new ReportPaymentsAdapter(getActivity(), R.layout.report_payment_list_item, cursor, from);
		// The adapter reports cursor swaps after applyFilters, and the footer total follows them.
		mPaymentsListAdapter.setOnCursorChangedListener(new ReportPaymentsAdapter.OnCursorChangedListener() {
			@Override
			public void onCursorChanged() {
				refreshFooter();
			}
		});

		lv.setAdapter(mPaymentsListAdapter);

		mButtonPrintAll = (Button) getView().findViewById(R.id.report_payments_printall);
		// When printing is disabled, the button and its list column are both hidden, but the click
		// listener is still attached.
		if (!FastParams.getPAYMENT_REPORTS_USE_PRINT()) {
			mButtonPrintAll.setVisibility(View.GONE);
			getView().findViewById(R.id.print_header_column).setVisibility(View.GONE);
		}
		mButtonPrintAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int paymentsCount = mPaymentsListAdapter.getCount();
				// Stays null when the list is empty, so the print helper receives null rather than
				// an empty array.
				String[] paymentIds = null;
				if (paymentsCount > 0) {
					paymentIds = new String[paymentsCount];
					for (int i = 0; i < paymentsCount; i++) {
						// Each adapter item is taken to be the payment id string.
						paymentIds[i] = (String) mPaymentsListAdapter.getItem(i);
					}
				}
				PrintEvents eventHandler = new PrintEvents() {
					@Override
					public void onPrintFinished(boolean success, String[] objectIdsPrinted) {

					}
				};
				PaymentPrintHelper.print(getActivity(), paymentIds, eventHandler,1);
			}
		});

		getView().findViewById(R.id.context_layout).requestFocus();
		double mTotalValue = 0;

		// Adds up the Amount column, read as text and parsed, so the first footer value matches
		// the rows loaded. For example, rows of 10.5 and 4.5 show 15.00 if TWODFORMAT keeps two
		// decimals.
		if (cursor.moveToFirst()) {
			do {
				mTotalValue += Double.parseDouble(cursor.getString(cursor.getColumnIndex("Amount")));
			} while (cursor.moveToNext());
		}
		mTotalValueTextView.setText(Utils.TWODFORMAT.format(mTotalValue));

		getView().findViewById(R.id.context_layout).requestFocus();

		// Runs after the first query, so these default dates affect only later filter changes.
		setDefaultFiltersDayToday();

	}

	private void setDefaultFiltersDayToday() {

		Calendar toDate = Calendar.getInstance();
		Calendar fromDate = Calendar.getInstance();

		// The start date is the date Utils.getDateFromTime gives for now, moved back by the filter
		// days. With 14 days, that is 14 × 86,400,000 ms earlier.
		paymentFromDate = new Date(Utils.getDateFromTime(fromDate.getTime()).getTime() - TimeUnit.DAYS.toMillis(getFilterDays()));
		mPaymentFromDateEditText.setText(Utils.DATEFORMAT.format(paymentFromDate));

		paymentToDate = Utils.getDateFromTime(toDate.getTime());
		mPaymentToDateEditText.setText(Utils.DATEFORMAT.format(paymentToDate));

	}

	private void saveFilterDays(long days) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getView().getContext());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// This key is the same one getFilterDays reads, so a saved span becomes the next default.
		editor.putLong(ReportsOrdersListActivity.class.toString() + "FilterDays2", days);
		editor.commit();
	}

	private long getFilterDays() {
		// In mode 0 a saved span wins. If none is saved, the default is whatever Utils.daysBetween
		// gives from one calendar month ago to today.
		if (FastParams.getREPORT_DATE_DEFAULT_VALUES() == 0) {
			Calendar toDate = Calendar.getInstance();
			Calendar fromDate = Calendar.getInstance();
			fromDate.add(Calendar.MONTH, -1);
			long dateDiffDiferen = Utils.daysBetween(fromDate.getTime(), toDate.getTime());

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getView().getContext());
			return sharedPrefs.getLong(ReportsOrdersListActivity.class.toString() + "FilterDays2", dateDiffDiferen);
		} else if (FastParams.getREPORT_DATE_DEFAULT_VALUES() == 1) {
			Calendar c = Calendar.getInstance();
			// Mode 1 starts the range on the first of the month. On the 15th this returns 14.
			return c.get(Calendar.DAY_OF_MONTH) - 1;
		}
		// Any other mode gives 0, so the range covers only today.
		return 0;
	}

	private String getFilterConstraint() {
		// Conditions are joined with AND, and an empty result means no filter. For example, number
		// 12'3 with type "c" gives Payment.PaymentNo LIKE '%12''3%' AND Payment.PaymentType='c'.
		StringBuffer filter = new StringBuffer();

		String paymentNumberString = mPaymentNumberEditText.getText().toString();
		if (paymentNumberString != null && paymentNumberString.length() > 0) {
			// quotes are doubled so the typed text stays inside the SQL literal
			filter.append("Payment.PaymentNo LIKE '%" + paymentNumberString.replace("'", "''") + "%'");
		}

		// A date bound is added only while its edit text shows a date.
		if (mPaymentFromDateEditText.getText().toString().length() > 0) {
			if (filter.length() > 0) {
				filter.append(" AND ");
			}
			filter.append("Payment.PaymentDate >= " + Long.toString(Utils.convertDateToLong(paymentFromDate)));
		}

		if (mPaymentToDateEditText.getText().toString().length() > 0) {
			if (filter.length() > 0) {
				filter.append(" AND ");
			}
			filter.append("Payment.PaymentDate <= " + Long.toString(Utils.convertDateToLong(paymentToDate)));
		}

		String paymentTypeIdString = PAYMENT_TYPE_ID[mPaymentTypeSpinner.getSelectedItemPosition()];
		if (!paymentTypeIdString.equals("a")) {
			if (filter.length() > 0) {
				filter.append(" AND ");
			}
			filter.append("Payment.PaymentType='" + paymentTypeIdString + "'");
		}
		return filter.toString();
	}

	private void initFiltersHeader() {
		mPaymentFromDateEditText = (EditText) getView().findViewById(R.id.payment_from_date);
		// This provisional value is replaced by setDefaultFiltersDayToday or a picker choice.
		paymentFromDate = Calendar.getInstance().getTime();
		mPaymentFromDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Calendar c = Calendar.getInstance();
				c.setTime(paymentFromDate);
				// The picker opens on the date currently held, not on the text shown.
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(), paymentFromDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});

		mPaymentToDateEditText = (EditText) getView().findViewById(R.id.payment_to_date);
		paymentToDate = Calendar.getInstance().getTime();
		mPaymentToDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Calendar c = Calendar.getInstance();
				c.setTime(paymentToDate);
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(), paymentToDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});

		mPaymentTypeSpinner = (Spinner) getView().findViewById(R.id.payment_type);
		mPaymentTypeSpinnerAdapter = new ArrayAdapter<Object>(getView().getContext(), android.R.layout.simple_spinner_item, PAYMENT_TYPE);
		mPaymentTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPaymentTypeSpinner.setAdapter(mPaymentTypeSpinnerAdapter);
		mPaymentTypeSpinner.setSelection(0);

		mPaymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				mPaymentsListAdapter.applyFilters(getFilterConstraint());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mPaymentNumberEditText = (EditText) getView().findViewById(R.id.payment_number);
		mPaymentNumberEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// On the first resume, clearFilterFields below fires this watcher before the
				// adapter exists. The catch keeps that call from escaping.
				try {
					mPaymentsListAdapter.applyFilters(getFilterConstraint());
					mPaymentsListAdapter.notifyDataSetChanged();
				} catch (Exception ex) {
				}
			}
		});

		mBtnClearFilters = (Button) getView().findViewById(R.id.btnResetFilter);
		mBtnClearFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFilterFields();
			}
		});

		// Resets the spinner and the number field to their defaults each time the filters are
		// rebound.
		clearFilterFields();
	}

	public void clearFilterFields() {
		mPaymentTypeSpinner.setSelection(0);
		mPaymentNumberEditText.setText("");
	}

	private DatePickerDialog.OnDateSetListener paymentFromDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			// The time of day is zeroed before the date is passed through Utils.getDateFromTime,
			// so the bound starts at midnight.
			paymentFromDate = Utils.getDateFromTime(c.getTime());

			mPaymentFromDateEditText.setText(Utils.DATEFORMAT.format(paymentFromDate));

			// A start date later than the end date drags the end date forward to match, so the
			// range never inverts.
			if (paymentFromDate.after(paymentToDate)) {
				paymentToDate = paymentFromDate;
				mPaymentToDateEditText.setText(Utils.DATEFORMAT.format(paymentToDate));
			}
			// The span is saved only after both dates are final.
			saveFilterDays(Utils.daysBetween(paymentFromDate, paymentToDate));
			mPaymentsListAdapter.applyFilters(getFilterConstraint());
		}
	};

	private DatePickerDialog.OnDateSetListener paymentToDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			paymentToDate = Utils.getDateFromTime(c.getTime());

			// An end date earlier than the start date is refused with a toast and set equal to the
			// start. This check is skipped when the start field is empty.
			if (!Utils.isSameDay(paymentFromDate, paymentToDate)) {
				if (paymentFromDate.after(paymentToDate) && mPaymentFromDateEditText.getText().length() > 0) {
					Toast toast = Toast.makeText(ReportPaymentsListActivity.this.getView().getContext(), getString(R.string.to_date_after_from_date_notification), Toast.LENGTH_LONG);
					toast.show();
					paymentToDate = paymentFromDate;
				}
			}
			mPaymentToDateEditText.setText(Utils.DATEFORMAT.format(paymentToDate));
			saveFilterDays(Utils.daysBetween(paymentFromDate, paymentToDate));
			mPaymentsListAdapter.applyFilters(getFilterConstraint());
		}
	};

	public void refreshFooter() {
		// Uses the adapter's own running total instead of walking the cursor again, as onResume
		// does.
		mTotalValueTextView.setText(Utils.TWODFORMAT.format(mPaymentsListAdapter.getTotalValue()));
	}

}
