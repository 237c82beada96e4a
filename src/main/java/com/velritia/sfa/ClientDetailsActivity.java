/*
 * Shows one route point's customer in a three-tab screen (general and financial data, address and
 * documents, device messages) and runs the salesman's visit at that location. onCreate reads the
 * route point from the intent, loads the customer's details, builds the tabs and wires the visit
 * button and the action menu; onResume refills the credit figures each time the screen returns to
 * the front. The visit button and the menu route through startVisit, reStartVisit and endVisit,
 * which write visit dates and the current GPS position through DatabaseManager and keep one
 * started visit at a time through visitStartedSet. Audit rules in restrictOrderTaking and
 * endVisitWithoutRestrictions can open AuditActivity and finish this screen instead. When enabled,
 * GPS fixes update curLatitude and curLongitude, which feed the visit records and a map route that
 * a worker thread fetches and mHandler draws.
 */
package com.velritia.sfa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.audit.AuditActivity;
import com.velritia.sfa.db.CustomerDetails;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.LocationModel;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Query;
import com.velritia.sfa.db.RoutePoint;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.map.ClientsOverlay;
import com.velritia.sfa.map.MapLayout;
import com.velritia.sfa.map.MapOverlay;
import com.velritia.sfa.map.routes.Road;
import com.velritia.sfa.map.routes.RoadProvider;
import com.velritia.sfa.sync.ConnectivityActions;
import com.velritia.sfa.sync.ServerPostFrontOfficeElements;
import com.velritia.sfa.sync.ServerRequestDialog;
import com.velritia.sfa.sync.ServerTestConnection;
import com.velritia.sfa.sync.SoapRequestListener;
import com.velritia.sfa.sync.datasets.EmptyObjectException;
import com.velritia.sfa.tasks.HttpAsyncConnection;
import com.velritia.sfa.tasks.Stopwatch;
import com.velritia.sfa.webapiclient.ApiServiceClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one route point, registered as its own LocationListener when GPS is enabled. The
 * TabHost handling below (onContentChanged, ensureTabHost, getTabHost, the default tab setters and
 * the instance-state methods) reproduces the tab activity pattern on top of TActivity, so the tab
 * layout is inflated the first time getTabHost is called.
 */
public class ClientDetailsActivity extends TActivity implements LocationListener {

    /**
     * Request code for the document screen opened by createANewCommand; onActivityResult checks it
     * to show the restriction message for result code 500.
     */
    static final int CREATE_ORDER = 1;

    /**
     * Request code that onActivityResult answers by retrying the document export through
     * ConnectivityActions.executeRetryTask; it equals the literal 2 passed to
     * doConnectivityActions in trySyncDocuments.
     */
    static final int ENABLE_DATA_CONNECTION_AND_SYNC_DOCUMENTS = 2;

    /**
     * Static, so it is shared by every instance: each onCreate overwrites it with its route
     * point's date, and createANewCommand forwards it as the "route_date" extra.
     */
    private static String routeDate = "";

    /**
     * Static value forwarded as the "blocked_status" extra to the document and list screens; no
     * code in this class assigns it after initialisation.
     */
    private static String blockedStatus = "Nu";

    /**
     * Tab positions passed to createTabView to pick the left, middle or right background selector;
     * onCreate uses them in that order for the general, location and messages tabs.
     */
    private static final int TYPE_LEFT = 0;
    private static final int TYPE_MIDDLE = 1;
    private static final int TYPE_RIGHT = 2;

    /**
     * Assigned in onContentChanged once the tab layout is set as content; ensureTabHost treats
     * null as "layout not inflated yet".
     */
    private TabHost mTabHost;

    /**
     * Route point received in the intent; its completion state selects the visit button text and
     * the menu behaviour, and the visit methods write its start date, end date, location and
     * no-order reason before saving it.
     */
    private RoutePoint mVisitRoute;

    /**
     * Value views of the financial rows, captured in initCustomerGeneralView and filled by
     * onResume with two-decimal totals.
     */
    private TextView textCreditTotal;
    private TextView textOverdueDebit;

    private TextView textCreditLimit;

    /**
     * Root views of the general and location tabs, inflated in onCreate and handed unchanged to
     * the tab content factories in setupTab.
     */
    private LinearLayout mCustomerGeneralView;
    private LinearLayout mCustomerLocationView;

    /**
     * Root of the layout inflated by initMessagesView; it is the content of the third tab.
     */
    private LinearLayout mCustomerCreditView;

    /**
     * Views of the blocked-status row; onResume fills them when the customer has a control type
     * and hides them otherwise.
     */
    private TextView blockedDetails;
    private TextView mBlockedLabel;
    private RelativeLayout mBlockedLayout;

    private TextView textDueDays;
    private LayoutInflater inflater;
    private LayoutInflater inf;
    /**
     * Button that opens CreditControlActivity for this customer; onResume wires it or hides it
     * depending on the control type.
     */
    private Button blockDetails;

    /**
     * Loaded once in onCreate by location id; every tab, intent extra and credit figure in this
     * class reads from it.
     */
    private CustomerDetails mCustomerDetails;
    /**
     * Id of the route point, sent to the document screen as "route_row_id".
     */
    private int routeId;
    private String locationId;

    /**
     * Customer's default payment type, read in initCustomerGeneralView and sent as "payment_type"
     * for every document type except fiscal notes.
     */
    private int mDefaultPaymentTypeId;

    /**
     * Written by the route worker thread in setMapVisibility and read by mHandler on the main
     * thread after message 0 arrives, so the write happens before the message is sent.
     */
    private Road mRoad;

    /**
     * Map container from the tab host layout; setMapVisibility hides it or registers the map-ready
     * callback.
     */
    private MapLayout mapLayout;

    /**
     * Current position of the device. Integer.MAX_VALUE, widened to 2147483647.0, marks "no fix
     * yet"; setMapVisibility tests for it before routing, while the visit methods store whatever
     * value is present, sentinel included.
     */
    private double curLatitude = Integer.MAX_VALUE;
    private double curLongitude = Integer.MAX_VALUE;

    /**
     * Copied from the "SFA_GpsProvider" parameter in onCreate; when true, GPS updates are
     * requested and lm is set.
     */
    private boolean mUseGPSforLocation = true;

    /**
     * Tag used by onRestoreInstanceState when no tab is selected; set by setDefaultTab(String),
     * which also resets mDefaultTabIndex so only one of the two defaults is in effect.
     */
    private String mDefaultTab = null;

    /**
     * Index fallback for the default tab, used only when mDefaultTab is null; -1 means no default.
     */
    private int mDefaultTabIndex = -1;

    /**
     * Displayed due-days text, passed as "default_due_days" to the document and order list
     * screens; initCustomerGeneralView replaces the initial "0".
     */
    private String mDefaultDueDays = "0";

    /**
     * Server address read at the end of onCreate; the stock request in createANewCommand appends
     * "/LoadStock" to it.
     */
    private String mUrl;

    /**
     * Device id read from the default shared preferences and sent as "deviceId" in the stock
     * request.
     */
    private String mDeviceId;

    /**
     * Set only when GPS is enabled, which is why onDestroy checks it for null before removing
     * updates.
     */
    LocationManager lm;

    /**
     * Credit record shown when limits are not per division; until onResume runs it is this
     * default-constructed instance, which is also what initCustomerGeneralView passes to
     * getComputedDueDays.
     */
    PartnerCreditControl credit = new PartnerCreditControl();

    /**
     * Replaced in onResume by the partner-address or partner list from mCustomerDetails; when
     * neither blocking flag is set it keeps its previous contents, initially empty.
     */
    ArrayList<PartnerCreditControl> creditList = new ArrayList<PartnerCreditControl>();


    /**
     * Customer address coordinates read in onCreate; they are the route destination and the
     * position of the client pin on the map.
     */
    double lat=0d;
    double lng=0d;

