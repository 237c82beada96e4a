/*
 * Lists customer locations in a list fragment. Its adapter is rebuilt from the database on each
 * resume and filtered by the text field. Credit results arrive through a CreditInfoManager
 * listener, registered in onResume and removed in onPause, and they redraw the list for stores
 * keyed in lvCCKeys. Tapping a row or the add item starts AddClientLocation with a mode and a
 * location id.
 */
package com.velritia.sfa;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.velritia.sfa.adapters.ClientsListAdapter;
import com.velritia.sfa.db.Customer;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.tasks.cc.CCHolder;
import com.velritia.sfa.tasks.cc.CreditInfoManager;
import com.velritia.sfa.tasks.cc.RefreshListViewListener;

import java.util.HashMap;

/**
 * Clienti tab: every customer location, filtered by name, with its credit status; a row opens the
 * customer's details (AddClientLocation), from which a new location can be added; the menu adds a
 * new customer.
 */
public class ClientsListActivity extends TListFragment {

	private ClientsListAdapter mAdapter;
	private EditText filterEditText;
	/**
	 * The map is shared with the adapter. A credit result redraws the list only when its store id
	 * is still a key here, and removing the key means each id triggers one redraw.
	 */
	private HashMap<String, Integer> lvCCKeys = new HashMap<String, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.clients_list_layout, container, false);
		filterEditText = (EditText) view.findViewById(R.id.filterEditText);
		filterEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The adapter does not exist before the first onResume, so earlier text changes
				// are skipped; onResume applies the current text itself.
				if (mAdapter != null)
					mAdapter.filter(s.toString());
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Customer customer = (Customer) mAdapter.getItem(position);
				openClient(AddClientLocation.SHOW_INFORMATION, customer.getLocationId());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.t_clienti);
		// Rebuilt on every resume, so customers added or changed meanwhile show up.
		mAdapter = new ClientsListAdapter(getActivity(), DatabaseManager.getCustomers(), lvCCKeys);
		// The fresh adapter gets the current filter text at once, so a typed filter survives the
		// rebuild.
		mAdapter.filter(filterEditText.getText().toString());
		setListAdapter(mAdapter);
		CreditInfoManager.getInstance().addRefreshListViewListener(listListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending keys are dropped, requests are cancelled and the listener is removed, so the
		// list stops reacting to credit results while paused.
		lvCCKeys.clear();
		CreditInfoManager.cancelAll();
		CreditInfoManager.getInstance().removeRefreshListViewListener(listListener);
	}

	RefreshListViewListener listListener = new RefreshListViewListener() {
		@Override
		public void refreshList(String storeId, CCHolder res) {
			// The adapter reads the cached result when the row is drawn again.
			if (lvCCKeys.remove(storeId) != null && mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The add item appears unless the ADD_NEW_PARTNER parameter is false; a missing parameter
		// counts as true.
		if (Params.getBooleanParam(Params.ADD_NEW_PARTNER, true)) {
			menu.add(Menu.NONE, R.id.add_new, Menu.NONE, "Client nou").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_new) {
			openClient(AddClientLocation.NEW_CLIENT, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openClient(int mode, String locationId) {
		Intent intent = new Intent(getActivity(), AddClientLocation.class);
		intent.putExtra("mode", mode);
		// locationId is null when a new customer is added.
		intent.putExtra("locationId", locationId);
		startActivity(intent);
	}
}
