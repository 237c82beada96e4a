/*
 * Shows an order-details report as a sortable list, filtered by a date range, a category and a
 * subcategory. Each filter or sort change is handed to ReportsOrdersListAdapter, which rebuilds
 * its query constraint and reruns the query through its Filter. When a query finishes, the adapter
 * reports the amount and quantity totals back here, and the fragment writes them into header text
 * views on the UI thread. onCreate must load the sort drawables before onCreateView uses them.
 * initHeaderFilters must bind the date fields before setDefaultFiltersDayToday writes to them and
 * starts the first query.
 */
package com.velritia.sfa.reports;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.TFragment;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.tasks.OnTaskCompletedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReportsOrdersListActivity extends TFragment
{

	private ReportsOrdersListAdapter mAdapter;
	private OnAdapterCursorListener mCursorListener;
	private ListView listView;


	private String[] from = new String[] { "ItemName", "Qtty", "MeasuringUnitName", "Amount" };

	private int[] to = new int[] { R.id.summary_item_name, R.id.summary_quantity, R.id.summary_item_mu, R.id.summary_value };


	private Spinner mCateogrySpinner;
	private Spinner mSubCateogrySpinner;
	SubCategoryFilterCursorAdapter mSubCategoryCursorAdapter;
	Button mBtnClearFilters;

	private EditText mOrdersFromDateEditText, mOrdersToDateEditText;
	private SimpleDateFormat mDisplayedDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

	private Date paymentFromDate, paymentToDate;

	double amountTotalValue;
	double qttyTotalValue;

	private TextView itemNameHeader;
	private TextView qttyHeader;
	private TextView valueHeader;

	/**
	 * View id of the header that currently drives sorting. It is -1 until onCreate sets it to the
	 * item-name header.
	 */
	private int lastIndexUsedToSort = -1;

	/**
	 * ascSort is the sort_down drawable and descSort is sort_up; both are loaded in onCreate.
	 */
	private Drawable ascSort, descSort;

	/**
	 * Clicking the header already in use flips the order. Clicking another header keeps the
	 * current order and switches the column. Each adapter setter reruns the query.
	 */
	View.OnClickListener sortListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// With -1 no view matches, so the null check covers the case where there is no
			// previous header to clear.
			TextView oldSelection = ((TextView) getView().findViewById(lastIndexUsedToSort));
			if (oldSelection != null) oldSelection.setCompoundDrawables(null, null, null, null);

			if (lastIndexUsedToSort == v.getId()) // resort
			{
				mAdapter.setSortingOrder(mAdapter.getSortingOrder().equals(" ASC ") ? " DESC " : " ASC ");
			}

			TextView tv = ((TextView) v);
			// Reads the order after the possible flip, so the icon matches the query just started.
			tv.setCompoundDrawablesWithIntrinsicBounds(mAdapter.getSortingOrder().equals(" ASC ") ?
					ascSort : descSort, null, null, null);

			if (v.getId() == R.id.header_item_name)
				mAdapter.setSortByParam(ReportsOrdersListAdapter.SORT_BY_NAME);
			else if (v.getId() == R.id.header_qtty)
				mAdapter.setSortByParam(ReportsOrdersListAdapter.SORT_BY_QTTY);
			else if (v.getId() == R.id.header_value)
				mAdapter.setSortByParam(ReportsOrdersListAdapter.SORT_BY_VALUE);

			lastIndexUsedToSort = v.getId();


			clearFilterFields();
		}
	};


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.reports_orders_list_activity, container, false);

		// The adapter calls this from its query code on the filter's worker thread, so the view
		// updates are posted to the UI thread.
		OnAdapterCursorListener cursorListener = new OnAdapterCursorListener()
		{
			@Override
			public void onCursorLoaded(final double amountTotalValue, final double qttyTotalValue)
			{
				ReportsOrdersListActivity.this.amountTotalValue = amountTotalValue;
				ReportsOrdersListActivity.this.qttyTotalValue = qttyTotalValue;
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The query can finish after the fragment has left its activity; in that
						// case the header views are not touched.
						if (!isDetached())
						{
							TextView ids = (TextView) ReportsOrdersListActivity.this.getView().findViewById(R.id.header_value_without_vat);
							ids.setText(Utils.TWODFORMAT.format(ReportsOrdersListActivity.this.amountTotalValue));
							final TextView header_value_kg_tw = (TextView) ReportsOrdersListActivity.this.getView().findViewById(R.id.header_value_kg);
							header_value_kg_tw.setText(Utils.TWODFORMAT.format(ReportsOrdersListActivity.this.qttyTotalValue));
						}
					}
				});
			}
		};
		// The adapter starts without a cursor, so the list stays empty until the first filter run
		// started by setDefaultFiltersDayToday.
		mAdapter = new ReportsOrdersListAdapter(root.getContext(), R.layout.reports_orders_list_item, from, to, cursorListener);
		// Kept so onResume can reattach the listener that onPause removes.
		mCursorListener = cursorListener;

		listView = (ListView) root.findViewById(R.id.reports_orders_list);
		listView.setAdapter(mAdapter);
		listView.setEmptyView(root.findViewById(R.id.empty_view));


		itemNameHeader = ((TextView) root.findViewById(R.id.header_item_name));
		itemNameHeader.setOnClickListener(sortListener);
		// Only the item-name header gets an initial icon, matching the adapter's default sort by
		// name.
		itemNameHeader.setCompoundDrawablesWithIntrinsicBounds(mAdapter.getSortingOrder().equals(" ASC ") ?
				ascSort : descSort, null, null, null);

		qttyHeader = ((TextView) root.findViewById(R.id.header_qtty));
		qttyHeader.setOnClickListener(sortListener);

		valueHeader = ((TextView) root.findViewById(R.id.header_value));
		valueHeader.setOnClickListener(sortListener);


		initHeaderFilters(root);

		// Must follow initHeaderFilters, which assigns the date fields written here, and it also
		// starts the first query.
		setDefaultFiltersDayToday(root);

		return root;
	}

	public void onPause()
	{
		// While paused, the adapter has no listener, so totals from queries that finish then are
		// dropped.
		mAdapter.setCursorListener(null);
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Makes a first click on the item-name header flip the order rather than switch columns.
		lastIndexUsedToSort = R.id.header_item_name;
		ascSort = ContextCompat.getDrawable(getContext(), R.drawable.sort_down);
		descSort = ContextCompat.getDrawable(getContext(), R.drawable.sort_up);
	}

	/**
	 * Sets the range from now minus getFilterDays days to now. For example, 30 days gives a
	 * from-date 30 days back at the current time of day. The adapter compares only dates, so the
	 * time part does not narrow the query.
	 */
	private void setDefaultFiltersDayToday(View root)
	{
		Calendar toDate = Calendar.getInstance();
		Calendar fromDate = Calendar.getInstance();
		paymentFromDate = new Date(fromDate.getTime().getTime() - TimeUnit.DAYS.toMillis(getFilterDays(root)));
		mOrdersFromDateEditText.setText(mDisplayedDateFormat.format(paymentFromDate));
		paymentToDate = toDate.getTime();
		mOrdersToDateEditText.setText(mDisplayedDateFormat.format(paymentToDate));

		mAdapter.setDateFilters(paymentFromDate, paymentToDate);
	}

	/**
	 * Stores the span under the class name plus "FilterDays2"; getFilterDays reads the same key.
	 * commit writes synchronously.
	 */
	private void saveFilterDays(long days)
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putLong(ReportsOrdersListActivity.class.toString() + "FilterDays2", days);
		editor.commit();
	}

	/**
	 * Mode 0 returns the last saved span, defaulting to Utils.daysBetween from one month ago to
	 * now. Mode 1 returns the day of month minus one, so the range starts on the 1st; for example,
	 * on the 15th it returns 14. Any other mode returns 0, which gives today only.
	 */
	private long getFilterDays(View root)
	{
		long l;
		if (FastParams.getREPORT_DATE_DEFAULT_VALUES() == 0)
		{
			Calendar toDate = Calendar.getInstance();
			Calendar fromDate = Calendar.getInstance();
			fromDate.add(Calendar.MONTH, -1);
			long dateDiffDiferen = Utils.daysBetween(fromDate.getTime(), toDate.getTime());
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(root.getContext());
			l = sharedPrefs.getLong(ReportsOrdersListActivity.class.toString() + "FilterDays2", dateDiffDiferen);
		}
		else if (FastParams.getREPORT_DATE_DEFAULT_VALUES() == 1)
		{
			l = Calendar.getInstance().get(Calendar.DATE) - 1;
		}
		else
		{
			l = 0;
		}
		return l;
	}

	public void onResume()
	{
		super.onResume();
		mAdapter.setCursorListener(mCursorListener);
	}

	/**
	 * Both dates start as now and are replaced by setDefaultFiltersDayToday. Each picker opens on
	 * the date currently held.
	 */
	private void initHeaderFilters(View root)
	{
		mOrdersFromDateEditText = (EditText) root.findViewById(R.id.command_payment_from_date);
		paymentFromDate = Calendar.getInstance().getTime();
		mOrdersFromDateEditText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance();
				c.setTime(paymentFromDate);
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(), paymentFromDateListener, c.get(Calendar.YEAR), c
						.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});

		mOrdersToDateEditText = (EditText) root.findViewById(R.id.command_payment_to_date);
		paymentToDate = Calendar.getInstance().getTime();
		mOrdersToDateEditText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance();
				c.setTime(paymentToDate);
				DatePickerDialog datePicker = new DatePickerDialog(getView().getContext(), paymentToDateListener, c.get(Calendar.YEAR), c
						.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});

		// category
		mCateogrySpinner = (Spinner) root.findViewById(R.id.spinnerCategory);
		Cursor c = DatabaseManager.getItemCategoriesCursor().getCursor();

		// column displayed in the spinner
		String[] from = new String[] { "CategoryName" };

		// Create a simple cursor adapter for the categories and apply them to
		// the spinner
		SpinnerFilterCursorAdapter cursorAdapter = new SpinnerFilterCursorAdapter(root.getContext(), c, from);
		cursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCateogrySpinner.setAdapter(cursorAdapter);
		// Each selected view's tag holds the category id as a string. For a real category, for
		// example 7, the list filter becomes "(  ic.ItemCategoryId = 7 OR  ic.ParentId = 7 )". The
		// subcategory list is then limited to rows with ParentId 7 or -1.
		mCateogrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int selection, long id)
			{
				String s = null;
				if (view != null)
				{
					String categoryId = (String) view.getTag();
					if (!categoryId.equals("-1")) // "-1" stands for ALL Categories
					{
						// Apply Filters to OrdersReport
						StringBuffer filter = new StringBuffer();
						filter.append("( ");
						filter.append(" ic.ItemCategoryId = " + categoryId);
						filter.append(" OR ");
						filter.append(" ic.ParentId = " + categoryId);
						filter.append(" )");
						mAdapter.setCategoryFilter(filter.length() > 0 ? filter.toString() : s);


						// set mSubcategoryAdapter cursor to all subcategores of this category
						mSubCateogrySpinner.setSelection(0);
						StringBuffer subCategoryFilter = new StringBuffer();
						subCategoryFilter.append("ParentId=" + categoryId);
						subCategoryFilter.append(" OR ");
						subCategoryFilter.append("ParentId=-1");
						mSubCategoryCursorAdapter.getFilter().filter(subCategoryFilter.toString());
					}
					else
					{
						// Choosing all categories clears the category condition and removes the
						// restriction on the subcategory list.
						mAdapter.setCategoryFilter(null);
						mSubCategoryCursorAdapter.getFilter().filter(null);
						mAdapter.notifyDataSetChanged();
						mAdapter.notifyDataSetInvalidated();
					}
				}

			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				// Do nothing, just another required interface callback
			}
		});

		// CAT2
		mSubCateogrySpinner = (Spinner) root.findViewById(R.id.spinnerSubCategory);
		c = DatabaseManager.getItemSubCategoriesCursor(null).getCursor();

		from = new String[] { "CategoryName" };

		// After each refilter of the subcategory list, the callback selects its all-subcategories
		// entry again.
		mSubCategoryCursorAdapter = new SubCategoryFilterCursorAdapter(getActivity(), c, from, new OnTaskCompletedListener()
		{

			@Override
			public void onFinish( boolean result )
			{
				setDefaultSpinnerValue(mSubCateogrySpinner);
			}
		});
		mSubCategoryCursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubCateogrySpinner.setAdapter(mSubCategoryCursorAdapter);
		setDefaultSpinnerValue(mCateogrySpinner);
		setDefaultSpinnerValue(mSubCateogrySpinner);
		// Combines both spinners. For example, subcategory 12 under category 7 gives "
		// ic.ItemCategoryId = 12 AND  ic.ParentId = 7". An all-subcategories choice (-2) drops the
		// first part and an all-categories choice (-1) drops the second; both together give no
		// condition.
		mSubCateogrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int selection, long id)
			{
				if (view != null)
				{
					int subcategoryId = Integer.parseInt(view.getTag().toString());
					int categoryId = 0;
					View v = mCateogrySpinner.getSelectedView();
					if (v != null)
					{
						categoryId = Integer.parseInt(v.getTag().toString());
					}
					StringBuffer filter = new StringBuffer();
					if (subcategoryId != -2) // different than ALL SubCategories
					{
						filter.append(" ic.ItemCategoryId = " + subcategoryId);
					}
					if (categoryId != -1)
					{
						if (filter.length() > 0) filter.append(" AND ");
						filter.append(" ic.ParentId = " + categoryId);
					}
					mAdapter.setCategoryFilter(filter.length() > 0 ? filter.toString() : null);
					mAdapter.notifyDataSetChanged();
					mAdapter.notifyDataSetInvalidated();
				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				// Do nothing, just another required interface callback
			}
		});

		mBtnClearFilters = (Button) root.findViewById(R.id.btnResetFilterOrders);
		mBtnClearFilters.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				clearFilterFields();
			}
		});

	}

	public void clearFilterFields()
	{
	}


	/**
	 * Selects the entry whose item id is -1 or -2. The loop checks every position, so the last
	 * match wins, and nothing changes if there is no match.
	 */
	private void setDefaultSpinnerValue(Spinner spinner)
	{
		for (int i = 0; i < spinner.getCount(); i++)
		{
			int _id = (int) spinner.getItemIdAtPosition(i);
			if (_id == -1 || _id == -2)
			{
				spinner.setSelection(i);
			}
		}
	}

	/**
	 * The picked day is set at 00:00:00. A from-date after the to-date pushes the to-date forward
	 * to the same moment. The span is then saved for mode 0 defaults and the query is rerun.
	 */
	private DatePickerDialog.OnDateSetListener paymentFromDateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{

			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

			paymentFromDate = c.getTime();
			mOrdersFromDateEditText.setText(mDisplayedDateFormat.format(paymentFromDate));
			if (paymentFromDate.after(paymentToDate))
			{
				paymentToDate = paymentFromDate;
				mOrdersToDateEditText.setText(mDisplayedDateFormat.format(paymentToDate));
			}

			saveFilterDays(Utils.daysBetween(paymentFromDate, paymentToDate));
			mAdapter.setDateFilters(paymentFromDate, paymentToDate);

		}
	};

	private DatePickerDialog.OnDateSetListener paymentToDateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			paymentToDate = c.getTime();
			// A to-date on the same day as the from-date is accepted as is. An earlier day is
			// replaced by the from-date after a toast.
			if (!Utils.isSameDay(paymentFromDate, paymentToDate))
			{
				if (paymentFromDate.after(paymentToDate) && mOrdersFromDateEditText.getText().length() > 0)
				{
					Toast toast = Toast.makeText(getView().getContext(), getString(R.string.to_date_after_from_date_notification),
							Toast.LENGTH_LONG);
					toast.show();
					paymentToDate = paymentFromDate;
				}
			}
			mOrdersToDateEditText.setText(mDisplayedDateFormat.format(paymentToDate));

			// Saving the span means the next default range in mode 0 has the same length but ends
			// today.
			saveFilterDays(Utils.daysBetween(paymentFromDate, paymentToDate));
			mAdapter.setDateFilters(paymentFromDate, paymentToDate);
		}
	};
}
