package com.velritia.sfa.sync;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.service.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Synchronisation with the back office: the stand-in server runs on 127.0.0.1 and the app reaches
 * it through its own server address setting.
 */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private BackOfficeServer server;
    private Activity activity;
    private Object result;
    private Exception error;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        // The stand-in works on a copy of its data folder, which a test may change.
        data = folder.newFolder("data");
        copy(new File("stubs/backoffice/data"), data);
        server = new BackOfficeServer(0, data);
        server.start();
        PreferenceManager.getDefaultSharedPreferences(SFA.get()).edit()
                .putString("com.velritia.sfa.SERVER_ADDRESS", server.getServerAddress())
                .putString("com.velritia.sfa.DEVICE_ID", "D1")
                .putString("com.velritia.sfa.USER_NAME", "agent1")
                .commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fullDownloadFillsCustomersItemsPricesAndRoutes() throws Exception {
        run(new ServerGetBackOfficeElements(activity, "D1", true, true));

        SQLiteDatabase db = SFA.get().getDB();
        assertEquals(null, error);
        assertEquals("Alimentara Sorin SRL", DatabaseUtils.stringForQuery(db, "select Name from Customer where ObjectId = 'C-1001'", null));
        assertEquals(4, DatabaseUtils.longForQuery(db, "select count(*) from CustomerLocation", null));
        assertEquals("Apa minerala 0.5L", DatabaseUtils.stringForQuery(db, "select Name from Item where ItemId = 101", null));
        assertEquals(1.64, Double.parseDouble(DatabaseUtils.stringForQuery(db, "select PriceWithVAT from PriceListDetail where PriceListId = 1 and ItemId = 101 and MeasuringUnitId = 1", null)), 0.001);
        assertEquals(6, DatabaseUtils.longForQuery(db, "select count(*) from RoutePoint", null));
        assertEquals(1001, DatabaseUtils.longForQuery(db, "select CharismaId from UnitOfWork where ObjectId = 'C-1001'", null));
    }

    @Test
    public void postedOrdersArriveTurnPostedAndTheStatusCallRejectsTheInvalidOne() throws Exception {
        run(new ServerGetBackOfficeElements(activity, "D1", true, true));
        SQLiteDatabase db = SFA.get().getDB();
        addOrder(db, "O-1", 1, 101, 24);
        addOrder(db, "O-2", 2, 999, 5);

        done = false;
        run(new ServerPostFrontOfficeElements(activity, SFA.get().getApiAdress(), "D1", 1, "CL-2001"));

        assertEquals(null, error);
        assertEquals("Posted", state(db, "O-1"));
        assertEquals("Posted", state(db, "O-2"));
        assertEquals("CO", server.getOffice().document("O-1").objectType);
        assertEquals("24", ((org.w3c.dom.Element) server.getOffice().document("O-1").data.getElementsByTagName("OrderDetail").item(0)).getAttribute("Qty"));

        done = false;
        run(new ServerGetBackOfficeStatus(activity, "D1"));

        assertEquals(null, error);
        assertEquals("Rejected", state(db, "O-2"));
        assertEquals("Articol necunoscut: 999", DatabaseUtils.stringForQuery(db, "select Message from UnitOfWork where ObjectId = 'O-2'", null));
        assertEquals("Deleted", state(db, "O-1"));
        assertEquals((long) server.getOffice().document("O-1").boId, DatabaseUtils.longForQuery(db, "select CharismaId from UnitOfWork where ObjectId = 'O-1'", null));
    }

    private static void addOrder(SQLiteDatabase db, String objectId, int detailId, int itemId, int qty) {
        db.execSQL("insert into Orders (ObjectId, OrderNo, CustomerId, CustomerLocationId, InternalDate, DeliveryDate, DueDays, PaymentTypeId, Amount, Discount) "
                + "values (?, ?, 'C-1001', 'CL-2001', 1765700000, 1765786400, 30, 1, 36, 0)", new Object[] { objectId, "CIP" + detailId });
        db.execSQL("insert into OrderDetail (OrderDetailId, ObjectId, ItemId, MeasuringUnitId, Qty, Price, DiscountedPrice, TotalDiscount, Amount, VATAmount, TotalAmount) "
                + "values (?, ?, ?, 1, ?, 1.5, 1.5, 0, 36, 3.24, 39.24)", new Object[] { detailId, objectId, itemId, qty });
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId) values (?, 'CO', 'None', 'C-1001')", new Object[] { objectId });
    }

    private static String state(SQLiteDatabase db, String objectId) {
        return DatabaseUtils.stringForQuery(db, "select ObjectState from UnitOfWork where ObjectId = ?", new String[] { objectId });
    }

    @Test
    public void switchedOnByTheBackOfficeTheAlarmStartsTheServiceThatPostsPaymentsAndPullsChanges() throws Exception {
        run(new ServerGetBackOfficeElements(activity, "D1", true, true));
        SQLiteDatabase db = SFA.get().getDB();
        // At start the app loads its parameters: SFA_AsyncServiceState 1 switches the service on.
        Params.load();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, Utils.getComponentEnabledSetting(SFA.get(), SyncService.class));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) SFA.get().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();

        db.execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentNo, PaymentPrefix, PaymentType, PaymentDate, InternalDate, Amount, UnallocatedAmount, PrintCount) "
                + "values ('P-1', 'C-1001', 'CL-2001', '1', 'IP', '1', 1765700000, 1765700000, 150, 150, 0)");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId, IsOnline) values ('P-1', 'I', 'None', 'C-1001', 1)");
        // The back office changes a price after the device's last import.
        File prices = new File(data, "tables/PriceListDetail.tsv");
        Files.write(prices.toPath(), new String(Files.readAllBytes(prices.toPath()), "UTF-8").replace("1.5\t1.64", "1.6\t1.74").getBytes("UTF-8"));
        prices.setLastModified(System.currentTimeMillis() + 1000);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(SFA.get()).getNextStartedService();
        assertEquals(SyncService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Posted".equals(state(SFA.get().getDB(), "P-1")) && "1.74".equals(DatabaseUtils.stringForQuery(SFA.get().getDB(),
                        "select PriceWithVAT from PriceListDetail where PriceListId = 1 and ItemId = 101 and MeasuringUnitId = 1", null));
            }
        });
        assertEquals(150, Double.parseDouble(server.getOffice().document("P-1").attr("Amount")), 0.001);
    }

    /** Runs a client the way the screens do, through ServerRequestDialog, and waits for its end. */
    private void run(Object client) throws Exception {
        ServerRequestDialog.show(activity, null, "Sincronizare", (com.velritia.sfa.sync.client.IRemoteClient) client, new SoapRequestListener() {
            @Override
            public void onRequestCompleted(Object r) {
                result = r;
                done = true;
            }

            @Override
            public void onRequestError(Exception e) {
                error = e;
                done = true;
            }

            @Override
            public void onPreExecute() {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done;
            }
        });
    }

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

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
