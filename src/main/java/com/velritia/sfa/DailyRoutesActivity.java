/*
 * Shows the salesman's routes as an expandable list with one group per route day and one child per
 * route point, plus an optional slide-in map and monthly target totals in the title. onResume
 * builds a fresh adapter from the database each time, and onPause drops it. The filter text (a box
 * on tablets, a SearchView on phones) goes through the adapter's filter, and the focus helpers
 * then decide which day groups are expanded. The map, the list and the credit-info callbacks share
 * the selection fields and lvCCKeys. Tapping a point for a deleted customer while online first
 * runs a three-step server sync, then opens the client details.
 */
package com.velritia.sfa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.adapters.DailyRoutesAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Route;
import com.velritia.sfa.db.RoutePoint;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.map.MapLayout;
import com.velritia.sfa.sync.ServerGetBackOfficeElementsCustomer;
import com.velritia.sfa.sync.ServerGetBackOfficeStatus;
import com.velritia.sfa.sync.ServerPostFrontOfficeElements;
import com.velritia.sfa.sync.ServerRequestDialog;
import com.velritia.sfa.sync.SoapRequestListener;
import com.velritia.sfa.sync.datasets.EmptyObjectException;
import com.velritia.sfa.tasks.cc.CCHolder;
import com.velritia.sfa.tasks.cc.CreditInfoManager;
import com.velritia.sfa.tasks.cc.RefreshListViewListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DailyRoutesActivity extends TListFragment {

	/**
	 * Group index of the day last opened by a click or a focus helper, or -1 when none is open;
	 * the map reads it to know which day's points to plot.
	 */
	private int lastExpandedGroupIndex = -1;
	/**
	 * Group and child of the route point last clicked, or -1 each when nothing is selected;
	 * resetCurrent puts both back to -1 whenever the filter text changes.
	 */
	private int mCurrentSelectedDay = -1;
	private int mCurrentSelectedRoute = -1;
	private ExpandableListView mDailyRoutesView;
	private DailyRoutesAdapter mAdapter;
	private EditText filterEditText;
	/**
	 * Maps a store id to the {group, child} positions whose credit-info views are still waiting
	 * for a result; each view is found by the tag "group<g>child<c>".
	 */
	HashMap<String, List<int[]>> lvCCKeys = new HashMap<String, List<int[]>>();
	/**
	 * Mirrors the "map_status" preference and is set again from it whenever the menu or the map
	 * visibility is refreshed.
	 */
	private boolean showMap = false;
	private MapLayout mapLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daily_routes_activity, container, false);

		this.mapLayout = (MapLayout) view.findViewById(R.id.mapLayout);

		// A map marker tap passes the route point's row id; it is matched against each child's id
		// across all groups, and the first match is highlighted and selected.
		this.mapLayout.setOnClientItemTapListner(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int indexOfItemOnMaps, long routeRowId)
			{
				try
				{
					// get route id
					int routeId = (int) routeRowId;

					// Scans every child, since the marker gives no group or child position; the
					// labelled break stops at the first point whose id matches.
					int groups = mAdapter.getGroupCount();

					loop:
					for (int gr = 0; gr < groups; gr++)
					{
						int kids = mAdapter.getChildrenCount(gr);
						for (int kid = 0; kid < kids; kid++)
						{
							RoutePoint rp = (RoutePoint) mAdapter.getChild(gr, kid);
							if (rp.getId() == routeId)
							{
								// focus on route
								mAdapter.setFocusedId(routeRowId);
								mDailyRoutesView.requestFocusFromTouch();
								mAdapter.notifyDataSetChanged();
								mDailyRoutesView.setSelectedChild(gr, kid, true);
								break loop;
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		filterEditText = (EditText)view.findViewById(R.id.filterEditText);
		filterEditText.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@SuppressLint("DefaultLocale")
			public void afterTextChanged(Editable s) {
				// Any edit drops the saved clicked position, so refreshRoutesList runs the focus
				// logic instead of scrolling back to an old child.
				resetCurrent();
				refreshRoutesList(s.toString());
			}
			
		});
		
		// On phones the filter row is hidden and filtering comes from the SearchView that
		// onCreateOptionsMenu puts in the action bar.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			View filterLayout = view.findViewById(R.id.filter);
			filterLayout.setVisibility(View.GONE);
		}	
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// On phones the action bar gets a custom title layout; refreshTargetInfo later writes the
		// two target lines into its text views.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			ActionBar bar = ((TActivity)getActivity()).getSupportActionBar();
			if (bar != null) {
				int options = bar.getDisplayOptions();
				options |= ActionBar.DISPLAY_SHOW_CUSTOM;
				bar.setDisplayOptions(options);
				bar.setCustomView(R.layout.title_daily_routes_activity_layout);
			} 
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		this.refreshTargetInfo();
		this.showOrHideMap();

		this.initDailyRoutes();

		getView().findViewById(R.id.context_layout).requestFocus();	
		
		this.setDefaultLocaleToEn();

		refreshRoutesList(filterEditText.getText().toString());

		// Registered here and removed in onPause, so credit-info results only reach the list while
		// it is resumed.
		CreditInfoManager.getInstance().addRefreshListViewListener(listListener);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_daily_routes, menu);
		
		// The preference decides which of the two map items is shown; viewMap and showOrHideMap
		// call invalidateOptionsMenu so that this runs again after a toggle.
		this.showMap = PreferenceManager.getDefaultSharedPreferences(getView().getContext()).getBoolean("map_status", false);
		if (this.showMap) {
			menu.findItem(R.id.show_map).setVisible(false);
			menu.findItem(R.id.hide_map).setVisible(true);
		} else {
			menu.findItem(R.id.show_map).setVisible(true);
			menu.findItem(R.id.hide_map).setVisible(false);
		}
		
		MenuItem search = menu.findItem(R.id.search);
		// Tablets filter through the on-screen box, so the action bar search item is hidden there.
		if (getResources().getBoolean(R.bool.isTablet)) {
			search.setVisible(false);
		} else {
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
			searchView.setQueryHint(getString(R.string.search_client_or_location_hint));
			EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
			searchEditText.setTextColor(Color.WHITE);
			searchEditText.setHintTextColor(Color.WHITE);

			searchView.setOnSearchClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Once the search view is opened, it is widened to fill the action bar.
					v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			});

			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			// The search field's keyboard never shows the full-screen extract UI.
			searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			// Submitting returns true, so the view treats the query as handled; each text change
			// re-filters the list at once.
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return true;
				}
	
				@SuppressLint("DefaultLocale")
				@Override
				public boolean onQueryTextChange(String query) {
					resetCurrent();
					refreshRoutesList(query);
					return false;
				}
			});
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {  
			case R.id.show_map:
				viewMap(true);
				getActivity().invalidateOptionsMenu();
				break;
			case R.id.hide_map:
				viewMap(false);
				getActivity().invalidateOptionsMenu();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}

	
	/**
	 * Filters asynchronously. When the filter finishes, a remembered child is scrolled to the top
	 * of the list; otherwise, if anything matched, doFocus picks which groups to expand. The
	 * scroll is posted so it runs after the list has laid out the new data.
	 */
	private void refreshRoutesList(String substringToSearch)
	{
		try
		{
			if (this.mAdapter != null)
			{
				this.mAdapter.filter(substringToSearch, new Filter.FilterListener() {

					@Override
					public void onFilterComplete(int count)
					{
						if (mCurrentSelectedRoute != -1) {
							mDailyRoutesView.post(new Runnable() {
								
								@SuppressLint("NewApi")
								@Override
								public void run() {
									Log.i("SCROLL", "Start ExpandableListView " + mCurrentSelectedDay + " : " + mCurrentSelectedRoute);
									mDailyRoutesView.setSelectionFromTop(mDailyRoutesView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(mCurrentSelectedDay, mCurrentSelectedRoute)), 0);
									Log.i("SCROLL", "End ExpandableListView " + mCurrentSelectedDay + " : " + mCurrentSelectedRoute);
								}
							});
						} else {
							if (count > 0) {
								doFocus(substringToSearch);
							}
						}
					}
					
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Orders route points by ascending priority, for example priority 1 before 3 (compare returns
	 * -1) and equal priorities as 0.
	 */
	class PriorityComparator implements Comparator
	{
		public int compare(Object object1, Object object2)
		{
			int status;
			int prior1 = ((RoutePoint)object1).getPriority();
			int prior2 = ((RoutePoint)object2).getPriority();
			if (prior1 > prior2)
				status = 1;
			else if (prior1 < prior2)
				status = -1;
			else
				status = 0;

			return status;
		}
	}

	/**
	 * Passed to the adapter in initDailyRoutes; on each refresh it re-applies group focus from the
	 * filter box text and, with the map visible, restarts geocoding for the day that is still
	 * open.
	 */
	DailyRoutesAdapter.PublishedResultsListener listFilterListener = new DailyRoutesAdapter.PublishedResultsListener()
	{
		public void refresh()
		{
			String subString = filterEditText.getText().toString();
			doFocus(subString);

			if (showMap) {
				// Only an index below the group count is passed
				// to getRoutePoints.
				if ((lastExpandedGroupIndex >= 0) && (mAdapter.getGroupCount() > lastExpandedGroupIndex))
				{
					List<RoutePoint> list = mAdapter.getRoutePoints(lastExpandedGroupIndex);
					mapLayout.startGeocodingAdressesForRoutes(list);
				}
			}
		}
	};
	
	/**
	 * Builds a new adapter over every route day from the database and shares lvCCKeys with it, so
	 * the credit-info callback can find positions that the adapter records.
	 */
	private void initDailyRoutes() {
		mDailyRoutesView = (ExpandableListView)getView().findViewById(android.R.id.list);
		mDailyRoutesView.setOnChildClickListener(onRoutePointClick);
		mDailyRoutesView.setOnGroupClickListener(onGroupClickListener);
		mDailyRoutesView.setSelector(R.drawable.route_indicator);
	
		ArrayList<Route> routes = DatabaseManager.getDailyRoutesDatesCursor(null);
		mAdapter = new DailyRoutesAdapter(getView().getContext(), routes, lvCCKeys, listFilterListener);
		mDailyRoutesView.setAdapter( mAdapter );
	}
	
	/**
	 * When credit info for a store arrives, its entry is removed first and the tagged views are
	 * updated with the status. The loop returns at the first position whose view is not found, and
	 * later positions stay as they are.
	 */
	RefreshListViewListener listListener = new RefreshListViewListener() {
		@Override
		public void refreshList(String storeId, CCHolder res) {
			List<int[]> pos = lvCCKeys.get(storeId);
			if (pos != null) {
				lvCCKeys.remove(storeId);				
				
				TextView creditInfo;
				for (int[] item : pos) {
					View v = mDailyRoutesView.findViewWithTag("group"+item[0]+"child"+item[1]);

					if (v != null) {
						creditInfo = (TextView) v;
						creditInfo.setText(res.status);
					} else {
						return;
					}
				}
			}
		} 
	};

	/**
	 * An empty filter with a still-valid open group reopens that group. A filter with visible
	 * characters opens every group that has matches. Anything else, such as "  " (not empty, but
	 * blank once trimmed), falls back to today's route.
	 */
	private void doFocus(String substringToSearch)
	{
		if (TextUtils.isEmpty(substringToSearch) && (lastExpandedGroupIndex != -1) && (mAdapter != null)
				&& (mAdapter.getGroupCount() > lastExpandedGroupIndex))
		{
			mDailyRoutesView.expandGroup(lastExpandedGroupIndex);
		}
		else if (substringToSearch.trim().length() > 0)
		{
			focusOnSortingChanged();
		}
		else
		{
			focusCurrentDayRoute();
		}
	}

	/**
	 * Compares each group's date string with today formatted the same way, expands the match,
	 * collapses every other group and scrolls the match to the top once the list has laid out.
	 */
	private void focusCurrentDayRoute()
	{
		if (mAdapter != null)
		{
			int count = mAdapter.getGroupCount();
			
			Date today = Calendar.getInstance().getTime();
			String todayString = Utils.DATESIMPPLEFORMAT.format(today);
			
			for (int i = 0; i < count; i++)
			{
				Route r = (Route)mAdapter.getGroup(i);
				if (r.routeDateString.equals(todayString))
				{
					mDailyRoutesView.expandGroup(i);
					lastExpandedGroupIndex = i;
					mDailyRoutesView.post(new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							// Runs later on the view's queue, so it reads lastExpandedGroupIndex
							// as it stands when it runs, not as it was when it was posted.
							mDailyRoutesView.setSelectionFromTop(mDailyRoutesView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(lastExpandedGroupIndex)), 0);
						}
					});
				}
				else
				{
					mDailyRoutesView.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * After filtering, a group keeps children only if it has matches, so each non-empty group is
	 * expanded; lastExpandedGroupIndex ends up as the last such group.
	 */
	private void focusOnSortingChanged()
	{
		if (mAdapter != null)
		{
			int count = mAdapter.getGroupCount();
			for (int i = 0; i < count; i++)
			{
				if (((Route)mAdapter.getGroup(i)).routes.size() > 0) {
					mDailyRoutesView.expandGroup(i);
					lastExpandedGroupIndex = i;
				} else {
					mDailyRoutesView.collapseGroup(i);
				}
			}
		}
	}

	private ExpandableListView.OnChildClickListener onRoutePointClick = new ExpandableListView.OnChildClickListener()
	{
		// Remembers the clicked position for re-scrolling after a filter, then either runs the
		// server sync chain or opens the details screen directly; returning true marks the click
		// as handled.
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			RoutePoint routePoint = (RoutePoint)mAdapter.getChild(groupPosition, childPosition);
			try
			{
				mCurrentSelectedDay = groupPosition;
				mCurrentSelectedRoute = childPosition;
				// The sync runs only when partner context sync is on, the customer's stored status
				// is "Deleted" and the device is online; if any of these is false, the stored data
				// is used as it is.
				if (FastParams.getPARTNER_CONTEXT_SYNC() && Utils.equals(DatabaseManager.getCustomerStatus(routePoint.getCustomerId()), "Deleted") && Utils.isOnline(getView().getContext())) {
					syncCustomer(routePoint);
				} else {
					Intent intent = new Intent(getActivity(), ClientDetailsActivity.class);
					intent.putExtra("route_point", routePoint);
					startActivity(intent);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return true;
		}
	};

	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener()
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			mAdapter.setFocusedId(-1L);
			int previousExpandedGroupIndex = lastExpandedGroupIndex;

			if (parent.isGroupExpanded(groupPosition)) {
				lastExpandedGroupIndex = -1;
			} else {
				lastExpandedGroupIndex = groupPosition;
			}
			
			// Closing a group cancels geocoding; opening a different group than before starts
			// geocoding for its points.
			if (showMap) {
				if (parent.isGroupExpanded(groupPosition)) {
					mapLayout.cancelGeocodingAdressesForRoutes();
				} else if (previousExpandedGroupIndex != groupPosition) {
					List<RoutePoint> list = mAdapter.getRoutePoints(groupPosition);
					mapLayout.startGeocodingAdressesForRoutes(list);	
				}
			}
			
			return false;
		}
	};
	
	/**
	 * First step of the chain: post this location's front-office data, then fetch the back-office
	 * status, then fetch the customer's data, and open the details screen.
	 */
	protected  void syncCustomer(final RoutePoint routePoint) {
		syncPostCustomerOrders(routePoint);
	}
	
	/**
	 * Last step: fetches this customer's partner and address data; the details screen opens
	 * whether the request succeeds or fails, and on failure only after the message is handled.
	 */
	protected  void syncGetCustomerData(final RoutePoint routePoint) {

		String deviceId = PreferenceManager.getDefaultSharedPreferences(getView().getContext()).getString("com.velritia.sfa.DEVICE_ID", "");
		ServerGetBackOfficeElementsCustomer c = new ServerGetBackOfficeElementsCustomer(getView().getContext(), deviceId, true, false, routePoint.getCustomer().getPartnerId(), routePoint.getCustomer().getPartnerAddressId());

		String title = getString(R.string.sync_fo_bo_title);
		
		ServerRequestDialog.show(getView().getContext(), title, getString(R.string.sync_get_bo_elements_text_usual), c, new SoapRequestListener() {

					@Override
					public void onRequestCompleted(Object obj) {
						Intent intent = new Intent(getActivity(), ClientDetailsActivity.class);
						intent.putExtra("route_point", routePoint);
						startActivity(intent);
					}

					@Override
					public void onRequestError(Exception ex) {
						Utils.showMessage(getView().getContext(), ex.getMessage(), getString(R.string.sync_get_bo_elements_text_error),
								new Runnable() {

									@Override
									public void run() {
										Intent intent = new Intent(getActivity(), ClientDetailsActivity.class);
										intent.putExtra("route_point", routePoint);
										startActivity(intent);
									}
								});
					}

					@Override
					public void onPreExecute() {
					}
				});
	}

	/**
	 * Middle step: a status request that moves on to syncCustomerData-style fetching through
	 * syncGetCustomerData on success, or shows the error and opens the details screen.
	 */
	protected  void syncGetBackOfficeStatus(final RoutePoint routePoint) {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
		String deviceId = sharedPrefs.getString("com.velritia.sfa.DEVICE_ID", "");
		sharedPrefs.getString("com.velritia.sfa.SERVER_ADDRESS", "");

		ServerGetBackOfficeStatus c = new ServerGetBackOfficeStatus(getView().getContext(), deviceId);

		ServerRequestDialog.show(getView().getContext(), "Sincronizare", "Va rugam asteptati...", c,
				new SoapRequestListener() {

					@Override
					public void onRequestCompleted(Object obj) {
						syncGetCustomerData(routePoint);
					}

					@Override
					public void onRequestError(Exception ex) {

						Utils.showMessage(getView().getContext(), ex.getMessage(), getString(R.string.sync_get_bo_elements_text_error),
								new Runnable() {

									@Override
									public void run() {
										Intent intent = new Intent(getActivity(), ClientDetailsActivity.class);
										intent.putExtra("route_point", routePoint);
										startActivity(intent);
									}
								});
					}

					@Override
					public void onPreExecute() {
					}
				});
	}

	protected  void syncPostCustomerOrders(final RoutePoint routePoint) {

		// If building the request throws, c stays null and the chain goes straight to the
		// back-office status step without posting anything.
		String deviceId = PreferenceManager.getDefaultSharedPreferences(getView().getContext()).getString("com.velritia.sfa.DEVICE_ID", "");
		ServerPostFrontOfficeElements c = null;
		try {
			c = new ServerPostFrontOfficeElements(getView().getContext(), SFA.get().getApiAdress(), deviceId, 1, routePoint.getLocationId());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (EmptyObjectException e) {
		}
		
		if (c != null) {
			ServerRequestDialog.show(getView().getContext(), "Export date", "Export comanda", c, new SoapRequestListener() {

				@Override
				public void onRequestCompleted(Object obj) {
					syncGetBackOfficeStatus(routePoint);
				}

				@Override
				public void onRequestError(Exception ex) {
					// A failed post stops the chain: the error is shown as a toast and the details
					// screen opens with the data already stored.
					Toast.makeText(getView().getContext(), getString(R.string.sync_post_fo_elements_text_error_internal) + " " + ex.getMessage(), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getActivity(), ClientDetailsActivity.class);
					intent.putExtra("route_point", routePoint);
					startActivity(intent);
				}

			@Override
			public void onPreExecute() {
			}
		});
		} else {
			syncGetBackOfficeStatus(routePoint);
		}
	}	

	/**
	 * Shows the map by sliding it in from its own width to 0, and hides it by sliding it out the
	 * same distance, both over 300 ms. The choice is saved to "map_status" so onResume and the
	 * menu restore it.
	 */
	public void viewMap(boolean viewIt) {
		TranslateAnimation anim = null;
		if (viewIt) {
			this.mapLayout.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.mapLayoutBorder).setVisibility(View.VISIBLE);
			anim = new TranslateAnimation(this.mapLayout.getWidth(),0, 0,0);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					// The map is set up only after the slide-in ends, then filled with the points
					// of the last opened day.
					mapLayout.initMap();
					List<RoutePoint> list = mAdapter.getRoutePoints(lastExpandedGroupIndex);
					mapLayout.setRoutePointList(list);
				}
			});
		} else {
			anim = new TranslateAnimation(0, this.mapLayout.getWidth(), 0, 0);
			// The view stays visible while sliding out; collapseListener hides it and its border
			// only once the animation ends.
			anim.setAnimationListener(collapseListener);
		}
		
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator(0.8f));
		this.mapLayout.startAnimation(anim);
		
		this.showMap = viewIt;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("map_status", this.showMap);
		edit.commit();
	}
	
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) { }
		@Override
		public void onAnimationEnd(Animation animation) {
			mapLayout.setVisibility(View.GONE);
			getView().findViewById(R.id.mapLayoutBorder).setVisibility(View.GONE);
		}
	};
	
	private void showOrHideMap() {
		// Restores the saved map visibility without animating and refreshes the menu so the
		// matching show or hide item appears.
		this.showMap = PreferenceManager.getDefaultSharedPreferences(getView().getContext()).getBoolean("map_status", false);

		try
		{
			if (this.showMap) {
				this.mapLayout.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.mapLayoutBorder).setVisibility(View.VISIBLE);
			} else {
				this.mapLayout.setVisibility(View.GONE);
				getView().findViewById(R.id.mapLayoutBorder).setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * Sets the JVM default locale and the context's resource configuration to English; in onResume
	 * this runs after refreshTargetInfo, so that pass's texts are formatted before the change.
	 */
	private void setDefaultLocaleToEn() {
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getView().getContext().getResources().updateConfiguration(config,getView().getContext().getResources().getDisplayMetrics());		
	}
	
	/**
	 * Unregisters the credit callback, clears the pending positions, cancels credit requests and
	 * detaches the adapter; onResume builds all of these again.
	 */
	@Override
	public void onPause() {
		this.clearReferences();
		
		super.onPause();
		
		lvCCKeys.clear();
		
		CreditInfoManager.cancelAll();
		
		CreditInfoManager.getInstance().removeRefreshListViewListener(listListener);
		
		this.mAdapter = null;
		this.mDailyRoutesView.setAdapter(mAdapter);
	}
	
	/**
	 * Adds the month's server totals from SalesmanTarget to local orders and payments, and shows
	 * sales and collections against their targets. MONTH is zero-based, so +1 and %02d turn March
	 * into '03'. For example, a target of 200 with 50 achieved shows 25%, and a target of 0 shows
	 * "0" without dividing.
	 */
	private void refreshTargetInfo() {
		Calendar now = Calendar.getInstance();
		double targetS = 0D, actualS = 0D, targetC = 0D, actualC = 0D;
		
		SQLiteDatabase db = SFA.get().getDB();
		Cursor cursor = db.rawQuery(String.format("select sum(ifnull(CreditTarget, 0)) as TargetS, sum(ifnull(CreditActual, 0)) as ActualS, sum(ifnull(CollectionTarget, 0)) as TargetC, sum(ifnull(CollectionActual, 0)) as ActualC  from SalesmanTarget  where YEAR='%d' and MONTH='%02d'", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), null);
		if (cursor.moveToFirst()) {
			targetS = cursor.getDouble(0);
			actualS = cursor.getDouble(1);
			targetC = cursor.getDouble(2);
			actualC = cursor.getDouble(3);
		}
		cursor.close();
		
		// sales orders
		Calendar c = Calendar.getInstance();
		// Local orders count only when their delivery date is tomorrow or later.
		c.add(Calendar.DATE, 1);
		double localActualS = Double.parseDouble(DatabaseUtils.stringForQuery(db, "select ifnull((Select sum(Amount) as TotalValue from Orders join UnitOfWork on Orders.ObjectId = UnitOfWork.ObjectId where date(Orders.DeliveryDate) >= date('" + DateFormat.format("yyyy-MM-dd", c.getTime())  + "')), 0)", null));
		
		// collections
		double localActualC = Double.parseDouble(DatabaseUtils.stringForQuery(db, "select ifnull((Select sum(Amount) as TotalValue from Payment join UnitOfWork on Payment.ObjectId = UnitOfWork.ObjectId where UnitOfWork.ObjectState in ('None', 'Posted')), 0)", null));
		
		String salesTarget = String.format("Vanzari - Target: %s Realizat: %s (%s%%)", Utils.TWODDISPLAYFORMAT.format(targetS), Utils.TWODDISPLAYFORMAT.format(localActualS+actualS), targetS > 0 ? Utils.ONEDFORMAT.format(100*(localActualS+actualS)/targetS) : "0");
		String paymentTarget = String.format("Incasari - Target: %s Realizat: %s (%s%%)", Utils.TWODDISPLAYFORMAT.format(targetC), Utils.TWODDISPLAYFORMAT.format(localActualC+actualC), targetC > 0 ? Utils.ONEDFORMAT.format(100*(localActualC+actualC)/targetC) : "0");
		
		// Tablets put both lines in the activity title; phones use the two text views of the
		// custom action bar layout set in onCreate.
		if (getResources().getBoolean(R.bool.isTablet)) {
			getActivity().setTitle(new StringBuilder(salesTarget).append("                ").append(paymentTarget).toString());
		} else {
			TextView text_target_info1 = (TextView)((TActivity)getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.text_target_info1);
			text_target_info1.setText(salesTarget);
			
			TextView text_target_info2 = (TextView)((TActivity)getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.text_target_info2);
			text_target_info2.setText(paymentTarget);
		}
		
	}
	
	@Override
	public void onDestroy() {
		this.clearReferences();
		
		super.onDestroy();
	}	
	
	/**
	 * Clears the app-wide current activity only if it equals this object, so an entry set by
	 * another screen is left alone.
	 */
	private void clearReferences(){
		Activity currActivity = SFA.get().getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			SFA.get().setCurrentActivity(null);
	}

	/**
	 * Sets both saved indexes to -1 so that refreshRoutesList takes the doFocus branch instead of
	 * re-scrolling to a stale child.
	 */
	private void resetCurrent() {
		this.mCurrentSelectedDay = -1;
		this.mCurrentSelectedRoute = -1;
	}
}
