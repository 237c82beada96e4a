/*
 * Hosts the editing screen for a payment document whose state lives in the presenter's model. On
 * creation in add mode, it copies customer, location, partner and registration extras from the
 * launching intent into the document, and shows any passed message in a dialog. On layouts that
 * contain a drawer layout it builds a navigation drawer with two fragment entries and swaps them
 * into the content container through selectItem. Two-pane layouts skip all drawer work, so every
 * drawer call is guarded by mTwoPane. On resume it reposts any event parked in the event bus and,
 * for new payments, may offer to upload pending payments first.
 */
package com.velritia.sfa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.velritia.sfa.adapters.TabItemAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.TabItem;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.EventBus;
import com.velritia.sfa.model.TSyncModelActivity;
import com.velritia.sfa.model.events.Event;
import com.velritia.sfa.models.payment.PaymentAllocationsFragment;
import com.velritia.sfa.models.payment.PaymentHeaderFragment;
import com.velritia.sfa.models.payment.PaymentPresenter;
import com.velritia.sfa.models.payment.PrintPaymentEvent;
import com.velritia.sfa.sync.ServerPostFrontOfficeElements;
import com.velritia.sfa.sync.ServerRequestDialog;
import com.velritia.sfa.sync.SoapRequestListener;
import com.velritia.sfa.sync.datasets.EmptyObjectException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.acra.ACRA;

public class PaymentActivity extends TSyncModelActivity<PaymentPresenter> {
	/**
	 * Preference key under which chkShowOnlyMineListner persists the show-only-mine checkbox
	 * state.
	 */
	public static final String USETT_PAYMENT_INVOICE_SHOW_ONLY_MINE = "USETT_PAYMENT_INVOICE_SHOW_ONLY_MINE";

	Intent intent;
	/**
	 * Starts true and is cleared in onCreate when a drawer layout is found; the drawer fields are
	 * only set up when it is false, so drawer code must stay behind this flag.
	 */
	boolean mTwoPane = true;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private String mMessage;

	private List<TabItem> tabItems = new ArrayList<TabItem>();

	public static Set<BluetoothDevice> allBTDevices;
	public static List<BluetoothDevice> zebraDevices;

	/**
	 * Sets the document's own-allocation filter before calling refreshList, so the refreshed list
	 * already sees the new filter, then saves the choice under
	 * USETT_PAYMENT_INVOICE_SHOW_ONLY_MINE.
	 */
	CompoundButton.OnCheckedChangeListener chkShowOnlyMineListner = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			presenter.getModel().getDocument().setAllocationFilterByOwn(b);
			presenter.refreshList();
			Utils.saveBooleanPreference(PaymentActivity.this, USETT_PAYMENT_INVOICE_SHOW_ONLY_MINE, b);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set; on API levels below 17 it switches automatic date, time
		// and time zone on, and does nothing on newer devices.
		resetTime(this);
		setContentView(R.layout.add_payment_with_sidemenu);