    /**
     * Set by initMessagesView when there are no device messages, so onCreate opens the general tab
     * instead of the messages tab.
     */
    boolean noMessage=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GPS tracking is off unless the parameter is set; with it off, curLatitude and
        // curLongitude stay at the sentinel unless the map supplies a position.
        mUseGPSforLocation = Params.getBooleanParam("SFA_GpsProvider", false);
        if (mUseGPSforLocation) {
            /*define the location manager*/
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A minimum time and distance of 0 deliver every GPS fix to onLocationChanged;
            // registering before reading the last known location lets later fixes replace that
            // first value.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

            // getBestProvider with enabledOnly true returns null when no matching provider is
            // enabled; loc then stays null and the sentinel position is kept.
            Criteria crit = new Criteria();
            crit.setAccuracy(Criteria.ACCURACY_FINE);
            String provider = lm.getBestProvider(crit, true);

            Location loc = null;

			/*
             * set current position
			 */
            try {
                // The last known location can be stale, but it gives startVisit a position before
                // the first live fix arrives.
                if (provider != null)
                    loc = lm.getLastKnownLocation(provider);
                if (loc != null) {
                    curLatitude = loc.getLatitude();
                    curLongitude = loc.getLongitude();
                } else {
                    // Resetting to the sentinel keeps "no position" recognisable by
                    // setMapVisibility's checks.
                    curLatitude = Integer.MAX_VALUE;
                    curLongitude = Integer.MAX_VALUE;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        // getTabHost calls ensureTabHost, whose setContentView triggers onContentChanged; that
        // assigns mTabHost and calls setup(), so the tab host is ready for the addTab calls below.
        mTabHost = getTabHost();

        // The "route_point" extra is required: the next lines dereference it before any null
        // check.
        mVisitRoute = getIntent().getParcelableExtra("route_point");
        locationId = mVisitRoute.getLocationId();
        routeId = mVisitRoute.getId();
        routeDate = mVisitRoute.getRouteDate();

        // Probes the route point; if getCompletion throws, mVisitRoute is replaced by new
        // RoutePoint(-1), while locationId, routeId and routeDate keep the values already read
        // from the original.
        try {
            mVisitRoute.getCompletion();
        } catch (NullPointerException e) {
            e.printStackTrace();
            mVisitRoute = new RoutePoint(-1);
        }

        // Every later view and intent depends on this lookup by location id.
        mCustomerDetails = DatabaseManager
                .getCustomerDetails(locationId);


        /*Set the tabs*/
		/*Set the general tab*/
        inflater = LayoutInflater.from(this);
        inf = inflater;
        // Tabs are added in order 0 general, 1 location, 2 messages; the setCurrentTab indices
        // below and the TYPE_ background choice rely on this order.
        initCustomerGeneralView(inflater);
        setupTab(mCustomerGeneralView, getString(R.string.general_details), TYPE_LEFT);

		/*Set the location tab*/
        initCustomerLocationView(inflater);
        // The location tab reuses the same inflater; its views are filled from mCustomerDetails'
        // address.
        setupTab(mCustomerLocationView, getString(R.string.location_details),
                TYPE_MIDDLE);

		/*Set the messages tab*/
        initMessagesView(inflater);
        // initMessagesView must run before the tab selection below, because it sets noMessage.
        setupTab(mCustomerCreditView, getString(R.string.messages_details),
                TYPE_RIGHT);

        // Opens the messages tab when there are messages, otherwise the general tab.
        if (noMessage){
            mTabHost.setCurrentTab(0);
        } else {
            mTabHost.setCurrentTab(2);
        }

        // Looked up from the tab host layout set by ensureTabHost; setMapVisibility uses it at the
        // end of onCreate.
        mapLayout = (MapLayout) findViewById(R.id.mapLayout);

        CustomerDetails.CustomerAddress ca= mCustomerDetails.getCustomerAddress();

        // These coordinates become the route destination and the client pin in setMapVisibility.
        lat = ca.getLatitude();
        lng = ca.getLongitude();

        Button buttonVisit = (Button) findViewById(R.id.btnVisit);
        Button actionMenuButton = (Button) findViewById(R.id.btnActionMenu);

        buttonVisit.setOnClickListener(onVisitClick);
        // The menu is rebuilt on every click, so its visibility flags and the visit state in its
        // handlers are read at click time; it is placed at the button's screen coordinates with
        // top-left gravity.
        actionMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionMenuDialog menu = createActionMenu();

                int[] pos = new int[2];
                v.getLocationOnScreen(pos);
                menu.updatePosition(pos[0], pos[1], Gravity.LEFT | Gravity.TOP);
                menu.show();
            }
        });

        // Changing the Button Text according to the visit status
        int completionState = 0;
        // If getCompletion throws, completionState keeps its initial 0 and the switch below runs
        // with that value.
        try{
            completionState = mVisitRoute.getCompletion();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Completed visits offer "start again", a started visit offers "end visit"; any other
        // state keeps the text from the layout.
        switch (completionState) {

            case RoutePoint.COMPLETED_SAME_DATE_OR_BEFORE:
            case RoutePoint.COMPLETED_DELAYED:
                buttonVisit.setText(getString(R.string.start_again_visit_action));
                break;
            case RoutePoint.STARTED:
                buttonVisit.setText(getString(R.string.end_visit_action));
                break;
            default:
                break;
        }

        // Runs after the GPS position and the customer coordinates are known, because the
        // map-ready callback reads both.
        setMapVisibility();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // mUrl and mDeviceId are needed only by the stock request in createANewCommand.
        mUrl = SFA.get().getServerAdress();
        mDeviceId = prefs.getString("com.velritia.sfa.DEVICE_ID", "");

    }

