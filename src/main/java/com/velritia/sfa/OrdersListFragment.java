/*
 * Shows a list of orders, either all of them or only those of one customer location passed in the
 * arguments. The user can sort by tapping column headers, filter by text and by a validity
 * checkbox, delete orders, open them, or refresh them from the back office. onCreate reads the
 * arguments and sets the first sort (delivery date, descending). onCreateView wires the headers
 * and filters, and onResume creates a new OrdersListAdapter and fills it through
 * LoadOrdersDataTask. Every later reload (after a delete, a sort or a sync) also replaces the
 * adapter and runs a new task instead of reusing the old one.
 */
package com.velritia.sfa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.adapters.OrdersListAdapter;
import com.velritia.sfa.db.CustomerDetails;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Order;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.sync.ServerGetBackOfficeElementsOrders;
import com.velritia.sfa.sync.ServerRequestDialog;
import com.velritia.sfa.sync.SoapRequestListener;
import com.velritia.sfa.tasks.HttpAsyncConnection;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersListFragment extends TListFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Argument keys read in onCreate; the blocked status and default due days are only carried
	 * forward to CommandActivity by editOrder.
	 */
	public static final String ARG_BLOCKED_STATUS = "blocked_status";
	public static final String ARG_CUSTOMER_LOCATION_ID = "customer_location_id";
	public static final String ARG_DEFAULT_DUE_DAYS = "default_due_days";
	OrdersListAdapter mAdapter;
	CheckBox mCbValid;
	/**
	 * Holds the fragment's argument bundle, not an Intent; when it is null, the per-location
	 * behaviour (hidden filters, menu checkbox) stays off.
	 */
	Bundle intent;
	String mCustomerLocationId;
	String mDefaultDueDays;
	/**
	 * Can become null when arguments exist but lack ARG_BLOCKED_STATUS, because Bundle.getString
	 * returns null for a missing key.
	 */
	String blockedStatus = "";
	/**
	 * Holds either " ASC " or " DESC ", spaces included; it is compared with equals and passed
	 * straight to the load task, so the exact text matters.
	 */
	String asc_desc;
	/**
	 * An ORDER BY expression set by sortListener; the CASTs make text columns sort as numbers, so
	 * "10" comes after "9" rather than before it.
	 */
	String sortByParam;
	TextView clientHeader;
	TextView locationHeader;
	TextView deliveryDateHeader;
	TextView orderNoHeader;
	TextView quantityHeader;
	TextView totalHeader;
	EditText filterEditText;
	List<Order> orders;
	Drawable ascSort, descSort;
	/**
	 * Holds the view id of the header currently sorted on, not an index; sortListener uses it to
	 * find that header and clear its icon.
	 */
	int lastIndexUsedToSort = -1;

	private String mUrl;
	private String mDeviceId;
	/**
	 * Reused for every online delete and cleared before it is filled again.
	 */
	private HashMap<String, Object> params = new HashMap<>(10);
	private CustomerDetails mCustomerDetails;
	/**
	 * Set only when the list is limited to one location; while it is null, the on-screen checkbox
	 * supplies the validity flag.
	 */
	private CheckBox mMenuCbValid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.orders_layout, container,
				false);
		mCbValid = (CheckBox) rootView.findViewById(R.id.cbValid);
		mCbValid.setChecked(false);
		// The on-screen checkbox and the menu checkbox share validListener, so either one
		// re-filters the list.
		mCbValid.setOnCheckedChangeListener(validListener);
		filterEditText = (EditText) rootView.findViewById(R.id.filterEditText);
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

				if (mAdapter != null) {
					// Re-applies the filter with the current validity checkbox, so the text and
					// validity filters always act together.
					mAdapter.filter(s.toString(), true, mCbValid.isChecked());
				}
			}
		});

		clientHeader = (TextView) rootView.findViewById(R.id.client_name_header);
		clientHeader.setOnClickListener(sortListener);
		locationHeader = (TextView) rootView.findViewById(R.id.client_location_header);
		locationHeader.setOnClickListener(sortListener);
		orderNoHeader = (TextView) rootView.findViewById(R.id.order_no_header);
		orderNoHeader.setOnClickListener(sortListener);
		
		deliveryDateHeader = (TextView) rootView.findViewById(R.id.order_delivery_date_header);
		// Depends on onCreate having already set asc_desc and loaded both drawables; the delivery
		// date header gets the first icon because it is the initial sort column.
		deliveryDateHeader.setCompoundDrawablesWithIntrinsicBounds(asc_desc.equals(" ASC ") ? ascSort : descSort, null, null, null);
		deliveryDateHeader.setOnClickListener(sortListener);	
		quantityHeader = (TextView) rootView.findViewById(R.id.order_value_header);
		quantityHeader.setOnClickListener(sortListener);
		totalHeader = (TextView) rootView.findViewById(R.id.order_total_value_header);
		totalHeader.setOnClickListener(sortListener);
		// Loaded once per view; refreshOrdersFromBo reads the partner id from it.
		mCustomerDetails = DatabaseManager.getCustomerDetails(mCustomerLocationId);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		// The server address and device id are cached here for deleteOnlineOrder; the device id
		// falls back to an empty string.
		mUrl = SFA.get().getServerAdress();
		mDeviceId = prefs.getString("com.velritia.sfa.DEVICE_ID", "");

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setOnItemClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
		intent = getArguments();
		if (intent != null && intent.containsKey(ARG_CUSTOMER_LOCATION_ID)) {
			mCustomerLocationId = intent.getString(ARG_CUSTOMER_LOCATION_ID);
		}
		if (intent != null && intent.containsKey(ARG_DEFAULT_DUE_DAYS)) {
			mDefaultDueDays = intent.getString(ARG_DEFAULT_DUE_DAYS);
		}
		if (intent != null) {
			blockedStatus = intent.getString(ARG_BLOCKED_STATUS);
		} else {
			blockedStatus = "";
		}
		// The initial sort is delivery date, descending, and lastIndexUsedToSort points at the
		// matching header so the first header tap can clear its icon.
		asc_desc = " DESC ";
		sortByParam = "Orders.DeliveryDate";
		ascSort = ContextCompat.getDrawable(getContext(), R.drawable.sort_down);
		descSort = ContextCompat.getDrawable(getContext(), R.drawable.sort_up);
		lastIndexUsedToSort = R.id.order_delivery_date_header;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (intent != null && intent.containsKey(ARG_CUSTOMER_LOCATION_ID)) {
			mCustomerLocationId = intent.getString(ARG_CUSTOMER_LOCATION_ID);
			// A list for one location hides the filter row; the validity checkbox then appears in
			// the options menu instead.
			getView().findViewById(R.id.filters_layout).setVisibility(View.GONE);
		}
		// A new adapter on every resume makes the list reload, for example after returning from
		// CommandActivity.
		mAdapter = new OrdersListAdapter(this);
		setListAdapter(mAdapter);
		getView().findViewById(R.id.context_layout).requestFocus();
		filterEditText.setText("");
		mCbValid.setChecked(false);
		
		if (mCustomerLocationId != null) {
			getActivity().setTitle(
					getString(R.string.commands_title)
							+ ": " + DatabaseManager
									.getLocationNameForLocationId(mCustomerLocationId));
		}
		else {
			getActivity().setTitle(R.string.commands_title);
		}

		// Loads the rows in the background with the current sort; unlike sortListener, this path
		// does not re-apply the filter when loading ends.
		LoadOrdersDataTask loadOrdersDataTask = new LoadOrdersDataTask(getView().getContext(), mAdapter, mCustomerLocationId, sortByParam, asc_desc);
		loadOrdersDataTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_order_list, menu);
		// The refresh item appears only when SFA_CanEditOrdersFromBO is true; the default is
		// false.
		menu.findItem(R.id.refresh_orders).setVisible(Params.getBooleanParam("SFA_CanEditOrdersFromBO", false));

		MenuItem mi = menu.findItem(R.id.menu_item_filter_valid);
		// The menu checkbox is wired only for a list limited to one location, which matches the
		// filter row hidden in onResume.
		if (intent != null && intent.containsKey(ARG_CUSTOMER_LOCATION_ID)){
			CheckBox validCheckBox = (CheckBox) mi.getActionView().findViewById(R.id.menu_item_filter_valid_checkbox);
			validCheckBox.setOnCheckedChangeListener(validListener);
			mMenuCbValid = validCheckBox;
		}
		else
			mi.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.refresh_orders:
				// A null order asks for all orders matching the current partner and location.
				refreshOrdersFromBo(null);
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Asks for confirmation; deleteOrder runs only when the user taps yes.
	 */
	public void deleteReceiver(final Order order) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getView()
				.getContext());
		Resources res = getResources();

		builder.setMessage(res.getString(R.string.prompt_remove_item_from_command))
				.setNegativeButton(res.getString(R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(res.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								deleteOrder(order);
								dialog.dismiss();
							}
						});
		AlertDialog popup = builder.create();
		popup.show();
	}

	private void deleteOrder(Order order) {

		// Orders marked online are deleted through the server; any other order is deleted from the
		// local database.
		if (order.isOnline()) {
			deleteOnlineOrder(order);
		} else {
			// daca comanda e in stare posted (sincronizata) in baza de date, atunci nu o mai stergem
			if (!DatabaseManager.getIfOrderState(order.getObjectId()).equalsIgnoreCase("Posted"))
				{
					// After a local delete, the whole list is reloaded from the database.
					DatabaseManager.deleteOrder(order.getObjectId());
					refreshList();
				}
			else
				{
					Toast toast = Toast.makeText(getView().getContext(), getString(R.string.error_order_already_sync), Toast.LENGTH_SHORT);
					toast.show();
				}
		}
	}
	
	// EventHandler for choosing valid orders
	private CompoundButton.OnCheckedChangeListener validListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mAdapter != null) {
				mAdapter.filter(filterEditText
					.getText().toString(), true, isChecked);
			}
		}
	};
	
	/**
	 * Replaces the adapter, clears both filters and reloads with the current sort column and
	 * direction.
	 */
	private void refreshList() {
		mAdapter = new OrdersListAdapter(this);
		setListAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		filterEditText.setText("");
		mCbValid.setChecked(false);
		
		LoadOrdersDataTask loadOrdersDataTask = new LoadOrdersDataTask(getView().getContext(), mAdapter, mCustomerLocationId, sortByParam, asc_desc);
		loadOrdersDataTask.execute();
	}
	
	View.OnClickListener sortListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// lastIndexUsedToSort is never -1 here, because onCreate already set it to a header
			// id.
			TextView oldSelection=(TextView) getView().findViewById(lastIndexUsedToSort);
			oldSelection.setCompoundDrawables(null, null, null, null);
			// Tapping the same header flips the direction, while a different header keeps it:
			// starting from delivery date DESC, tapping client name gives Customer.Name DESC, and
			// a second tap gives ASC.
			if(lastIndexUsedToSort==v.getId())
				asc_desc = (asc_desc.equals(" ASC ") ? " DESC " : " ASC ");
			((TextView)v).setCompoundDrawablesWithIntrinsicBounds(asc_desc.equals(" ASC ") ? ascSort : descSort, null, null, null);
			if(v.getId()==R.id.client_name_header)
				sortByParam = "Customer.Name";
			else if(v.getId()==R.id.client_location_header)
				sortByParam = "CustomerLocation.SyntheticName";
			else if(v.getId()==R.id.order_no_header)
				sortByParam = "CAST(Orders.OrderNo AS INTEGER)";
			else if(v.getId()==R.id.order_delivery_date_header)
				sortByParam = "Orders.DeliveryDate";
			else if(v.getId()==R.id.order_value_header)
				sortByParam = "CAST(Orders.Amount AS FLOAT)";
			else if(v.getId()==R.id.order_total_value_header)
				sortByParam = "CAST(Orders.TotalValue AS FLOAT)";
			// Remembers the tapped header, then reloads through a new adapter.
			lastIndexUsedToSort = v.getId();
			mAdapter = new OrdersListAdapter(OrdersListFragment.this);
			setListAdapter(mAdapter);
			// setItems resets the filter when the rows arrive, so the shown filter is applied again
			// once they are loaded.
			LoadOrdersDataTask loadOrdersDataTask = new LoadOrdersDataTask(getView().getContext(), mAdapter, mCustomerLocationId, sortByParam, asc_desc) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// The filter is re-applied only while the text field is visible, using the
					// menu checkbox when it exists and the on-screen one otherwise.
					if(filterEditText.getVisibility() == View.VISIBLE){
						adapter.filter(filterEditText
							.getText().toString(), true, mMenuCbValid != null ? mMenuCbValid.isChecked() : mCbValid.isChecked());
					}
				}
			};
			loadOrdersDataTask.execute();
		}
	};

	// Online delete Order
	private void deleteOnlineOrder(final Order order) {

		if (order.isOnline()) {
            // Without this id nothing is sent and no message is shown.
            if (order.getUnitOfWork().getCharismaId() != null){
                params.clear();
                params.put("deviceId", mDeviceId);
                params.put("DocumentId", order.getUnitOfWork().getCharismaId());
                params.put("SiteId", order.getUnitOfWork().getCharismaSiteId());

                // Posts the device id, document id and site id to the DeleteSaleOrderDocument
                // endpoint under the server address.
                HttpAsyncConnection connection = new HttpAsyncConnection(getView().getContext(),
                        mUrl + "/DeleteSaleOrderDocument",
                        new HttpAsyncConnection.AsyncConnectionListener() {
                            @Override
                            public void OnHttpBeforeRequest() {

                            }

                            @Override
                            public void OnHttpRequestComplete(JSONObject json) {

                                String message = "";

                                if (json != null) {
                                    try {
                                        // Type 0 deletes the local copy and reloads the list, and
                                        // type 1 shows the server's Message; any other type shows
                                        // nothing.
                                        int messageType = json.getInt("Type");
                                        if (messageType == 0) {
                                            DatabaseManager.deleteOrder(order
                                                    .getObjectId());
                                            refreshList();
                                        } else if (messageType == 1) {
                                            message = json
                                                    .getString("Message");
                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply shows the connection error text
                                        // followed by the exception message.
                                        e.printStackTrace();
                                        message = getString(R.string.msg_error_connection)
                                                + "\n" + e.getMessage();
                                    }
                                } else {
                                    message = "Raspunsul este null. Contactati administratorul aplicatiei!";
                                }

                                // Only a non-empty message opens a dialog, and the user cannot
                                // cancel it without pressing OK.
                                if (!TextUtils.isEmpty(message)) {
                                    new AlertDialog.Builder(getView().getContext())
                                            .setMessage(message)
                                            .setPositiveButton(
                                                    R.string.ok,
                                                    null)
                                            .setCancelable(false)
                                            .create().show();
                                }
                            }
                        });

                connection.execute(params);
            }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row view's tag must hold the Order for this position.
		Order order = (Order) (view.getTag());

		// daca e comanda on-line, refresh order din BO
		if (order.getUnitOfWork().getCharismaId() != null && order.getSyncState().equals("Deleted") &&
                (mCustomerLocationId == null || !order.isDetailsSynced()))
        {
			refreshOrdersFromBo(order);
		} else {
			editOrder(order);
		}
	}

	/**
	 * A "Deleted" order whose details are not synced opens a dialog with the sync error reason, if
	 * there is one, instead of CommandActivity.
	 */
	protected void editOrder(Order order) {

		if (order.getSyncState().equals("Deleted") && !order.isDetailsSynced())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
			Resources res = getResources();
			String msg = res.getString(R.string.order_details_not_synced);
			if (order.getSyncErrorReason() != null) {
				msg += "\nMotiv: " + order.getSyncErrorReason();
			}

			builder.setMessage(msg)
					.setNegativeButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
			AlertDialog popup = builder.create();
			popup.show();
		}
		else
		{
			String orderObjectId = order.getObjectId();
			// This local intent hides the field of the same name; the fields read below come from
			// the order and the fragment.
			Intent intent = new Intent(getView().getContext(), CommandActivity.class);
			intent.putExtra("type", "command");
			intent.putExtra("edit_order_object_id", orderObjectId);
			intent.putExtra("customer_name", order.getCustomerName());
			intent.putExtra("customer_location_name", order.getLocationName());
			intent.putExtra("route_date", order.getOrderInternalDate());
			intent.putExtra(OrdersListFragment.ARG_BLOCKED_STATUS, blockedStatus);
			intent.putExtra("location_id", order.getLocationId());
			intent.putExtra(OrdersListFragment.ARG_DEFAULT_DUE_DAYS, mDefaultDueDays);
			if (order.getSyncState().equals("Rejected")){
				intent.putExtra("message", order.getSyncMessage());
			}
			intent.putExtra("order_state", order.getSyncState());
			
			// View-only when the order is Posted, or when it is Deleted and editing back-office
			// orders is turned off; for example, a Deleted order with the parameter true opens in
			// edit mode.
			if (order.getSyncState().equals("Posted")
					|| (!Params.getBooleanParam("SFA_CanEditOrdersFromBO", false)
						&& order.getSyncState().equals("Deleted")))
				intent.putExtra("editable", "view");
			else
				intent.putExtra("editable", "edit");
			startActivity(intent);
		}

	}
		
	/**
	 * Sends the partner id, the location id and, for a single order, that order's document id; any
	 * id that cannot be found is sent as null.
	 */
	protected void refreshOrdersFromBo(final Order order) {
		Integer partnerCharismaId = null;
		if (mCustomerDetails != null) {
			partnerCharismaId = mCustomerDetails.getPartnerId();
		}

		Integer locationCharismaId = null;
		if (mCustomerLocationId != null) {
			locationCharismaId = DatabaseManager.getCharismaIdForUnitOfWork(mCustomerLocationId);
			// A lookup result of -1 is treated as no location id.
			if (locationCharismaId == -1) {
				locationCharismaId = null;
			}
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
		String deviceId = sharedPrefs.getString("com.velritia.sfa.DEVICE_ID", "");
		String serverAdress = SFA.get().getServerAdress();
		ServerGetBackOfficeElementsOrders request = new ServerGetBackOfficeElementsOrders(
				getView().getContext(), serverAdress, deviceId,
				true, false, locationCharismaId, order != null ? order.getUnitOfWork().getCharismaId(): null, partnerCharismaId);

		String title = getString(R.string.sync_fo_bo_title);
		ServerRequestDialog.show(getView().getContext(), title, getString(R.string.sync_get_bo_elements_text_usual), request,
				new SoapRequestListener() {
					@Override
					public void onRequestError(Exception e) {
						Toast.makeText(getView().getContext(), getString(R.string.sync_get_bo_elements_text_error) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
						finish();
					}

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onRequestCompleted(Object result) {
						// After the sync, a single order is read again by object id and passed
						// through editOrder, so an order whose details are still not synced shows
						// the dialog again.
						refreshList();
						if (order == null){
							refreshList();
						}
						else {
							Order syncOrder = DatabaseManager.getOrderById(order.getObjectId(), false);
							editOrder(syncOrder);
						}
					}
				});
	}

}