		intent = getIntent();
		// Intent extras are only copied into a document being added; a document opened for viewing
		// or editing keeps its stored customer and partner data.
		if (intent != null && presenter.getModel().isAddMode()) {
			presenter.getModel().getDocument().setCustomerName(intent.getStringExtra("customer_name"));
			presenter.getModel().getDocument().setLocationName(intent.getStringExtra("customer_location_name"));
			// The name extras above are written unconditionally, while ids and codes are set only
			// when present, so a missing extra leaves the document's current value instead of
			// overwriting it.
			if (intent.hasExtra("customer_id"))
				presenter.getModel().getDocument().setCustomerId(intent.getStringExtra("customer_id"));
			if (intent.hasExtra("customer_location_id"))
				presenter.getModel().getDocument().setLocationId(intent.getStringExtra("customer_location_id"));
			if (intent.hasExtra("partner_id"))
				presenter.getModel().getDocument().setBOPartnerId(intent.getIntExtra("partner_id", 0));
			if (intent.hasExtra("partner_address_id"))
				presenter.getModel().getDocument().setBOPartnerAddressId(intent.getIntExtra("partner_address_id", 0));
			if (intent.hasExtra("comercialRegistration"))
				presenter.getModel().getDocument().setComercialRegistration(intent.getStringExtra("comercialRegistration"));
			if (intent.hasExtra("fiscalCode"))
				presenter.getModel().getDocument().setFiscalCode(intent.getStringExtra("fiscalCode"));

			// mMessage stays null unless the extra exists; only a non-empty message opens the
			// rejection dialog, which has a single OK button and no action.
			if (intent.hasExtra("message"))
				mMessage = intent.getStringExtra("message");
			if (mMessage != null && mMessage.length() > 0) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.payment_rejected_title)
						.setMessage(mMessage)
						.setPositiveButton(R.string.ok, null)
						.create()
						.show();
			}
		}

		if (!presenter.getModel().isAddMode())
			initHeader();
		else
			initHeader();

		// A document without an object id has not been stored yet, so its allocations are reset
		// from the document amount; stored documents keep their allocations.
		if (TextUtils.isEmpty(presenter.getModel().getDocument().getObjectId()))
			presenter.resetAllocationValues(presenter.getModel().getDocument().getAmount());

		// INIT menu

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Only some layout variants contain the drawer layout; finding it switches the screen to
		// single-pane drawer mode.
		if (mDrawerLayout != null) {
			mTwoPane = false;
		}

		if(!mTwoPane) {
			mDrawerList = (ListView) findViewById(R.id.left_drawer);

			// Tab order matters: index 0 is the header fragment, which is selected by default
			// below, and index 1 is the allocations fragment.
			tabItems.add(new TabItem("General", R.drawable.ic_menu_report, PaymentHeaderFragment.class.asSubclass(Fragment.class), null));
			tabItems.add(new TabItem("Alocari", R.drawable.ic_menu_report, PaymentAllocationsFragment.class.asSubclass(Fragment.class), null));

			// set up the drawer's list view with items and click listener
			mDrawerList.setAdapter(new TabItemAdapter(this, tabItems));

			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

			// enable ActionBar app icon to behave as action to toggle nav drawer
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			mDrawerToggle = new ActionBarDrawerToggle(
					this,                  /* host Activity */
					mDrawerLayout,         /* DrawerLayout object */
					R.string.drawer_open,  /* "open drawer" description for accessibility */
					R.string.drawer_close  /* "close drawer" description for accessibility */
			) {
				public void onDrawerClosed(View view) {
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}

				public void onDrawerOpened(View drawerView) {
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			mDrawerToggle.syncState();

			// On recreation the fragment manager restores the previous fragment, so the first tab
			// is only forced on a fresh start.
			if (savedInstanceState == null) {
				selectItem(0);
			}
		}
	}

	@SuppressLint("NewApi")
	public static void resetTime(final Context context)
	{
		// Below API 17 these keys live in Settings.System; from API 17 on they belong to
		// Settings.Global, so the write is limited to older devices.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// turn on automatic date/time and time zone
			Settings.System.putInt(context.getContentResolver(), Settings.System.AUTO_TIME, 1);
			Settings.System.putInt(context.getContentResolver(), Settings.System.AUTO_TIME_ZONE, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume. Marking the parked print event here lets onResume
		// repost it with the response flag already set when request 99 succeeded.
		if (resultCode == RESULT_OK && requestCode == 99) {
			PrintPaymentEvent printPaymentEvent = (PrintPaymentEvent) EventBus.getPausedEvent();
			printPaymentEvent.bluetoothOpenResponseReceived = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The slot is cleared before posting, so a handler that parks an event again during the
		// post does not have it wiped afterwards.
		Event pausedEvent = EventBus.getPausedEvent();
		if (pausedEvent != null) {
			EventBus.setPausedEvent(null);
			EventBus.get().post(pausedEvent);
		}
		// requesting the focus for the whole activity, in order to close any editValue inputs opened or otherwise specified
		final View contextLayout = findViewById(R.id.context_layout);
		if (contextLayout != null) {
			contextLayout.requestFocus();
		}
		// The sync prompt appears only for a new payment, when the fast parameter enables it and
		// the database reports payments still waiting to be posted.
		if (presenter.getModel().isAddMode() && FastParams.getASK_TO_SYNC_PREVIOUS_PAYMENTS() && DatabaseManager.checkIfExistsPaymentsToPost())
			askForSync();
	}

	/**
	 * Yes uploads stored payments through a server request dialog; No dismisses the prompt and
	 * finishes the activity, so declining also leaves the payment screen.
	 */
	private void askForSync() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Doriti sincronizarea incasarilor?");
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						ServerPostFrontOfficeElements serverUpdater = null;
						// If construction throws, serverUpdater stays null and nothing is sent; an
						// IOException is printed and reported silently through ACRA instead of
						// crashing.
						try {
							serverUpdater = new ServerPostFrontOfficeElements(PaymentActivity.this,
									SFA.get().getApiAdress(),
									SFA.get().getStoredDeviceId(),
									2, null
							);
						} catch (IOException e) {
							e.printStackTrace();
							ACRA.getErrorReporter().handleSilentException(e);
						} catch (EmptyObjectException e) {
						}

						if (serverUpdater != null) {
							ServerRequestDialog.show(PaymentActivity.this,
									"Export date",
									"Export incasari",
									serverUpdater,
									new SoapRequestListener() {
										@Override
										public void onRequestCompleted(Object serverResult) {

										}

										@Override
										public void onRequestError(Exception e) {
											// Only a failed request gives feedback, as a long
											// toast; a completed request leaves the screen
											// unchanged.
											Toast.makeText(PaymentActivity.this, PaymentActivity.this.getString(R.string.sync_post_fo_elements_text_error_internal), Toast.LENGTH_LONG).show();
										}

										@Override
										public void onPreExecute() {

										}
									}
							);
						}
					}
				});
		builder.setNegativeButton(SFA.get().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						PaymentActivity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// mDrawerToggle is only created in drawer mode, so it is null in two-pane layouts and must
		// not be touched there.
		if(!mTwoPane) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(!mTwoPane) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(!mTwoPane) {
			// In drawer mode the toggle consumes home-button taps to open or close the drawer
			// before any other handling.
			if (mDrawerToggle.onOptionsItemSelected(item))
				return true;
		}

		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	private void initHeader() {
		if (!presenter.getModel().getDocument().isNew()) {

		}

	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position) {
		// ANDing with the complement of DISPLAY_SHOW_CUSTOM clears only the custom-view flag and
		// keeps every other action bar display option as it was.
		getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() & (~ActionBar.DISPLAY_SHOW_CUSTOM));
		// update the main content by replacing fragments
		TabItem item = tabItems.get(position);
		Class<? extends Fragment> cls = item.cls;

		// Each selection builds a new fragment from the tab's class and replaces whatever is in
		// the content container; arguments are attached only when the tab item defines them.
		Fragment fragment = Utils.newInstance(cls);
		if (item.args != null)
			fragment.setArguments(item.args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.realtabcontent, fragment).commit();

		// update selected item, then close the drawer
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked row position maps directly onto the tabItems index, because the adapter
			// was built from that same list.
			selectItem(position);
		}
	}


}