    @Override
    protected void onDestroy() {
        if (lm != null)
            lm.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(mCustomerDetails.getCustomerName());

        double totalDebit=0;
        double overdueDebit=0;
        double creditLimit=0;

        // A null or empty control type means no credit control: the blocked row, its button and
        // the payment-type divider are hidden.
        String controlType = mCustomerDetails.getControlType();

        if (!TextUtils.isEmpty(controlType)) {
            mBlockedLabel.setText(getString(R.string.blocked));

            try {
                // Fills the credit lists on mCustomerDetails; an interruption is swallowed and the
                // display continues with whatever the lists hold.
                DatabaseManager.getCreditInfo(mCustomerDetails);
            } catch (InterruptedException e) {
            }

            // The partner-address list takes precedence over the partner list; if neither flag is
            // set, creditList keeps its previous value.
            if (mCustomerDetails.getIsBlockedOnPartnerAddress()) {
                creditList = mCustomerDetails.getPartnerAddressCreditControlList();
            } else {
                if (mCustomerDetails.getIsBlockedOnPartner()) {
                    creditList = mCustomerDetails.getPartnerCreditControlList();
                }
            }

            // credit falls back to a fresh default instance when the list is empty, so the
            // non-division branch below still has an object to read.
            if (creditList.size()>0){
                credit = creditList.get(0);
            } else {
                credit = new PartnerCreditControl();
            }

            // false selects the screen format with division names, for example "A(Da), B(Nu)".
            blockedDetails.setText(checkIfClientIsBlocked(creditList, false));

            // The activity is stored as the view's tag so the click listener can get a Context
            // from the clicked view.
            blockDetails.setTag(this);

            blockDetails.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Context mContext = (Context) v.getTag();
                    Intent myIntent = new Intent(mContext,
                            CreditControlActivity.class);
                    myIntent.putExtra("@customer_name", mCustomerDetails.getCustomerName());
                    myIntent.putExtra("@customer_location_name", mCustomerDetails.getLocationName());
                    myIntent.putExtra("@customer_location_id", mCustomerDetails.getLocationId());
                    myIntent.putExtra("@customer_id", mCustomerDetails.getCustomerId());
                    mContext.startActivity(myIntent);
                }
            });

            // Blocked per division: the figures are summed over all entries, for example total
            // debits 100 and 50 give 150. Otherwise only the first entry (or the default) is
            // shown; the += on creditLimit starts from 0, so it acts as an assignment.
            if (mCustomerDetails.getIsBlockedOnDivision()) {
                for (int i = 0; i < creditList.size(); i++) {
                    totalDebit += creditList.get(i).getTotalDebit();
                    overdueDebit += creditList.get(i).getOverdueDebit();
                    creditLimit += creditList.get(i).getMaxCreditLimitAmount();
                }
            } else {
                totalDebit = credit.getTotalDebit();
                overdueDebit = credit.getOverdueDebit();
                creditLimit += credit.maxCreditLimitAmount;
            }

        } else {
            // No credit control: hides the blocked status and its button; the totals below are
            // then shown as formatted zeros.
            blockDetails.setVisibility(View.GONE);
            mBlockedLayout.setVisibility(View.GONE);
            mCustomerGeneralView.findViewById(R.id.paymentTypeDivider).setVisibility(View.GONE);
        }
        // Formats all three figures with the two-decimal display format, whether they came from
        // the credit lists or stayed 0.
        textCreditTotal.setText(Utils.TWODDISPLAYFORMAT.format(totalDebit));
        textOverdueDebit.setText(Utils.TWODDISPLAYFORMAT.format(overdueDebit));
        textCreditLimit.setText(Utils.TWODDISPLAYFORMAT.format(creditLimit));
    }

    /**
     * Shown when another route point already holds the started visit; its button finishes this
     * screen and opens a new ClientDetailsActivity for the route point returned by
     * visitStartedGet, so the user lands on the visit in progress.
     */
    private void showVisitAlreadyStartedPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.visit_already_started_warning));
        builder.setPositiveButton(getString(R.string.visit_already_started_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                Intent intent = new Intent(ClientDetailsActivity.this, ClientDetailsActivity.class);
                intent.putExtra("route_point", DatabaseManager.visitStartedGet());
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns true only when the visit really started, which callers use to chain
     * createANewCommand or startAudit; when another visit is marked as started it shows the popup
     * and returns false without changing anything.
     */
    private boolean startVisit() {

        boolean started = false;

        if (DatabaseManager.visitStartedGet() != null) {
            showVisitAlreadyStartedPopup();
        } else { // visit can be started
            LocationModel locationModel;

            // The start date is taken now; a NullPointerException from the route point is printed
            // and the remaining steps still run.
            Date startVisitDate = Calendar.getInstance().getTime();
            try{
                mVisitRoute.setVisitStartDate(startVisitDate);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The current position, which may still be the Integer.MAX_VALUE sentinel, is attached
            // to the route point before the visit record is created so the record can carry it.
            locationModel = new LocationModel();
            locationModel.setLatitude(curLatitude);
            locationModel.setLongitude(curLongitude);
            locationModel.setLocationId(mVisitRoute.getLocationId());

            mVisitRoute.setLocation(locationModel);

            // Creates the salesman visit and then saves the route point's dates; the button and
            // the visit fields are refreshed only after both writes.
            DatabaseManager.createNewSalesmanVisit(mVisitRoute, mCustomerDetails.getLocationId(), mCustomerDetails.getCustomerId());
            DatabaseManager.setRoutePointWithVisitDates(mVisitRoute);

            ((Button) findViewById(R.id.btnVisit)).setText(getString(R.string.end_visit_action));

            updateVisitInfo();

            // Marks this route point as the single started visit last, after the database writes,
            // so startVisit and reStartVisit refuse other starts from now on.
            DatabaseManager.visitStartedSet(mVisitRoute);

            started = true;
        }

        return started;
    }

    /**
     * Same steps as startVisit for a route point that was already completed; the end date is
     * cleared so the visit reads as open again and the end field shows empty.
     */
    private boolean reStartVisit() {

        boolean started = false;

        if (DatabaseManager.visitStartedGet() != null) {
            showVisitAlreadyStartedPopup();
        } else { // visit can be started
            LocationModel locationModel;

            Date startVisitDate = Calendar.getInstance().getTime();
            // Unlike startVisit, the start date is set without a guard, so a null route point
            // would throw here.
            mVisitRoute.setVisitStartDate(startVisitDate);
            mVisitRoute.setVisitEndDate(null);

            locationModel = new LocationModel();
            locationModel.setLatitude(curLatitude);
            locationModel.setLongitude(curLongitude);
            locationModel.setLocationId(mVisitRoute.getLocationId());

            mVisitRoute.setLocation(locationModel);

            DatabaseManager.createNewSalesmanVisit(mVisitRoute, mCustomerDetails.getLocationId(), mCustomerDetails.getCustomerId());
            DatabaseManager.setRoutePointWithVisitDates(mVisitRoute);

            ((Button) findViewById(R.id.btnVisit)).setText(getString(R.string.end_visit_action));

            updateVisitInfo();

            DatabaseManager.visitStartedSet(mVisitRoute);

            started = true;
        }
        return started;
    }

    /**
     * Stamps the end time, asks for a no-order reason when the visit produced nothing, saves the
     * end position and dates, releases the started-visit slot and may offer a document sync. The
     * reason dialog does not block: the rest of this method runs at once, and the dialog's
     * listener later saves the reason and repeats the same updates.
     */
    private void endVisit() {

        Date endVisitDate = Calendar.getInstance().getTime();
        mVisitRoute.setVisitEndDate(endVisitDate);

        // The check with its last argument false gates the reason prompt; the check with true at
        // the end of the method gates the sync offer.
        boolean visitHasStuffDone = DatabaseManager.checkIfVisitEndedWitoutAnyOrders(mCustomerDetails.getLocationId(),
                mVisitRoute.getVisitStartDate(), endVisitDate, false);

        // check if there is any command for this visit
        if (!visitHasStuffDone && !DatabaseManager.checkIfVisitEndedJustWithInvoice(mCustomerDetails.getLocationId(),
                mVisitRoute.getVisitStartDate(), endVisitDate)) {

            // ask for the reason no order was taken
            showNoOrderReasonDialog();
        }

        // The end position is taken from the latest fix, so it can differ from the position stored
        // at start.
        LocationModel locationModel = new LocationModel();
        locationModel.setLatitude(curLatitude);
        locationModel.setLongitude(curLongitude);
        locationModel.setLocationId(mVisitRoute.getLocationId());
        mVisitRoute.setLocation(locationModel);

        // Writes the salesman and end-visit location records before the route point's dates are
        // saved.
        updateSalesman(mVisitRoute);

        DatabaseManager.setRoutePointWithVisitDates(mVisitRoute);

        ((Button) findViewById(R.id.btnVisit)).setText(getString(R.string.start_again_visit_action));

        updateVisitInfo();

        // Clearing the started visit lets another route point start one.
        DatabaseManager.visitStartedSet(null);

        // Checked after the visit is closed, using the same start and end dates as the first
        // check.
        if (DatabaseManager.checkIfVisitEndedWitoutAnyOrders(mCustomerDetails.getLocationId(),
                mVisitRoute.getVisitStartDate(), endVisitDate, true)) {
            // propose the user to sync the document
            askForSync();
        }

    }

    /**
     * Builds the reason list with a placeholder at index 0. If the NoOrderOnVisitReason table has
     * no rows (list size 1), the visit is finalised at once and no dialog appears; otherwise the
     * dialog is not cancelable, so only picking a real reason closes it.
     */
    private void showNoOrderReasonDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.activity_client_details_activity_no_order_prompt);
        dialog.setTitle(getString(R.string.no_order_processed));
        dialog.setCancelable(false);

        final Spinner reasons = (Spinner) dialog.findViewById(R.id.reasonSpinner);

        // Distinct reasons read from the local database; the id column is aliased as _id but only
        // the Reason text is used.
        TCursor cursor = new TCursor("Select distinct NoOrderOnVisitReasonId as _id, Reason from NoOrderOnVisitReason");

        ArrayList<String> mReasons = new ArrayList<String>();
        // Index 0 is the prompt entry; the selection listener ignores position 0.
        mReasons.add("Selecteaza motivul");

        if (cursor.moveToFirst()) {
            do {
                mReasons.add(cursor.getString("Reason"));
            } while (cursor.moveToNext());
        }

        cursor.close();

        // More than one entry means at least one reason row exists besides the placeholder.
        if (mReasons.size() > 1) {
            // continue
        } else {
            // update and continue
            LocationModel locationModel = new LocationModel();
            locationModel.setLatitude(curLatitude);
            locationModel.setLongitude(curLongitude);
            locationModel.setLocationId(mVisitRoute.getLocationId());
            mVisitRoute.setLocation(locationModel);

            updateSalesman(mVisitRoute);

            DatabaseManager.setRoutePointWithVisitDates(mVisitRoute);

            ((Button) findViewById(R.id.btnVisit)).setText(getString(R.string.start_again_visit_action));

            updateVisitInfo();

            DatabaseManager.visitStartedSet(null);
            // Returns before the dialog is shown, since there is nothing to choose.
            return;
        }

        // Show the dialog as it contains at least one reason and wait for reason to be selected
        dialog.show();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mReasons);
        reasons.setAdapter(spinnerArrayAdapter);
        // The Spinner reports its initial selection 0 once it is laid out; the position check
        // skips that call, and the null check skips calls without a row view.
        reasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (view != null) {
                    if (position != 0) {
                        // The reason is stored on the route point before updateSalesman and
                        // setRoutePointWithVisitDates, so it is saved with the end of the visit.
                        mVisitRoute.setNoOrderAddedReason(reasons.getItemAtPosition(position).toString());

                        dialog.dismiss();

                        LocationModel locationModel = new LocationModel();
                        locationModel.setLatitude(curLatitude);
                        locationModel.setLongitude(curLongitude);
                        locationModel.setLocationId(mVisitRoute.getLocationId());
                        mVisitRoute.setLocation(locationModel);

                        updateSalesman(mVisitRoute);

                        DatabaseManager.setRoutePointWithVisitDates(mVisitRoute);

                        ((Button) findViewById(R.id.btnVisit)).setText(getString(R.string.start_again_visit_action));

                        updateVisitInfo();

                        DatabaseManager.visitStartedSet(null);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Offers to export this location's documents; only "yes" starts syncDocuments, "no" just
     * closes the dialog.
     */
    private void askForSync() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Doriti sincronizarea documentelor de pe aceasta adresa?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                syncDocuments();
            }
        });
        builder.setNegativeButton(SFA.get().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Set to true by the connectivity cancel action; trySyncDocuments does nothing while it is
     * true, and syncDocuments resets it before each new attempt.
     */
    private boolean retryCanceled = false;

    private void setRetryCanceled(boolean retryCanceled) {
        this.retryCanceled = retryCanceled;
    }

    /**
     * Runs the pre-request connectivity actions, clears the cancel flag and makes the first export
     * attempt.
     */
    private void syncDocuments() {

        ConnectivityActions.checkPreRequestActions(this);

        retryCanceled = false;

        trySyncDocuments();


    }

    /**
     * Builds the export request for this customer location; an IOException or EmptyObjectException
     * leaves c null, and then no request is sent and nothing is shown.
     */
    private void trySyncDocuments() {

        if (!retryCanceled) {

            ServerPostFrontOfficeElements c = null;
            try {
                c = new ServerPostFrontOfficeElements(this, SFA.get().getApiAdress(), SFA.get().getStoredDeviceId(), 1, mCustomerDetails.getLocationId());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (EmptyObjectException e) {

            }
            if (c != null) {
                // Results are handled only on error; a successful export needs no further action
                // here.
                ServerRequestDialog.show(this, "Export date", "Export comanda", c, new SoapRequestListener() {

                    @Override
                    public void onRequestCompleted(Object result) {

                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onRequestError(Exception ex) {
                        int connectivityActionResult = 0;

                        // For errors that need connectivity configuration, doConnectivityActions
                        // receives request code 2, a retry action and a cancel action that stops
                        // further retries and shows the error message.
                        if (ConnectivityActions.needConfigure(ex)) {
                            connectivityActionResult = ConnectivityActions.doConnectivityActions(
                                    ClientDetailsActivity.this,
                                    2,
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            trySyncDocuments();
                                        }
                                    }
                                    , new Runnable() {

                                        @Override
                                        public void run() {
                                            setRetryCanceled(true);
                                            Utils.showMessage(ClientDetailsActivity.this, getString(R.string.sync_post_fo_elements_text_error_simple_no_connectivity));
                                        }
                                    });
                        }

                        // A result of 1 restarts the whole sync, including the pre-request
                        // actions; 0, which is also the value when no configuration was needed,
                        // shows the no-connectivity message; other values leave handling to the
                        // connectivity actions.
                        if (connectivityActionResult == 1) {
                            syncDocuments();
                        }
                        if (connectivityActionResult == 0) {
                            Utils.showMessage(
                                    ClientDetailsActivity.this,
                                    getString(R.string.sync_post_fo_elements_text_error_simple_no_connectivity)
                            );
                        }

                    }
                });
            }
        }
    }

    /**
     * Runs a ServerTestConnection through ServerRequestDialog; the listener callbacks are empty,
     * so the outcome is only what the dialog itself shows.
     */
    public void testServerConnection(Context context, String urlAddress) {
        ServerTestConnection stc = null;

        stc = new ServerTestConnection(context, urlAddress);
        ServerRequestDialog.show(context,
                null,
                context.getResources().getString(R.string.server_test_connection),
                stc,
                new SoapRequestListener() {

                    @Override
                    public void onRequestCompleted(Object result) {

                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onRequestError(Exception ex) {

                    }
                });
    }

    /**
     * The salesman update runs before the end-visit location is stored; endVisit and the no-order
     * paths all go through here.
     */
    private void updateSalesman( RoutePoint rp ) {
        DatabaseManager.updateSalesman( rp );
        DatabaseManager.setLocationForEndVisited( rp );
    }

    /**
     * Orders are refused when the warning counter reaches the limit. The check applies only if
     * CC_OVERRIDE is 0 or cash payment validation is on, and a limit of 0 turns it off. With the
     * default limit 3, a counter of 3 blocks and a counter of 2 allows.
     */
    private boolean allowToTakeOrder() {

        boolean bAllow = true;
        int warningLimit = Params.getIntParam("SFA_OrdersNumberWithCreditControlWarning", 3);
        boolean noWarningLimit = warningLimit == 0;

        boolean cashPaymentValidation = Params.getBooleanParam("CreditControlCashPaymentValidation", false);

        if ((FastParams.getCC_OVERRIDE() == 0 || cashPaymentValidation) && !noWarningLimit) {
            if (DatabaseManager.getOrderWarningCounter(mCustomerDetails.getLocationId()) >= warningLimit ) {
                bAllow = false;
            }
        }
        return  bAllow;
    }


    /**
     * Shared entry for all document types ("command", "invoice", "fiscalNote",
     * "internalDeliveryNote"). It refuses blocked customers, may redirect to the audit, builds the
     * document intent and opens it for CREATE_ORDER, optionally after a stock sync for orders.
     */
    private void createANewCommand(final String type) {

        if (!allowToTakeOrder()) {
            new AlertDialog.Builder(this).setMessage("Clientul este blocat si nu se pot prelua comenzi!").setTitle("Atentie!").setPositiveButton(getString(R.string.ok), null).create().show();
            return;
        }

        // This may start the audit and finish this activity; then the order screen is not opened.
        restrictOrderTaking(); // check if it is necessary to redirect to audit process
        // restrictOrderTaking may have started the audit and called finish(); the order screen
        // must not be opened then.
        if (isFinishing())
            return;

        final Intent intent = new Intent(this, CommandActivity.class);

        intent.putExtra("location_id", mCustomerDetails.getLocationId());
        intent.putExtra("route_row_id", routeId);
        intent.putExtra("customer_name", mCustomerDetails.getCustomerName());
        intent.putExtra("customer_location_name", mCustomerDetails.getLocationName());
		intent.putExtra("route_date", routeDate);
        intent.putExtra("blocked_status", blockedStatus);
        intent.putExtra("type", type);
        intent.putExtra("editable", "add");

        // Fiscal notes are sent with the fixed payment type 32; every other type uses the
        // customer's default.
        if (!type.equals("fiscalNote"))
            intent.putExtra("payment_type", mDefaultPaymentTypeId);
        else
            intent.putExtra("payment_type", 32);

        intent.putExtra("default_due_days", mDefaultDueDays);
        intent.putExtra("ItemGroupId", mVisitRoute.getItemGroupId());

        // The stock prompt appears only for orders and only when "SFA_AskForStockSync" (default
        // true) is set; other document types open directly.
        if (type.equals("command") && Params.getBooleanParam("SFA_AskForStockSync", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Sincronizati Stocul?");
            builder.setCancelable(true);
            builder.setPositiveButton("Da",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // synchronize for stock
                            HashMap<String, Object> params = new HashMap<String, Object>(8);
                            // The request body holds only the device id; HttpAsyncConnection posts
                            // it to mUrl + "/LoadStock".
                            params.put("deviceId", mDeviceId);
                            new HttpAsyncConnection(ClientDetailsActivity.this, mUrl + '/'
                                    + "LoadStock",
                                    new HttpAsyncConnection.AsyncConnectionListener() {

                                        @Override
                                        public void OnHttpBeforeRequest() {
                                        }

                                        @Override
                                        public void OnHttpRequestComplete(
                                                JSONObject json) {
                                            Stopwatch sw = new Stopwatch("LoadStock_OnHttpRequestComplete");
                                            final Context context = ClientDetailsActivity.this;
                                            String message = "";
                                            if (json != null) {
                                                try {
                                                    // Type 0 carries a "Data" field that is itself a
                                                    // JSON string and is parsed again; type 1 carries a
                                                    // server "Message"; other types produce no message
                                                    // and do not open the screen.
                                                    int responseType = json.getInt("Type");

                                                    if (responseType == 0) {

                                                        JSONObject data = new JSONObject(json.getString("Data"));

                                                        JSONArray listStock = data.getJSONArray("Item");
                                                        JSONArray listStockBySite = data.getJSONArray("ItemStockBySite");

                                                        SQLiteDatabase db = SFA
                                                                .get().getDB();
                                                        // Statement parameters in order: InitialStock,
                                                        // UnfilledOrdersQtty, VANInitialStock, then the
                                                        // ItemId and MeasuringUnitId keys; updateItemStock
                                                        // fills them for each item.
                                                        SQLiteStatement stmItemStock = db
                                                                .compileStatement("update Item set InitialStock=?, UnfilledOrdersQtty=?, VANInitialStock=? where ItemId=? and MeasuringUnitId=?");

                                                        // The three stock updates commit together; a
                                                        // SQLiteException skips setTransactionSuccessful, so
                                                        // endTransaction rolls all of them back and the
                                                        // error text is kept for the alert.
                                                        db.beginTransaction();
                                                        try {
                                                            DatabaseManager
                                                                    .updateItemStock(
                                                                            db,
                                                                            stmItemStock,
                                                                            listStock);

                                                            DatabaseManager
                                                                    .updateItemStockBySite(
                                                                            db,
                                                                            listStockBySite);

                                                            DatabaseManager
                                                                    .updateExcludeOnlineOrdersFromStock(db);

                                                            db.setTransactionSuccessful();
                                                        } catch (SQLiteException ex) {
                                                            message = "Eroare SQLite:"
                                                                    + ex
                                                                    .getMessage();
                                                        } finally {
                                                            db.endTransaction();
                                                        }

                                                        // The order screen opens after the stock update even
                                                        // when it rolled back; in that case the error alert
                                                        // is shown as well.
                                                        startActivityForResult(intent, CREATE_ORDER);

                                                    } else if (responseType == 1) {
                                                        // message from the
                                                        // server
                                                        message = json
                                                                .getString("Message");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    message = context
                                                            .getString(R.string.msg_error_connection)
                                                            + "\n"
                                                            + e.getMessage();
                                                }
                                            } else {
                                                message = "Raspunsul este null. Contactati administratorul aplicatiei!";
                                            }

                                            // Any collected message (server text, JSON error,
                                            // SQLite error or null response) is shown in an alert
                                            // that must be dismissed with its button.
                                            if (!TextUtils.isEmpty(message)) {
                                                new AlertDialog.Builder(
                                                        context)
                                                        .setMessage(message)
                                                        .setPositiveButton(
                                                                R.string.ok,
                                                                null)
                                                        .setCancelable(
                                                                false)
                                                        .create().show();
                                            }

                                            sw.logElapsedTime();

                                        }
                                    })
                                    .execute(new Map[]{params});
                            // The prompt closes right after the request is queued; the order
                            // screen opens later, from the response callback.
                            dialog.dismiss();
                        }
                    });
            // Declining the sync opens the order screen with the stock already on the device.
            builder.setNegativeButton("Nu",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            startActivityForResult(intent, CREATE_ORDER);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            startActivityForResult(intent, CREATE_ORDER);
        }

    }

    /**
     * Editing uses the same path as creating; the document screen receives the same extras,
     * including "editable" set to "add".
     */
    private void editCommand(String type) {
        createANewCommand(type);
    }

    /**
     * Opens the audit for this location and its open salesman visit. If the check with false
     * returns false, the audit gets the AFTER_ORDER marker, otherwise it opens read-only; saveAll
     * is passed through unchanged.
     */
    private void startAudit( boolean saveAll ) {
        Intent intent = new Intent(this, AuditActivity.class);
        intent.putExtra("locationId", locationId + "");
        intent.putExtra("customerId", mCustomerDetails.getCustomerId()+"");
        intent.putExtra("saveAll", saveAll);
        intent.putExtra("SalesmanVisitId", DatabaseManager.getOpenSalesmanVisitId(locationId));

        Date endVisitDate = Calendar.getInstance().getTime();

        // check if there is any command for this visit
        if (!DatabaseManager.checkIfVisitEndedWitoutAnyOrders(mCustomerDetails.getLocationId(),
                mVisitRoute.getVisitStartDate(), endVisitDate, false)) {
            intent.putExtra("AFTER_ORDER","AFTER_ORDER");
        } else {
            intent.putExtra("READ_ONLY", true);
        }

        startActivity(intent);
    }

	/*Contextual menu*/
	private ActionMenuDialog createActionMenu() {
		// The menu dims the screen behind it (0.7) and closes when touched outside.
		final ActionMenuDialog menu = new ActionMenuDialog(this,
				R.layout.action_menu_layout);

		WindowManager.LayoutParams lp = menu.getWindow().getAttributes();
		lp.dimAmount = 0.7f;
		menu.getWindow().setAttributes(lp);

		menu.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		menu.setCanceledOnTouchOutside(true);

        // Invoices need the parameter and a partner other than the self partner, while internal
        // delivery notes need the self partner, so the two groups are not shown together for one
        // customer.
        boolean showInvoicesMenuItem =
                Params.getBooleanParam("SFA_Menu_ShowInvoices", true)
                        && !Utils.equals(mCustomerDetails.getPartnerId(), FastParams.getSELF_PARTNER_ID());
        boolean showFiscalNotesMenuItem = Params.getBooleanParam("SFA_Menu_ShowFiscalNotes", true);
        boolean showInternalDeliveryNotes =
                Params.getBooleanParam("SFA_Menu_ShowInternalDeliveryNotes", false)
                        && Utils.equals(mCustomerDetails.getPartnerId(), FastParams.getSELF_PARTNER_ID());
        boolean showPaymentsMenuItem = Params.getBooleanParam("SFA_Menu_ShowPayments", true);
        boolean showQuestionnaireMenuItem = Params.getBooleanParam("SFA_Menu_ShowQuestionnaire", false);

        // Each hidden feature hides both its "new" and its "list" entries.
        if (!showInvoicesMenuItem) {
            menu.findViewById(R.id.newInvoiceAction).setVisibility(View.GONE);
            menu.findViewById(R.id.invoiceListAction).setVisibility(View.GONE);
        }

        if (!showInternalDeliveryNotes) {
            menu.findViewById(R.id.newInternalDeliveryNoteAction).setVisibility(View.GONE);
            menu.findViewById(R.id.internalDeliveryNotesListAction).setVisibility(View.GONE);
        }

        if (!showFiscalNotesMenuItem) {
            menu.findViewById(R.id.newFiscalNoteAction).setVisibility(View.GONE);
            menu.findViewById(R.id.fiscalNoteListAction).setVisibility(View.GONE);
        }

        if (!showPaymentsMenuItem) {
            menu.findViewById(R.id.newPaymentAction).setVisibility(View.GONE);
            menu.findViewById(R.id.paymentsListAction).setVisibility(View.GONE);
        }

        if (!showQuestionnaireMenuItem) {
            menu.findViewById(R.id.auditAction).setVisibility(View.GONE);
        }

        // Audit entry: with a started visit, the existing survey for this location is deleted
        // before a new audit opens. Otherwise the user confirms; NOT_STARTED goes through
        // startVisit, any other state through reStartVisit, and the audit opens only if the visit
        // actually started.
        if (showQuestionnaireMenuItem) {
            menu.findViewById(R.id.auditAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.dismiss();

                    final int completionState = mVisitRoute.getCompletion();

                    if (RoutePoint.STARTED == completionState) {
                        // delete any existing questionnaire before start a new one
                        DatabaseManager.deleteSurvey(locationId);
                        startAudit(false);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ClientDetailsActivity.this);
                        builder.setMessage(getString(R.string.start_visit_warning));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (completionState == RoutePoint.NOT_STARTED) {
                                    if (startVisit()) {
                                        startAudit(false);
                                    }
                                } else {
                                    if (reStartVisit()) {
                                        startAudit(false);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
        }

		// Same confirm-then-start pattern as the audit entry; NOT_STARTED calls createANewCommand
		// and other states call editCommand, which end in the same method.
		if (showInvoicesMenuItem) {

			menu.findViewById(R.id.newInvoiceAction).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							menu.dismiss();

                            final int completionState = mVisitRoute.getCompletion();

							if (RoutePoint.STARTED == completionState) {
								editCommand("invoice");
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ClientDetailsActivity.this);
								builder.setMessage(getString(R.string.start_visit_warning));
								builder.setCancelable(false);

								builder.setPositiveButton(
										getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
                                                if (completionState == RoutePoint.NOT_STARTED) {
                                                    if (startVisit()) {
                                                        createANewCommand("invoice");
                                                    }
                                                } else {
                                                    if (reStartVisit()) {
                                                        editCommand("invoice");
                                                    }
                                                }
												dialog.dismiss();
											}
										});

								builder.setNegativeButton(
										getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});

								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					});
		}

        // Internal delivery notes follow the same pattern, with the "internalDeliveryNote" type.
        if (showInternalDeliveryNotes) {
            menu.findViewById(R.id.newInternalDeliveryNoteAction).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            menu.dismiss();

                            final int completionState = mVisitRoute.getCompletion();

                            if (RoutePoint.STARTED == completionState) {
                                editCommand("internalDeliveryNote");
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        ClientDetailsActivity.this);
                                builder.setMessage(getString(R.string.start_visit_warning));
                                builder.setCancelable(false);

                                builder.setPositiveButton(
                                        getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                if (completionState == RoutePoint.NOT_STARTED) {
                                                    if (startVisit()) {
                                                        createANewCommand("internalDeliveryNote");
                                                    }
                                                } else {
                                                    if (reStartVisit()) {
                                                        editCommand("internalDeliveryNote");
                                                    }
                                                }
                                                dialog.dismiss();
                                            }
                                        });

                                builder.setNegativeButton(
                                        getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    });
        }

        // Fiscal notes follow the same pattern; createANewCommand sends them with payment type 32.
        if (showFiscalNotesMenuItem) {
            menu.findViewById(R.id.newFiscalNoteAction).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							menu.dismiss();

                            final int completionState = mVisitRoute.getCompletion();

							if (RoutePoint.STARTED == completionState) {
								editCommand("fiscalNote");
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ClientDetailsActivity.this);
								builder.setMessage(getString(R.string.start_visit_warning));
								builder.setCancelable(false);

								builder.setPositiveButton(
										getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
                                                if (completionState == RoutePoint.NOT_STARTED) {
                                                    if (startVisit()) {
                                                        createANewCommand("fiscalNote");
                                                    }
                                                } else {
                                                    if (reStartVisit()) {
                                                        editCommand("fiscalNote");
                                                    }
                                                }
												dialog.dismiss();
											}
										});

								builder.setNegativeButton(
										getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});

								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					});
		}

		// The new order entry is wired unconditionally, and its type "command" is the only one
		// that can trigger the stock sync prompt.
		menu.findViewById(R.id.newCommandAction).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						menu.dismiss();

                        final int completionState = mVisitRoute.getCompletion();

						if (RoutePoint.STARTED == completionState) {
							editCommand("command");
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ClientDetailsActivity.this);
							builder.setMessage(getString(R.string.start_visit_warning));
							builder.setCancelable(false);

							builder.setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
                                            if (completionState == RoutePoint.NOT_STARTED) {
                                                if (startVisit()) {
                                                    createANewCommand("command");
                                                }
                                            } else {
                                                if (reStartVisit()) {
                                                    editCommand("command");
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });

							builder.setNegativeButton(getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				});

		// The order list needs no started visit; it opens directly with the location, blocked
		// status and due days.
		menu.findViewById(R.id.commandListAction).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						menu.dismiss();
						Intent intent = new Intent(ClientDetailsActivity.this,
								OrdersListActivity.class);
						intent.putExtra("customer_location_id",
								mCustomerDetails.getLocationId());
						intent.putExtra("blocked_status", blockedStatus);
						intent.putExtra("default_due_days", mDefaultDueDays);
						startActivity(intent);

					}
				});

        // Partner and partner-address ids are added only when non-null, so the payment screen has
        // to handle their absence.
        if (showPaymentsMenuItem) {
            menu.findViewById(R.id.newPaymentAction).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu.dismiss();

                    Intent intent = new Intent(ClientDetailsActivity.this, PaymentActivity.class);
                    intent.putExtra("customer_id", mCustomerDetails.getCustomerId());
                    intent.putExtra("customer_location_id", mCustomerDetails.getLocationId());
                    if (mCustomerDetails.getPartnerId() != null)
                        intent.putExtra("partner_id", mCustomerDetails.getPartnerId());
                    if (mCustomerDetails.getPartnerAddressId() != null)
                        intent.putExtra("partner_address_id",
                                mCustomerDetails.getPartnerAddressId());
                    intent.putExtra("customer_name", mCustomerDetails.getCustomerName());
                    intent.putExtra("customer_location_name", mCustomerDetails.getLocationName());
                    intent.putExtra("fiscalCode", mCustomerDetails.getCui());
                    intent.putExtra("comercialRegistration", mCustomerDetails.getNrRegCom());

                    mVisitRoute.getCompletion();

                    startActivity(intent);
                }
            });
        }

        if (showPaymentsMenuItem) {
            // "is_route_started" is computed at click time from the route point's current state,
            // and the list opens on tab index 2.
            menu.findViewById(R.id.paymentsListAction).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    Intent intent = new Intent(ClientDetailsActivity.this,
                            PaymentsListActivity.class);
                    intent.putExtra("tab_index", 2);
                    intent.putExtra("customer_object_id", mCustomerDetails.getCustomerId());
                    intent.putExtra("customer_name", mCustomerDetails.getCustomerName());
                    intent.putExtra("customer_location_name", mCustomerDetails.getLocationName());
                    intent.putExtra("is_route_started", RoutePoint.STARTED == mVisitRoute.getCompletion());
                    intent.putExtra("customer_location_id", mCustomerDetails.getLocationId());
                    if (mCustomerDetails.getPartnerId() != null)
                        intent.putExtra("partner_id", mCustomerDetails.getPartnerId());
                    if (mCustomerDetails.getPartnerAddressId() != null)
                        intent.putExtra("partner_address_id",
                                mCustomerDetails.getPartnerAddressId());
                    startActivity(intent);
                }
            });
        }

        // Invoice, internal delivery note and fiscal note lists open without a started visit and
        // get the same location and blocked-status extras.
        if (showInvoicesMenuItem) {
			menu.findViewById(R.id.invoiceListAction).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							menu.dismiss();
							Intent intent = new Intent(
									ClientDetailsActivity.this,
									InvoicesListActivity.class);
							intent.putExtra("customer_location_id",
									mCustomerDetails.getLocationId());
							intent.putExtra("blocked_status", blockedStatus);
							startActivity(intent);
						}
					});
		}

        if (showInternalDeliveryNotes) {
            menu.findViewById(R.id.internalDeliveryNotesListAction).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            menu.dismiss();
                            Intent intent = new Intent(
                                    ClientDetailsActivity.this,
                                    InternalDeliveryNotesListActivity.class);
                            intent.putExtra("customer_location_id",
                                    mCustomerDetails.getLocationId());
                            intent.putExtra("blocked_status", blockedStatus);
                            startActivity(intent);
                        }
                    });
        }

        if (showFiscalNotesMenuItem) {
            menu.findViewById(R.id.fiscalNoteListAction).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							menu.dismiss();

							Intent intent = new Intent(
									ClientDetailsActivity.this,
									FiscalNotesListActivity.class);
							intent.putExtra("customer_location_id",
									mCustomerDetails.getLocationId());
							intent.putExtra("blocked_status", blockedStatus);
							startActivity(intent);
						}
					});
		}

		return menu;
	}

	/*Content for general details*/
	private void initCustomerGeneralView(LayoutInflater inflater) {
		// Inflated without a parent; the tab host attaches the view when setupTab's factory
		// returns it.
		mCustomerGeneralView = (LinearLayout) inflater.inflate(R.layout.client_general, null);


        TextView text = (TextView) mCustomerGeneralView.findViewById(R.id.general_information_title);
        text.setText(getString(R.string.general_title));

        LinearLayout layout_client = (LinearLayout) mCustomerGeneralView.findViewById(R.id.client);

        TextView text_client = (TextView) layout_client.findViewById(R.id.name);
        text_client.setText(getString(R.string.client));
        TextView text_client_value = (TextView) layout_client.findViewById(R.id.value);
        text_client_value.setText(mCustomerDetails.getCustomerName());

        LinearLayout layout_location = (LinearLayout) mCustomerGeneralView.findViewById(R.id.location);

        TextView text_location = (TextView) layout_location.findViewById(R.id.name);
        text_location.setText(getString(R.string.location_name));
        TextView text_location_value = (TextView) layout_location.findViewById(R.id.value);

        // When the site-name option is on, the working site name is shown in bold before the
        // location, for example site "S1" and location "L" render as "S1 - L" with "S1" in bold.
        CharSequence text_value = Html.fromHtml((FastParams.getUSE_SITE_NAME_IN_DAILY_ROUTES()
                ? "<b>" + mCustomerDetails.getWorkingSiteName() + "</b> - " : "")
                + mCustomerDetails.getLocationName());
        text_location_value.setText(text_value);

        LinearLayout layout_category = (LinearLayout) mCustomerGeneralView.findViewById(R.id.category);

        TextView text_category = (TextView) layout_category.findViewById(R.id.name);
        text_category.setText(getString(R.string.category));
        TextView text_category_value = (TextView) layout_category.findViewById(R.id.value);
        text_category_value.setText(mCustomerDetails.getCustomerCategory());

        // Blocked status
        blockedDetails = (TextView) mCustomerGeneralView.findViewById(R.id.blocked_status);
        mBlockedLayout = (RelativeLayout) mCustomerGeneralView.findViewById(R.id.blockedStatus);
        mBlockedLabel = (TextView) mBlockedLayout.findViewById(R.id.name);
        blockDetails = (Button) mCustomerGeneralView.findViewById(R.id.block_details);

        TextView text_name_financial = (TextView) mCustomerGeneralView.findViewById(R.id.financial_information_title);
        text_name_financial.setText(getString(R.string.financial_title));

        LinearLayout layout_creditTotal = (LinearLayout) mCustomerGeneralView.findViewById(R.id.totalDebit);

        TextView textCreditTotal_name = (TextView) layout_creditTotal.findViewById(R.id.name);
        textCreditTotal_name.setText(getString(R.string.total_debit));
        // Only the value views of the credit rows are stored; their labels are set once here.
        this.textCreditTotal = (TextView) layout_creditTotal.findViewById(R.id.value);

        LinearLayout layout_creditOverdue = (LinearLayout ) mCustomerGeneralView.findViewById(R.id.overdueDebit);
        TextView textCreditOverdue_name = (TextView) layout_creditOverdue.findViewById(R.id.name);
        textCreditOverdue_name.setText(getString(R.string.overdue_debit));
        this.textOverdueDebit = (TextView) layout_creditOverdue.findViewById(R.id.value);

        LinearLayout layout_creditLimit = (LinearLayout) mCustomerGeneralView.findViewById(R.id.creditLimit);

        TextView textCreditLimit_name = (TextView) layout_creditLimit.findViewById(R.id.name);
        textCreditLimit_name.setText(getString(R.string.credit_limit));
        this.textCreditLimit = (TextView)  layout_creditLimit.findViewById(R.id.value);

        LinearLayout layout_dueDays = (LinearLayout ) mCustomerGeneralView.findViewById(R.id.dueDays);

        TextView textDueDays_name = (TextView) layout_dueDays.findViewById(R.id.name);
        textDueDays_name.setText(getString(R.string.due_days));
        TextView textDueDays_value = (TextView) layout_dueDays.findViewById(R.id.value);
        // At this point credit is still the default instance from the field initializer, since
        // onResume has not run; mDefaultDueDays copies the displayed text so the document screens
        // get the same value.
        textDueDays_value.setText(String.valueOf(mCustomerDetails.getComputedDueDays(credit)));
        mDefaultDueDays = textDueDays_value.getText().toString();

        LinearLayout layout_paymentType = (LinearLayout) mCustomerGeneralView.findViewById(R.id.paymentType);

        TextView textPaymentType_name = (TextView) layout_paymentType.findViewById(R.id.name);
        textPaymentType_name.setText(getString(R.string.payment_type_id));
        TextView textPaymentType_value = (TextView) layout_paymentType.findViewById(R.id.value);

        // The payment type id is kept for the document intent; if its name lookup yields an empty
        // string, "0" is displayed instead.
        mDefaultPaymentTypeId = DatabaseManager.getPaymentTypeFromCustomer(mCustomerDetails.getCustomerId());
        textPaymentType_value.setText(DatabaseManager.getPaymentTypeNameFromCustomer(String.valueOf(mDefaultPaymentTypeId)));
        if (textPaymentType_value.getText().equals(""))
            textPaymentType_value.setText("0");

        LinearLayout layout_financialFreeTxt = (LinearLayout) mCustomerGeneralView.findViewById(R.id.financialFreeTxt);

        TextView textfinancialFreeTxt_name = (TextView) layout_financialFreeTxt.findViewById(R.id.name);
        textfinancialFreeTxt_name.setText(getString(R.string.lblfinancialFreeTxt));
        TextView textfinancialFreeTxt_value = (TextView) layout_financialFreeTxt.findViewById(R.id.value);
        textfinancialFreeTxt_value.setText(mCustomerDetails.getFinancialFreeTxt());

        TextView text_name_visiting = (TextView) mCustomerGeneralView.findViewById(R.id.visit_information_title);
        text_name_visiting.setText(getString(R.string.visit_title));

        // Needs mCustomerGeneralView to be inflated, so it must stay after the inflate above.
        updateVisitInfo();

	}

    /**
     * Refreshes the start and end rows from the route point's locale-formatted dates; a missing
     * route point or null date shows an empty value. Called again after each change to the visit.
     */
    private void updateVisitInfo() {

        String date = null;
        if (mVisitRoute != null) {
            date = mVisitRoute.getVisitStartDateLocale();
        }

        LinearLayout layout_startVisit = (LinearLayout) mCustomerGeneralView.findViewById(R.id.startVisit);

        TextView text_startVisit = (TextView) layout_startVisit.findViewById(R.id.name);
        text_startVisit.setText(getString(R.string.start_visit));
        TextView text_start_value = (TextView) layout_startVisit.findViewById(R.id.value);
        text_start_value.setText(date == null ? "" : date);

        if (mVisitRoute != null) {
            date = mVisitRoute.getVisitEndDateLocale();
        } else {
            date = null;
        }
        LinearLayout layout_endVisit = (LinearLayout) mCustomerGeneralView.findViewById(R.id.endVisit);

        TextView text_endVisit = (TextView) layout_endVisit.findViewById(R.id.name);
        text_endVisit.setText(getString(R.string.end_visit));
        TextView text_end_value = (TextView) layout_endVisit.findViewById(R.id.value);
        text_end_value.setText(date == null ? "" : date);
    }

	/*Content for location details*/
	private void initCustomerLocationView(LayoutInflater inflater) {
		// Every field below comes from the customer's address object, except the e-mail, which is
		// read from the raw location details.
		mCustomerLocationView = (LinearLayout) inflater.inflate(R.layout.client_location, null);

		CustomerDetails.CustomerAddress customerAddress = mCustomerDetails
				.getCustomerAddress();

        TextView addressTitleTxt = (TextView) mCustomerLocationView.findViewById(R.id.addressTitle);
        addressTitleTxt.setText(getString(R.string.address_title));

        LinearLayout layout_street = (LinearLayout)mCustomerLocationView.findViewById(R.id.street);

        TextView street_name = (TextView)layout_street.findViewById(R.id.name);
        street_name.setText(getString(R.string.street));
        TextView street_value = (TextView)layout_street.findViewById(R.id.value);
        // A null street becomes an empty string; the other fields are set as returned.
        street_value.setText(customerAddress.getStreet()==null ? "" : customerAddress.getStreet());

        LinearLayout layout_number = (LinearLayout)mCustomerLocationView.findViewById(R.id.number);

        TextView number_name = (TextView)layout_number.findViewById(R.id.name);
        number_name.setText(getString(R.string.number));
        TextView number_value = (TextView)layout_number.findViewById(R.id.value);
        number_value.setText(customerAddress.getLocalNumber());

        LinearLayout layout_block = (LinearLayout)mCustomerLocationView.findViewById(R.id.block);

        TextView block_name = (TextView)layout_block.findViewById(R.id.name);
        block_name.setText(getString(R.string.block));
        TextView block_value = (TextView)layout_block.findViewById(R.id.value);
        block_value.setText(customerAddress.getBuildingNumber());

        LinearLayout layout_block_section = (LinearLayout)mCustomerLocationView.findViewById(R.id.block_section);

        TextView block_section_name = (TextView)layout_block_section.findViewById(R.id.name);
        block_section_name.setText(getString(R.string.block_section));
        TextView block_section_value = (TextView)layout_block_section.findViewById(R.id.value);
        block_section_value.setText(customerAddress.getStairNumber());

        LinearLayout layout_floor = (LinearLayout)mCustomerLocationView.findViewById(R.id.floor);

        TextView floor_name = (TextView)layout_floor.findViewById(R.id.name);
        floor_name.setText(getString(R.string.floor));
        TextView floor_value = (TextView)layout_floor.findViewById(R.id.value);
        floor_value.setText(customerAddress.getFloorNumber());

        LinearLayout layout_appartament = (LinearLayout)mCustomerLocationView.findViewById(R.id.apartament);

        TextView appartament_name = (TextView)layout_appartament.findViewById(R.id.name);
        appartament_name.setText(getString(R.string.apartament));
        TextView appartament_value = (TextView)layout_appartament.findViewById(R.id.value);
        appartament_value.setText(customerAddress.getFlatNumber());

        LinearLayout layout_city = (LinearLayout)mCustomerLocationView.findViewById(R.id.city);

        TextView city_name = (TextView)layout_city.findViewById(R.id.name);
        city_name.setText(getString(R.string.city));
        TextView city_value = (TextView)layout_city.findViewById(R.id.value);
        city_value.setText(customerAddress.getCity());

        TextView cuiTitleTxt = (TextView) mCustomerLocationView.findViewById(R.id.contactTitle);
        cuiTitleTxt.setText(getString(R.string.contact_title));

        LinearLayout layout_fiscalCode = (LinearLayout)mCustomerLocationView.findViewById(R.id.fiscalCode);

        TextView fiscalCode_name = (TextView)layout_fiscalCode.findViewById(R.id.name);
        fiscalCode_name.setText(getString(R.string.fiscal_code));
        TextView fiscalCode_value = (TextView)layout_fiscalCode.findViewById(R.id.value);
        fiscalCode_value.setText(customerAddress.getFiscalCode());

        LinearLayout layout_comercialRegistration = (LinearLayout)mCustomerLocationView.findViewById(R.id.comercialRegistration);

        TextView comercialRegistration = (TextView)layout_comercialRegistration.findViewById(R.id.name);
        comercialRegistration.setText("Cod registru comert");
        TextView comercialRegistration_value = (TextView)layout_comercialRegistration.findViewById(R.id.value);
        comercialRegistration_value.setText(customerAddress.getCommercialRegistration());

        LinearLayout layout_telephone = (LinearLayout)mCustomerLocationView.findViewById(R.id.telephone);

        TextView telephone_name = (TextView)layout_telephone.findViewById(R.id.name);
        telephone_name.setText(getString(R.string.telephone));
        TextView telephone_value = (TextView)layout_telephone.findViewById(R.id.value);
        telephone_value.setText(customerAddress.getPhoneNumber());

        LinearLayout layout_fax= (LinearLayout)mCustomerLocationView.findViewById(R.id.fax);

        TextView fax_name = (TextView)layout_fax.findViewById(R.id.name);
        fax_name.setText(getString(R.string.fax));
        TextView fax_value = (TextView)layout_fax.findViewById(R.id.value);
        // A NullPointerException while setting the fax is printed, and the rest of the tab is
        // still built.
        try {
            fax_value.setText(customerAddress.getFaxNumber());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        LinearLayout layout_email= (LinearLayout)mCustomerLocationView.findViewById(R.id.email);

        TextView layout_email_name = (TextView) layout_email.findViewById(R.id.name);
        layout_email_name.setText(getString(R.string.email));
        TextView layout_email_value = (TextView) layout_email.findViewById(R.id.value);

        // Only the first row's PropertyValue is shown as the e-mail; with no rows the value view
        // keeps its layout text.
        TCursor cursor = DatabaseManager.getRawCustomerLocationDetails(mCustomerDetails.getLocationId());

        if (cursor.moveToFirst()) {
            layout_email_value.setText(cursor
                    .getString("PropertyValue"));
        }
        cursor.close();

        TextView documentsTitle = (TextView) mCustomerLocationView.findViewById(R.id.documentsTitle);
        documentsTitle.setText(getString(R.string.documents_title));

        // The documents section exists only with "SFA_FilterCommandStockByAuthorizations"; each
        // document row is preceded by a divider, and an empty result shows the android.R.id.empty
        // message instead.
        if (Params.getBooleanParam("SFA_FilterCommandStockByAuthorizations", false)) {
            TextView emptyListMsg = (TextView) mCustomerLocationView.findViewById(android.R.id.empty);
            LinearLayout documentsRoot = (LinearLayout) mCustomerLocationView.findViewById(R.id.documentsRoot);

            TCursor c = new TCursor(Query.getPartnerDocuments(mCustomerDetails.getCustomerId(), mCustomerDetails.getLocationId()));
            if (c.moveToFirst()) {
                do {
                    documentsRoot.addView(getLayoutInflater().inflate(R.layout.client_details_divider, null));

                    View root = getLayoutInflater().inflate(R.layout.client_location_documents_item, null);
                    ((TextView)root.findViewById(R.id.documentType)).setText(c.getStringOrEmpty("PartnerDocumentType"));
                    ((TextView)root.findViewById(R.id.issueDate)).setText(c.getStringOrEmpty("IssueDate"));
                    ((TextView)root.findViewById(R.id.expirationDate)).setText(c.getStringOrEmpty("ExpirationDate"));
                    ((TextView)root.findViewById(R.id.documentNumber)).setText(c.getStringOrEmpty("DocumentNumber"));
                    ((TextView)root.findViewById(R.id.issuedBy)).setText(c.getStringOrEmpty("IssuedBy"));
                    documentsRoot.addView(root);
                } while (c.moveToNext());
            } else {
                emptyListMsg.setVisibility(View.VISIBLE);
            }
            c.close();
        } else {
            documentsTitle.setVisibility(View.GONE);
            mCustomerLocationView.findViewById(R.id.documentsRegion).setVisibility(View.GONE);
        }

	}

    /*Content for messages*/
    private void initMessagesView(LayoutInflater inflater) {

        // The message text is aliased as _id because a CursorAdapter needs an _id column; the same
        // column is shown in each row.
        mCustomerCreditView = (LinearLayout) inflater.inflate(R.layout.client_messages, null);

        ListView listCustomerMessages = (ListView) mCustomerCreditView.findViewById(R.id.listMessages);

        TCursor messagesCursor = new TCursor("Select Message as _id from DeviceMessage");

        // Flag 0 disables automatic requery; the cursor stays open because the adapter reads from
        // it while the list is shown.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_1, messagesCursor.getCursor(),new String[] {
                "_id" }, new int[] { android.R.id.text1 }, 0);

        listCustomerMessages.setAdapter(adapter);

        // An empty list reveals the "no message" text and sets noMessage for the tab selection in
        // onCreate.
        if (listCustomerMessages.getCount()<1) {
            ((TextView)mCustomerCreditView.findViewById(R.id.noMessage)).setVisibility(View.VISIBLE);
            noMessage=true;
        }
    }

    /**
     * The tab tag is the localized title, so setCurrentTabByTag and the saved "currentTab" state
     * refer to these strings; the factory returns the prebuilt view instead of inflating a new
     * one.
     */
    private void setupTab(final View view, final String tag, int type) {
        View tabview = createTabView(mTabHost.getContext(), tag, type);
        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
                .setContent(new TabHost.TabContentFactory() {
                    public View createTabContent(String tag) {
                        return view;
                    }
                });
        mTabHost.addTab(setContent);
    }

    /**
     * Inflates the tab indicator and picks the background for its position; an unknown type keeps
     * the layout's background.
     */
    private static View createTabView(final Context context, final String text, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_layout,
                null);

        switch (type) {
            case TYPE_LEFT:
                view.setBackgroundResource(R.drawable.tab_left_background_selector);
                break;
            case TYPE_MIDDLE:
                view.setBackgroundResource(R.drawable.tab_middle_background_selector);
                break;
            case TYPE_RIGHT:
                view.setBackgroundResource(R.drawable.tab_right_background_selector);
                break;
            default:
                break;
        }
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);

        return view;
    }

    /**
     * Specify a tag to use for the tab that is shown by default.
     *
     * @param tag The tag of the content, to be
     *            matched by one of the newly set tab content generators.
     */
    public void setDefaultTab(String tag) {
        // Takes effect only in onRestoreInstanceState when no tab is selected.
        mDefaultTab = tag;
        mDefaultTabIndex = -1;
    }

    /**
     * Specify the tab index to use as the default.
     *
     * @param index The index of the tab.
     */
    public void setDefaultTab(int index) {
        // Clearing the tag makes the index the active default.
        mDefaultTab = null;
        mDefaultTabIndex = index;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Make sure we have a TabHost if the developer hasn't already created
        // one
        ensureTabHost();

        String cur = state.getString("currentTab");
        if (cur != null) {
            mTabHost.setCurrentTabByTag(cur);
        }
        if (mTabHost.getCurrentTab() < 0) {
            if (mDefaultTab != null) {
                mTabHost.setCurrentTabByTag(mDefaultTab);
            } else if (mDefaultTabIndex >= 0) {
                mTabHost.setCurrentTab(mDefaultTabIndex);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle icicle) {
        // If no tab was selected yet, the first tab is shown.
        super.onPostCreate(icicle);

        ensureTabHost();

        if (mTabHost.getCurrentTab() == -1) {
            mTabHost.setCurrentTab(0);
        }

        // scroll to the top after we changed the tab
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tabId) {
                final ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.scrollTo(0, 0);
                    }
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String currentTabTag = mTabHost.getCurrentTabTag();
        if (currentTabTag != null) {
            outState.putString("currentTab", currentTabTag);
        }
    }

    /**
     * Returns the {@link TabHost} if one was created by {@link #onCreate}.
     *
     * @return The {@link TabHost}.
     */
    public TabHost getTabHost() {
        // Inflates the tab layout on first use, so the returned host is set when the layout
        // defines one.
        ensureTabHost();
        return mTabHost;
    }

    /**
     * Returns the {@link TabWidget} if one was created by {@link #onCreate}.
     *
     * @return The {@link TabWidget}.
     */
    public TabWidget getTabWidget() {
        // Needs mTabHost to be set already, through getTabHost or setContentView.
        return mTabHost.getTabWidget();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // ensureTabHost() needs this, so we'll make sure to grab it early
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        if (mTabHost == null) {
            throw new RuntimeException( "Your content must have a TabHost whose id attribute is " +
                    "'android.R.id.tabhost'");
        }
        mTabHost.setup();
    }

    private void ensureTabHost() {

        if (mTabHost == null) {
            setContentView(R.layout.client_details_tabhost);
        }
    }


    /**
     * "Yes" opens the system location source settings; "no" only closes the dialog; any exception
     * while building or showing it is printed.
     */
    private void showGpsWarning() {
        try{
            AlertDialog.Builder gpsWarning = new AlertDialog.Builder(this);
            gpsWarning.setTitle(getString(R.string.gps_warning));
            gpsWarning.setPositiveButton(getString(R.string.da),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });

            gpsWarning.setNegativeButton(getString(R.string.nu),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

            gpsWarning.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        if (!Double.isNaN(location.getLatitude()))
            curLatitude = location.getLatitude();
        if (!Double.isNaN(location.getLongitude()))
            curLongitude = location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {

        if (Params.getBooleanParam("SFA_GpsProvider", false))
            showGpsWarning();


    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.AVAILABLE:
                break;
            case LocationProvider.OUT_OF_SERVICE:
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                break;
        }

    }


    /**
     * The map stays hidden unless the "map_status" preference is true. Otherwise, once the map is
     * ready, a missing fix is taken from the map's own location, a route to the customer is
     * fetched when a position is known, and the client pin and home location are placed when the
     * customer has coordinates.
     */
    private void setMapVisibility() {
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("map_status", false)) {
            mapLayout.setVisibility(View.GONE);
        } else {
            mapLayout.addParentOnMapReadyCallback(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // get current location
                    if (curLatitude == Integer.MAX_VALUE && curLongitude == Integer.MAX_VALUE) {
                        final Location location = googleMap.getMyLocation();
                        if (location != null) {
                            curLongitude = location.getLongitude();
                            curLatitude = location.getLatitude();
                        }
                    }

                    if (!Double.isNaN(curLatitude)
                            && !Double.isNaN(curLongitude)
                            && curLatitude != Integer.MAX_VALUE
                            && curLongitude != Integer.MAX_VALUE) {
                        // The route is fetched on a background thread at the lowest priority, so
                        // the network request does not run on the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                // The worker thread gets its own Looper so that code run on it
                                // which needs one can work; the looper is told to quit once the
                                // request is done, so Looper.loop() returns and the thread ends.
                                Looper.prepare();
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                                try {
                                    // The route runs from the current position to the customer's
                                    // coordinates.
                                    String url = RoadProvider.getUrl(curLatitude,
                                            curLongitude, lat, lng);

                                    ApiServiceClient client = new ApiServiceClient("");

                                    // The route is parsed from the byte response; a last response
                                    // code of 302 skips parsing, and mHandler is not notified.
                                    byte[] iresult = client.get(url, byte[].class);
                                    String sresult = client.get(url, String.class);

                                    if (!Utils.equals(302, client.getLastResponseCode())) {
                                        InputStream inp = new ByteArrayInputStream(iresult);
                                        mRoad = RoadProvider.getRoute(inp);
                                        inp.close();
                                        // Message 0 tells the main-thread handler that mRoad is
                                        // ready to draw.
                                        mHandler.sendEmptyMessage(0);
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Looper.myLooper().quit();
                                Looper.loop();
                            }
                        }.start();
                    }

                    // The pin and home location need the customer's coordinates; the home location
                    // uses the current position, which may still be the sentinel.
                    if (lat != Integer.MAX_VALUE && lng != Integer.MAX_VALUE) {
                        ClientsOverlay.Item item = mapLayout.getClientItem(lat, lng,
                                R.drawable.pin_client_notstarted_state, 1225, 0, mCustomerDetails
                                        .getCustomerName() + " - " + mCustomerDetails.getLocationName());

                        mapLayout.addClientItem(item);

                        Location homeLocation = new Location("HOME");
                        homeLocation.setLongitude(curLongitude);
                        homeLocation.setLatitude(curLatitude);

                        mapLayout.setNewHomeLocation(homeLocation);
                    }
                }
            });
        }
    }

    /**
     * Created during activity construction on the main thread, so it handles messages on the main
     * looper; it clears the map, adds an overlay for mRoad and redraws, provided both map levels
     * are available.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (mapLayout.getMap() != null)
                if (mapLayout.getMap().getMap() != null) {
                    mapLayout.getMap().getMap().clear();
                    new MapOverlay(mRoad, mapLayout.getMap());
                    mapLayout.getMap().invalidate();
                }
        }

        ;
    };

	/*Check the client status: blocked or not*/

    public static String checkIfClientIsBlocked(ArrayList<PartnerCreditControl> creditList, boolean isForInvoiceList) {

        // Formats credit records as blocked flags. null or an empty list give "", one record gives
        // "Da" or "Nu". For several records on screen: A blocked and B not give "A(Da), B(Nu)",
        // the separator coming only after the first entry; for the invoice list the names,
        // brackets and space are dropped, giving "Da,Nu".
        StringBuilder buffer = new StringBuilder();

        if (creditList == null) {
            return "";
        }

        if (creditList.size() > 1) {

            for (int i=0;i< creditList.size();i++) {

                buffer.append(String.format("%s%s%s",
                        buffer.length() > 0 ? "," + (isForInvoiceList ? "" : " ") : "",
                        isForInvoiceList ? "" : creditList.get(i).getCommercialDivisionName(),
                                (isForInvoiceList ? "" : "(") + (creditList.get(i).isBlocked() ? "Da" : "Nu") + (isForInvoiceList ? "" : ")")
                ));
            }
        } else {
            if (creditList.size() > 0) {
                if (creditList.get(0).isBlocked()) {
                    buffer.append("Da");
                } else {
                    buffer.append("Nu");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Set to false when restrictOrderTaking redirects to the audit.
     */
    boolean canEndVisit = true;

    /**
     * Reads the audit rows for this location and its open visit, keeping the completion moment and
     * survey type of the last row. For START_VISIT or BEFORE_ORDER without an existing
     * questionnaire it opens the audit and finishes this screen, which createANewCommand detects
     * through isFinishing.
     */
    private void restrictOrderTaking() {
        TCursor cursor = new TCursor(
                Query.getAuditQuery(locationId, "-1", DatabaseManager.getOpenSalesmanVisitId(locationId))
                , "getAuditCursor");

        String status = null;
        int marketingType = 0;
        if (cursor.moveToFirst()) {
            do {
                status = cursor.getString("CompletionMoment");
                marketingType = cursor.getIntWithStringEmptyCheck("MarketingInfoSurveyTypeId");
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Any other completion moment, or no rows at all (status stays null), lets order taking
        // continue.
        if (TextUtils.equals("START_VISIT", status)) {
            if (!DatabaseManager.questionnaireExists(locationId, marketingType)) {
                startAudit(false);
                canEndVisit = false;
                finish();
            }
        } else {
            if (TextUtils.equals("BEFORE_ORDER", status)) {
                if (!DatabaseManager.questionnaireExists(locationId, marketingType)) {
                    startAudit(false);
                    canEndVisit = false;
                    finish();
                }
            }
        }
    }

    /**
     * Each audit row is checked. AFTER_ORDER needs a questionnaire only when the visit has no
     * orders; END_VISIT always needs one. The first audit needed opens with saveAll set and
     * finishes this activity, and the caller then leaves the visit open.
     */
    private void endVisitWithoutRestrictions() {
        TCursor cursor = new TCursor(
                Query.getAuditQuery(locationId, "-1", DatabaseManager.getOpenSalesmanVisitId(locationId))
                , "getAuditCursor");

        // Leaving the loop with break still reaches cursor.close() below, and only the first audit
        // needed is opened.
        if (cursor.moveToFirst()) {
            do {
                String status = cursor.getString("CompletionMoment");
                int marketingType = cursor.getIntWithStringEmptyCheck("MarketingInfoSurveyTypeId");

                if (status.equals("AFTER_ORDER")) {

                    // check if there is any command for this visit
                    if (DatabaseManager.checkIfVisitEndedWitoutAnyOrders(mCustomerDetails.getLocationId(),
                            mVisitRoute.getVisitStartDate(), mVisitRoute.getVisitEndDate(), false)
                            && !DatabaseManager.questionnaireExists(locationId, marketingType)) {
                            startAudit(true);
                            finish();
                            break;
                        }

                } else {
                    if (status.equals("END_VISIT")) {
                        if (!DatabaseManager.questionnaireExists(locationId, marketingType)) {
                            startAudit(true);
                            finish();
                            break;
                        }
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CREATE_ORDER) {
            switch (resultCode) {
                case 500:
                    Utils.showMessage(this, R.string.order_online_restrict_for_new_location);
                    break;
            }
        } else if (requestCode == ENABLE_DATA_CONNECTION_AND_SYNC_DOCUMENTS) {
            // Returning from the connectivity settings retries the export without resetting
            // retryCanceled; no failure action is given.
            ConnectivityActions.executeRetryTask(this, new Runnable() {

                @Override
                public void run() {
                    trySyncDocuments();
                }
            }, null);
        }
    }

    /**
     * Dispatches the visit button by completion state: not started starts, completed restarts,
     * started tries to end. An exception from getCompletion leaves completionState at 0 for the
     * switch.
     */
    View.OnClickListener onVisitClick = new View.OnClickListener() {

        public void onClick(View view) {
            int completionState = 0;
            try{
                completionState = mVisitRoute.getCompletion();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            switch (completionState) {
                case RoutePoint.NOT_STARTED:
                    startVisit();
                    break;

                case RoutePoint.COMPLETED_SAME_DATE_OR_BEFORE:
                case RoutePoint.COMPLETED_DELAYED:
                    reStartVisit();
                    break;

                case RoutePoint.STARTED:

                    // With a completed audit, any remaining END_VISIT or AFTER_ORDER audit can
                    // still redirect; endVisit runs only if that did not finish the screen.
                    if (DatabaseManager.isAuditCompleted(locationId)) {

                        endVisitWithoutRestrictions();
                        if (!isFinishing())
                            endVisit();
                        break;
                    }

                    // An audit that exists but is not completed must be done first; the visit
                    // stays open and the user ends it after returning.
                    if (DatabaseManager.auditPresents(locationId)) {

                        // required audit process before ending visit.
                        startAudit(false);

                    } else {
                        // no audit required. endVisit.
                        endVisitWithoutRestrictions();
                        // Same guard as above: the visit ends only when no audit redirect finished
                        // this screen.
                        if (!isFinishing())
                            endVisit();
                    }
                    break;
            }
        }
    };

}
