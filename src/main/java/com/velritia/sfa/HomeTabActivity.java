/*
 * Main screen that gathers the app's sections and shows them one of two ways, depending on the
 * isTablet resource. On tablets each section becomes a tab of a FragmentTabHost. On phones each
 * one is stored as a TabItem and listed in a navigation drawer, and selectItem swaps the chosen
 * fragment into the content area. Some sections appear only when boolean Params flags are on.
 * Pressing back asks for confirmation, then closes the database, stops the sync thread and
 * finishes.
 */
package com.velritia.sfa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velritia.sfa.adapters.TabItemAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.TabItem;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.reports.ReportTableau;
import com.velritia.sfa.reports.ReportsTabActivity;
import com.velritia.sfa.sync.SyncActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeTabActivity extends TActivity implements TFragment.BackHandlerInterface {
	private FragmentTabHost tabHost;
	
	/**
	 * These indexes assume the order of the setupTab calls; optional tabs inserted before reports
	 * shift it, so TAB_REPORTS is 3 only when both optional flags before it are off.
	 */
	public static final int TAB_DAILY_ROUTE = 0;
	public static final int TAB_CUSTOMERS = 1;
	public static final int TAB_ORDERS = 2;
	public static final int TAB_REPORTS = 3;
	/**
	 * Intent extra read in onResume to pick the starting tab; it has an effect on tablets only.
	 */
	public static final String TAB_INDEX_KEY = "tab_index";
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * Filled by setupTab on phones only; the drawer adapter and selectItem both index it by
	 * position.
	 */
	private List<TabItem> tabItems = new ArrayList<TabItem>();
	
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		
		public void onTabChanged(String arg0) {
		}
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on and the soft keyboard starts hidden for the whole screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.main_with_sidemenu);
		Resources res = getResources();
		
		if(getResources().getBoolean(R.bool.isTablet)) {
			// tabHost is only set up on tablets; on phones it stays null and setupTab never
			// touches it.
			tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
			
			tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
			tabHost.setOnTabChangedListener(tabChangeListener);
		}

		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					public void onBackStackChanged() {
						// Once the back stack reports no entries, the activity finishes.
						if (getFragmentManager().getBackStackEntryCount() == 0) {
							finish();
						}
					}
				});
		
		String tab_name = res.getString(R.string.t_rute);
		Bundle bundle = null;
		setupTab(tabHost, tab_name, R.drawable.map, DailyRoutesActivity.class, bundle);
		
		bundle = null;
		tab_name = res.getString(R.string.t_clienti);
		setupTab(tabHost, tab_name, R.drawable.clients, ClientsListActivity.class, bundle);
		
		tab_name = res.getString(R.string.t_comenzi);
		setupTab(tabHost, tab_name, R.drawable.order, OrdersListFragment.class, bundle);
		// This optional tab sits between orders and reports, so turning it on moves every later
		// section one position down.
		if(Params.getBooleanParam("SFA_Tab_ShowAgentExpenseSlip", false)) {
			
			//AgentExpenseSlipListActivity
			bundle = new Bundle();
			setupTab(tabHost, "Borderou cheltuieli agenti", R.drawable.ic_menu_report, AgentExpenseSlipListActivity.class, bundle);
		}
		
		if(Params.getBooleanParam("SFA_Tab_ShowReportTableau", false)) {
			
			bundle = new Bundle();
			bundle.putBoolean("FillWindow", true);
			setupTab(tabHost, "Raport activitate", R.drawable.ic_menu_report, ReportTableau.class, bundle);
		}
		
		Intent mIntent = getIntent();

		tab_name = res.getString(R.string.t_rapoarte);
		bundle = new Bundle();
		// This bundle carries the client name and location from the intent, and the same object is
		// then passed to the close-day, options and sync sections too.
		bundle.putString("@client_name", mIntent.getStringExtra("@client_name"));
		bundle.putString("@client_location", mIntent.getStringExtra("@client_location"));
		setupTab(tabHost, tab_name, R.drawable.report2, ReportsTabActivity.class, bundle);
		
		if(Params.getBooleanParam("SFA_Tab_ShowCloseDay", false)) {
			tab_name = res.getString(R.string.t_payment_bordereau);
			
			setupTab(tabHost, tab_name, R.drawable.cash_register, PaymentsBordereauListActivity.class, bundle);
		}
		
		tab_name = res.getString(R.string.t_optiuni);
		setupTab(tabHost, tab_name, R.drawable.collection, OptionsActivity.class, bundle);
		
		tab_name = res.getString(R.string.t_sincronizare);
		setupTab(tabHost, tab_name, R.drawable.sync, SyncActivity.class, bundle);

		// The drawer is built after every setupTab call, so its adapter sees the full list.
		if(!getResources().getBoolean(R.bool.isTablet)) {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			
			TabItemAdapter adapter = new TabItemAdapter(this, tabItems);
	        mDrawerList.setAdapter(adapter);
	        
	        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	        
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setHomeButtonEnabled(true);
	        
	 
	        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
	 
	            public void onDrawerClosed(View view) {
	                invalidateOptionsMenu();
	            }
	 
	            public void onDrawerOpened(View drawerView) {
	                invalidateOptionsMenu();
	            }
	        };
	        
	        mDrawerLayout.setDrawerListener(mDrawerToggle);
	        mDrawerToggle.syncState();
	        
	        // Only on first creation; after a recreate, the fragment manager restores the fragment
	        // that was shown.
	        if (savedInstanceState == null)
	        	selectItem(TAB_DAILY_ROUTE);
		}
		
		DatabaseManager.visitStartedReadFromPrefs();
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		
		// -1 means no tab was requested; on phones tabHost is null, so the extra is ignored.
		int tabIdx = getIntent().getIntExtra(TAB_INDEX_KEY, -1);
		
		if(tabIdx!=-1 && tabHost != null) {
			tabHost.setCurrentTab(tabIdx);
		}
	}
	 
	/* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if(!getResources().getBoolean(R.bool.isTablet)) {
		    boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
    	}
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean mB = false;
    	
    	if(!getResources().getBoolean(R.bool.isTablet)) {
            // On phones, the drawer toggle consumes the home button first; anything it does not
            // handle goes to the superclass.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                mB = true;
            }
        }
        int mI = item.getItemId();
        if(!mB)
        	mB = super.onOptionsItemSelected(item);
        
        return mB;
    }

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(!getResources().getBoolean(R.bool.isTablet)) {
        	// Brings the drawer indicator in line with the drawer state restored from the saved
        	// instance.
        	mDrawerToggle.syncState();
        }
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        if(!getResources().getBoolean(R.bool.isTablet)) {
        	// The drawer toggle must see configuration changes to keep its indicator right on
        	// phones.
        	mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
    
    /* Swaps fragments in the main content view */
    private void selectItem(int position) {
        // Hide the custom action bar view and create the fragment of the selected tab
    	
    	getSupportActionBar().setDisplayOptions(
    			getSupportActionBar().getDisplayOptions()
    			& ~ActionBar.DISPLAY_SHOW_CUSTOM);
    	
    	// Phone-only path: it clears the custom action bar view, creates the section's fragment
    	// from its class, and replaces the content without adding to the back stack; mDrawerList
    	// and mDrawerLayout are null on tablets.
    	TabItem tabItem = tabItems.get(position);
    	Class<? extends Fragment> cls = tabItem.cls;
    	Fragment fragment = Utils.newInstance(cls);

        // Insert the fragment by replacing any existing fragment
    	
    	if(tabItem.args!=null)
    		fragment.setArguments(tabItem.args);
    	
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.realtabcontent, fragment)
                .commit();

        // Highlight the selected item and close the drawer
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }
    
    /* The click listner for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }
	
	/**
	 * On tablets, adds a tab with a custom indicator view; on phones, records a TabItem, where
	 * asSubclass throws ClassCastException if cls does not extend Fragment.
	 */
	private void setupTab(final FragmentTabHost tabHost, final String tag, int imgResId, Class<?> cls, Bundle bundle) {
		if(getResources().getBoolean(R.bool.isTablet)) {
			View tabview = createTabView(this, tag, imgResId);
			TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview);
			tabHost.addTab(setContent, cls, bundle);
		} else {
			tabItems.add(new TabItem(tag, imgResId, cls.asSubclass(Fragment.class), bundle));
		}
	}

	private static View createTabView(final Context context, final String text, int imgId) {
		// Inflated with no parent; the tab host attaches the view when the tab is added.
		View view = LayoutInflater.from(context).inflate(R.layout.tab_element,
				null);
		
		TextView tv = (TextView) view.findViewById(R.id.tab_title);
		tv.setText(text);
		
		ImageView ic = (ImageView) view.findViewById(R.id.tab_icon);
		ic.setImageResource(imgId);
		return view;
	}

	public void onBackPressed() {
	    AlertDialog.Builder promptUpdate = new AlertDialog.Builder(HomeTabActivity.this);
	    // The dialog cannot be dismissed by back or by tapping outside it; Yes closes the
	    // database, stops the sync thread and finishes, in that order.
	    promptUpdate.setMessage(getString(R.string.exit_confirmation_popup)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.dismiss();

	            SFA.get().closeDB();
	            LoginActivity.stopSyncThread();

	            HomeTabActivity.this.finish();
	        }
	    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });

	    AlertDialog alert = promptUpdate.create();
	    alert.show();
	}
	
	public void setSelectedFragment(TFragment backHandledFragment) {
    }
}
