/*
 * Exercises the app's synchronisation with the back office by driving its real screens, tasks and
 * service under Robolectric against a BackOfficeServer started locally on a per-test copy of the
 * stubs/backoffice/data files. setUp copies the data, starts the server and points the default
 * preferences at it with a device and user. Each test then triggers work through a button, an
 * alarm or a task, waits with DocumentsSeed.waitFor for the asynchronous result, and checks both
 * the app's SQLite tables and the server's in-memory office. The helpers share the one app
 * database reached through SFA.get(). tearDown resets the visit-started state and stops the
 * server.
 */
package com.velritia.sfa.sync;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velritia.sfa.ClientDetailsActivity;
import com.velritia.sfa.CommandActivity;
import com.velritia.sfa.DocumentsSeed;
import com.velritia.sfa.HomeTabActivity;
import com.velritia.sfa.LoginActivity;
import com.velritia.sfa.OptionsActivity;
import com.velritia.sfa.OrdersListFragment;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Route;
import com.velritia.sfa.db.RoutePoint;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.service.SyncService;
import com.velritia.sfa.tasks.bo.LoadStock;
import com.velritia.sfa.tasks.bo.TaskCompletionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import backoffice.BackOfficeServer;
import backoffice.DataStream;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Synchronisation with the back office, driven from the screens: the stand-in server
 * (stubs/backoffice) runs on 127.0.0.1 on a copy of its data, and the app reaches it through its
 * own server address setting.
 */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeSyncTest {

    /**
     * Gives each test a fresh directory that is removed afterwards, so the table files some tests
     * rewrite never change the checked-in stub data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The directory the server reads its tables from; tests edit files here to change what the
     * server sends.
     */
    private File data;
    private BackOfficeServer server;
    private SharedPreferences prefs;
    /**
     * Set only by takenOverOrderInComenzi, so that tests can read which activity the home screen
     * started.
     */
    private HomeTabActivity home;

    @Before
    public void setUp() throws Exception {
        // The copy has to be complete before the server is built on the directory.
        data = folder.newFolder("data");
        copy(new File("stubs/backoffice/data"), data);
        // Port 0 asks for any free port, so the address stored below is read from the server
        // instead of being built here.
        server = new BackOfficeServer(0, data);
        server.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(SFA.get());
        // commit writes synchronously, so the screens opened next already see the server address,
        // device and user.
        prefs.edit().putString("com.velritia.sfa.SERVER_ADDRESS", server.getServerAddress())
                .putString("com.velritia.sfa.DEVICE_ID", "D1").putString("com.velritia.sfa.USER_NAME", "agent1").commit();
    }

    @After
    public void tearDown() {
        // Clears the visit state held statically by DatabaseManager, which a test that starts and
        // ends a visit leaves behind, so it cannot carry over into the next test.
        DatabaseManager.visitStartedSet(null);
        server.stop();
    }

    @Test
    public void deviceSetupInOptionsStoresTheDeviceAndItsSalesman() throws Exception {
        // Starts from empty preferences, as on a new device, which drops the device id that setUp
        // stored.
        prefs.edit().clear().commit();
        final View options = DocumentsSeed.openTab(OptionsActivity.class).getView();
        ((EditText) options.findViewById(R.id.server_address_edit)).setText(server.getServerAddress());
        ((EditText) options.findViewById(R.id.server_user_edit)).setText("agent1");
        ((EditText) options.findViewById(R.id.server_pass_edit)).setText("parola1");
        // The first save, with only address, user and password, makes the screen fetch the device
        // list from the server.
        options.findViewById(R.id.btnSaveServiceConfig).performClick();
        final Spinner devices = (Spinner) options.findViewById(R.id.devices_list);
        // Waits, with a limit of 60, until the spinner's adapter holds both devices listed in the
        // server data.
        DocumentsSeed.waitFor(60, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return devices.getAdapter() != null && devices.getCount() == 2;
            }
        });
        assertEquals("D2 - Maria Ionescu", devices.getItemAtPosition(1));
        // Selecting the first device and idling the main looper lets the spinner's selection
        // handling run before the second save stores the choice.
        devices.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        options.findViewById(R.id.btnSaveServiceConfig).performClick();

        assertEquals("D1", prefs.getString("com.velritia.sfa.DEVICE_ID", null));
        assertEquals(1, prefs.getInt("com.velritia.sfa.SALESMAN_ID", 0));
        assertEquals("Ion Popescu", prefs.getString("com.velritia.sfa.SALESMAN_NAME", null));
        assertEquals(1, prefs.getInt("com.velritia.sfa.WORKING_SITE_ID", 0));
        // The password is kept as its MD5 under a key equal to the user name.
        assertEquals(LoginActivity.getStringMD5("parola1"), prefs.getString("agent1", null));
        // The server marks the device as in use asynchronously, so this is waited for rather than
        // asserted at once.
        DocumentsSeed.waitFor(60, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getOffice().device("D1").inUse;
            }
        });
    }

    @Test
    public void completeSyncFillsCustomersItemsPricesAndRoutes() throws Exception {
        // The helper already checks the message; the view is returned so the text can be checked
        // again after the database asserts.
        TextView result = sync(R.id.btnSyncComplete, "Sincronizarea completa s-a incheiat.");

        SQLiteDatabase db = SFA.get().getDB();
        assertEquals("Alimentara Sorin SRL", DatabaseUtils.stringForQuery(db, "select Name from Customer where ObjectId = 'C-1001'", null));
        assertEquals(4, DatabaseUtils.longForQuery(db, "select count(*) from CustomerLocation", null));
        // The customer's back-office id lands in the id column of UnitOfWork, keyed by the
        // customer's ObjectId.
        assertEquals(1001, DatabaseUtils.longForQuery(db, "select CharismaId from UnitOfWork where ObjectId = 'C-1001'", null));
        assertEquals("Apa minerala 0.5L", DatabaseUtils.stringForQuery(db, "select Name from Item where ItemId = 101", null));
        assertEquals("1.64", DatabaseUtils.stringForQuery(db, "select PriceWithVAT from PriceListDetail where PriceListId = 1 and ItemId = 101 and MeasuringUnitId = 1", null));
        assertEquals(6, DatabaseUtils.longForQuery(db, "select count(*) from RoutePoint", null));
        // Today's route has two points out of the six route points stored.
        assertEquals(2, todaysRoute().routes.size());
        assertEquals("Sincronizarea completa s-a incheiat.", result.getText().toString());
    }

    @Test
    public void aRowWhoseLastColumnIsNullIsStoredAndSoIsTheRowAfterIt() throws Exception {
        // The stand-in sends a table's first column last: here the parent, empty for a top category.
        Files.write(new File(data, "tables/ItemCategory.tsv").toPath(),
                "ParentId:int\tItemCategoryId:int\tName\n\t10\tBauturi\n10\t11\tApa minerala\n".getBytes("UTF-8"));
        // With the header above, the first data row starts with an empty ParentId, and that value
        // is the one sent last in each row.
        sync(R.id.btnSyncComplete, "Sincronizarea completa s-a incheiat.");

        SQLiteDatabase db = SFA.get().getDB();
        assertEquals(2, DatabaseUtils.longForQuery(db, "select count(*) from ItemCategory where ItemCategoryId > 0", null));  // less the app's own <Toate> rows
        // The is null test shows the empty last column was stored as NULL, not as 0 or an empty
        // string.
        assertEquals("Bauturi", DatabaseUtils.stringForQuery(db, "select Name from ItemCategory where ItemCategoryId = 10 and ParentId is null", null));
        // This row follows the null one, so finding it shows the empty column did not swallow the
        // next row.
        assertEquals("Apa minerala", DatabaseUtils.stringForQuery(db, "select Name from ItemCategory where ItemCategoryId = 11 and ParentId = 10", null));
    }

    @Test
    public void endingAVisitWithAnOrderPostsTheOrderWhichTurnsPosted() throws Exception {
        sync(R.id.btnSyncComplete, "Sincronizarea completa s-a incheiat.");
        RoutePoint point = todaysRoute().routes.get(0);
        // The first point is CL-2001, the location addOrder uses, so the order belongs to the
        // address being visited.
        assertEquals("CL-2001", point.getLocationId());
        ClientDetailsActivity details = Robolectric.buildActivity(ClientDetailsActivity.class,
                new Intent(SFA.get(), ClientDetailsActivity.class).putExtra("route_point", point)).setup().get();
        // The first click starts the visit; the order is added while it is open, and the second
        // click ends it, which shows the question below.
        details.findViewById(R.id.btnVisit).performClick();
        addOrder("O-1", 1, 101, 24);
        details.findViewById(R.id.btnVisit).performClick();

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Doriti sincronizarea documentelor de pe aceasta adresa?", shadowOf(ask).getMessage());
        // Agreeing starts the upload of that address's documents; the test then waits for the
        // order to turn Posted.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DocumentsSeed.waitFor(60, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Posted".equals(state("O-1"));
            }
        });
        assertEquals("CO", server.getOffice().document("O-1").objectType);
        // The quantity of 24 reaches the server as the Qty attribute of the first OrderDetail
        // element.
        assertEquals("24", ((org.w3c.dom.Element) server.getOffice().document("O-1").data.getElementsByTagName("OrderDetail").item(0)).getAttribute("Qty"));
    }

    @Test
    public void theStatusCallTurnsARejectedDocumentRejected() throws Exception {
        sync(R.id.btnSyncComplete, "Sincronizarea completa s-a incheiat.");
        addOrder("O-1", 1, 101, 24);
        // Item 999 is absent from the server's catalogue, so the back office rejects this order
        // and keeps the other.
        addOrder("O-2", 2, 999, 5);

        // The upload is followed by the status call, which brings back each document's outcome.
        sync(R.id.btnSyncUpload, "Documentele au fost trimise.");

        assertEquals("Rejected", state("O-2"));
        assertEquals("Articol necunoscut: 999", DatabaseUtils.stringForQuery(SFA.get().getDB(), "select Message from UnitOfWork where ObjectId = 'O-2'", null));
        // The other one the back office took over, under its own id.
        assertEquals("Deleted", state("O-1"));
        // The order's back-office id is copied into the UnitOfWork id column.
        assertEquals((long) server.getOffice().document("O-1").boId, DatabaseUtils.longForQuery(SFA.get().getDB(), "select CharismaId from UnitOfWork where ObjectId = 'O-1'", null));
    }

    @Test
    public void aNewLocationIsSentWithItsNameAndItsCustomersName() throws Exception {
        sync(R.id.btnSyncComplete, "Sincronizarea completa s-a incheiat.");
        // The location is inserted straight into the tables, with a UnitOfWork row of type CL in
        // state None, which is what the upload picks up.
        SFA.get().getDB().execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName, Street, City, CityId) "
                + "values ('CL-N1', 'C-1001', 'Depozit Floresti', 'Str. Florilor', 'Floresti', 1)");
        SFA.get().getDB().execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId) values ('CL-N1', 'CL', 'None', 'C-1001')");

        sync(R.id.btnSyncUpload, "Documentele au fost trimise.");

        assertEquals("CL", server.getOffice().document("CL-N1").objectType);
        // info1 carries the location's own name and info2 the name of customer C-1001.
        assertEquals("Depozit Floresti", server.getOffice().document("CL-N1").info1);
        assertEquals("Alimentara Sorin SRL", server.getOffice().document("CL-N1").info2);
    }

    @Test
    public void openingAnOrderTheBackOfficeTookOverFetchesItsChangesFirst() throws Exception {
        // Leaves one online order of quantity 10 that the server holds as O-1.
        ListView orders = takenOverOrderInComenzi();
        // The back office changes the quantity of the order it holds.
        ((org.w3c.dom.Element) server.getOffice().document("O-1").data.getElementsByTagName("OrderDetail").item(0)).setAttribute("Qty", "15");
        // Clicking the row has to fetch the server's version before opening it, so the test waits
        // for the started activity.
        orders.performItemClick(DocumentsSeed.row(orders, 0), 0, 0);
        DocumentsSeed.waitFor(60, () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(CommandActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A quantity of 15 instead of 10 shows the local detail was replaced by the server's copy
        // before the order opened.
        assertEquals(15, DatabaseUtils.longForQuery(SFA.get().getDB(), "select Qty from OrderDetail where ObjectId = 'O-1'", null));
    }

    @Test
    public void deletingAnOnlineOrderDeletesItAtTheBackOffice() throws Exception {
        ListView orders = takenOverOrderInComenzi();
        // The row's delete button asks for confirmation; the positive button confirms.
        DocumentsSeed.row(orders, 0).findViewById(R.id.rowDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passes only once the order is gone both at the server and from the local Orders table.
        DocumentsSeed.waitFor(60, () -> server.getOffice().document("O-1") == null
                && DatabaseUtils.longForQuery(SFA.get().getDB(), "select count(*) from Orders", null) == 0);
    }

    @Test
    public void anUnreachableServerIsReportedAsNotFound() throws Exception {
        // Binding port 0 and closing the socket yields a port that was just free and now has no
        // listener, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        String unreachable = "http://127.0.0.1:" + socket.getLocalPort() + "/backoffice/syncmaster.asmx";
        socket.close();
        View options = DocumentsSeed.openTab(OptionsActivity.class).getView();
        ((EditText) options.findViewById(R.id.server_address_edit)).setText(unreachable);
        // Saving makes the screen contact the server; the dialog title is compared with the app's
        // own error_server_not_found text.
        options.findViewById(R.id.btnSaveServiceConfig).performClick();

        // The client retries the connection a few times before it gives up.
        DocumentsSeed.waitFor(60, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && SFA.get().getString(R.string.error_server_not_found).equals(shadowOf(shown).getTitle());
            }
        });
    }

    @Test
    public void switchedOnByTheBackOfficeTheAlarmStartsTheServiceThatPostsPaymentsAndPullsChanges() throws Exception {
        // The complete sync reads SFA_AsyncServiceState from the server, which enables SyncService
        // and schedules its alarm.
        sync(R.id.btnSyncComplete, "Sincronizarea completa s-a incheiat.");
        // The back office's SFA_AsyncServiceState 1 switched the service on, with its alarm.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, Utils.getComponentEnabledSetting(SFA.get(), SyncService.class));
        // The alarm is captured now, before anything else can schedule another.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) SFA.get().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The device's import time before the service runs; the wait below needs it to have grown.
        final long firstImport = server.getOffice().device("D1").lastImport;

        SQLiteDatabase db = SFA.get().getDB();
        // A payment of 150 for C-1001 at CL-2001; its UnitOfWork row in state None with IsOnline 1
        // makes it one for the service to post.
        db.execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentNo, PaymentPrefix, PaymentType, PaymentDate, InternalDate, Amount, UnallocatedAmount, PrintCount) "
                + "values ('P-1', 'C-1001', 'CL-2001', '1', 'IP', '1', 1765700000, 1765700000, 150, 150, 0)");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId, IsOnline) values ('P-1', 'I', 'None', 'C-1001', 1)");
        // The back office changes a price after the device's last import.
        File prices = new File(data, "tables/PriceListDetail.tsv");
        // Changes the row priced 1.5 and 1.64 with VAT to 1.6 and 1.74.
        Files.write(prices.toPath(), new String(Files.readAllBytes(prices.toPath()), "UTF-8").replace("1.5\t1.64", "1.6\t1.74").getBytes("UTF-8"));
        // Dates the file a second into the future so the change counts as later than the device's
        // last import.
        prices.setLastModified(System.currentTimeMillis() + 1000);

        // Firing the alarm's PendingIntent and idling the looper makes Robolectric record the
        // service start without running it, so the test builds the service and starts it itself.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(SFA.get()).getNextStartedService();
        assertEquals(SyncService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1);

        DocumentsSeed.waitFor(60, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The service confirms its import last.
                return server.getOffice().device("D1").lastImport > firstImport
                        && "Posted".equals(state("P-1")) && "1.74".equals(DatabaseUtils.stringForQuery(SFA.get().getDB(),
                        "select PriceWithVAT from PriceListDetail where PriceListId = 1 and ItemId = 101 and MeasuringUnitId = 1", null));
            }
        });
        // The payment's Amount attribute at the server carries the 150 inserted above.
        assertEquals(150, Double.parseDouble(server.getOffice().document("P-1").attr("Amount")), 0.001);
    }


    @Test
    public void aStockImportThatBreaksOffMidwayKeepsTheOldStockAndReportsTheError() throws Exception {
        // Seeds items 10 and 11; item 10 has a stock of 100, checked after the failed import.
        DocumentsSeed.customerWithItems();
        // Would set item 10 to stock 7 and item 11 to stock 8 if the import went through.
        DataStream.Table items = new DataStream.Table("Item").column("ItemId", DataStream.INT).column("MeasuringUnitId", DataStream.INT)
                .column("InitialStock", DataStream.DOUBLE).column("UnfilledOrdersQtty", DataStream.DOUBLE)
                .column("VANInitialStock", DataStream.DOUBLE).row(10, 1, 7, 0, 7).row(11, 1, 8, 0, 8);
        byte[] stream = DataStream.write(Collections.singletonList(items));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
            zip.write(stream, 0, stream.length - 4);  // the second row's key and the closing tags are missing
        }
        // A bare HTTP server on a free port that answers every path with status 200, the exact
        // length and the truncated gzip body.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        http.start();
        // Only host and port matter, because the context is registered on the root path.
        prefs.edit().putString("com.velritia.sfa.SERVER_ADDRESS", "http://127.0.0.1:" + http.getAddress().getPort() + "/backoffice/syncmaster.asmx").commit();
        Object outcome = loadStock();
        // Stopping the server here makes the second loadStock below fail at the download itself.
        http.stop(0);

        assertTrue(outcome instanceof IOException);
        // Item 10 still holds 100 and not 7, so the rows read before the break were not kept.
        assertEquals(100, DatabaseUtils.longForQuery(SFA.get().getDB(), "select InitialStock from Item where ItemId = 10", null));
        // With the server gone, the download itself fails.
        assertTrue(loadStock() instanceof IOException);
    }

    /** Runs the stock import from the stored server address and returns what its listener got: "done" or the error. */
    private static Object loadStock() throws Exception {
        // Collects the listener's calls; only the first is returned.
        final List<Object> outcome = new ArrayList<>();
        // LoadStock is built on a real home activity, which it needs to run.
        LoadStock load = new LoadStock(Robolectric.buildActivity(HomeTabActivity.class).setup().get());
        load.setTaskCompletitionListener(new TaskCompletionListener() {
            public void onPostExecute() {
                outcome.add("done");
            }

            public void onError(Exception e) {
                outcome.add(e);
            }
        });
        load.execute();
        // Waits for either callback without a limit argument, so the wait follows DocumentsSeed's
        // own default.
        DocumentsSeed.waitFor(() -> !outcome.isEmpty());
        return outcome.get(0);
    }

    /** Clicks a button of the Sincronizare tab and waits for the result it shows. */
    private static TextView sync(int button, final String expected) throws Exception {
        View view = DocumentsSeed.openTab(SyncActivity.class).getView();
        // The wait relies on this text being empty until the sync ends, which holds for a freshly
        // opened tab.
        final TextView result = (TextView) view.findViewById(R.id.syncResult);
        view.findViewById(button).performClick();
        DocumentsSeed.waitFor(60, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.getText().length() > 0;
            }
        });
        assertEquals(expected, result.getText().toString());
        return result;
    }

    /** An online order of 10 x item 101 sent and taken over by the back office, listed in Home -> Comenzi with the valid ones. */
    private ListView takenOverOrderInComenzi() throws Exception {
        sync(R.id.btnSyncComplete, "Sincronizarea completa s-a incheiat.");
        addOrder("O-1", 1, 101, 10);
        // IsOnline 1 makes the order an online one, which the back office takes over on upload.
        SFA.get().getDB().execSQL("update UnitOfWork set IsOnline = 1 where ObjectId = 'O-1'");
        sync(R.id.btnSyncUpload, "Documentele au fost trimise.");
        home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        View tab = DocumentsSeed.openTab(home, OrdersListFragment.class).getView();
        ((CheckBox) tab.findViewById(R.id.cbValid)).setChecked(true);
        final ListView orders = (ListView) tab.findViewById(android.R.id.list);
        // Waits until the list's loader has produced exactly the one order.
        DocumentsSeed.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        return orders;
    }

    /** The first day of the route list (today's, with the stand-in's data). */
    private static Route todaysRoute() {
        // The first date in the route list, which with the copied data is today.
        return DatabaseManager.getDailyRoutesDatesCursor(null).get(0);
    }

    /** An order of CL-2001 taken now, not sent yet. */
    private static void addOrder(String objectId, int detailId, int itemId, int qty) {
        SQLiteDatabase db = SFA.get().getDB();
        // Amounts are fixed whatever qty is given: 36 is 24 x 1.5, and 39.24 adds the 3.24 VAT.
        // OrderNo is CIP followed by the detail id, and both dates are now in the app's database
        // format.
        db.execSQL("insert into Orders (ObjectId, OrderNo, CustomerId, CustomerLocationId, InternalDate, DeliveryDate, DueDays, PaymentTypeId, Amount, Discount) "
                + "values (?, ?, 'C-1001', 'CL-2001', ?, ?, 30, 1, 36, 0)",
                new Object[] { objectId, "CIP" + detailId, Utils.DBDATEFORMATEX.format(new Date()), Utils.DBDATEFORMATEX.format(new Date()) });
        db.execSQL("insert into OrderDetail (OrderDetailId, ObjectId, ItemId, MeasuringUnitId, Qty, Price, DiscountedPrice, TotalDiscount, Amount, VATAmount, TotalAmount) "
                + "values (?, ?, ?, 1, ?, 1.5, 1.5, 0, 36, 3.24, 39.24)", new Object[] { detailId, objectId, itemId, qty });
        // State None marks the order as not yet sent, which is what the uploads pick up.
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId) values (?, 'CO', 'None', 'C-1001')", new Object[] { objectId });
    }

    private static String state(String objectId) {
        // stringForQuery throws when no row matches, so the object must already have a UnitOfWork
        // row.
        return DatabaseUtils.stringForQuery(SFA.get().getDB(), "select ObjectState from UnitOfWork where ObjectId = ?", new String[] { objectId });
    }

    /**
     * Copies the tree recursively, creating each directory before its contents; the source must
     * exist, and Files.copy fails on a file already present in the target.
     */
    private static void copy(File from, File to) throws Exception {
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                target.mkdir();
                copy(f, target);
            } else {
                Files.copy(f.toPath(), target.toPath());
            }
        }
    }
}
