/*
 * Runs a complete download through the Sincronizare tab of a HomeTabActivity, adds an unsent order
 * and a fully allocated cash payment, and uploads them. The test checks what the server received,
 * that the order left state None, and that a second upload finds nothing to send. The server works
 * on a temporary copy of its data folder and is stopped in tearDown.
 */
package com.velritia.sfa.sync;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.velritia.sfa.DocumentsSeed;
import com.velritia.sfa.HomeTabActivity;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Sincronizare tab against the back-office stand-in on 127.0.0.1: a complete download, then the
 * upload of a pending order and payment.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackOfficeServer server;

    @After
    public void tearDown() {
        // The server is created inside the test, so a failure before that leaves the field null.
        if (server != null)
            server.stop();
    }

    private static String clickAndWait(SyncActivity sync, int buttonId) throws Exception {
        TextView result = (TextView) sync.getView().findViewById(R.id.syncResult);
        // Clearing the result first keeps the wait below from taking the previous sync's message
        // for this one's.
        result.setText("");
        sync.getView().findViewById(buttonId).performClick();
        // The deadline is 60 seconds; the loop fails the test with "timed out" rather than
        // hanging.
        long end = System.currentTimeMillis() + 60000;
        while (result.getText().length() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Running the main looper lets the UI updates posted by the background sync reach the
            // TextView.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.getText().toString();
    }

    @Test
    public void completeDownloadThenUploadOfThePendingOrderAndPayment() throws Exception {
        File data = folder.newFolder("data");
        Path from = new File("stubs/backoffice/data").toPath();
        // Files.walk lists a directory before its contents, so copying a directory path first
        // creates the empty folder its files are copied into; try-with-resources closes the walk's
        // stream.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The starting folder maps onto data itself, which the rule has already created.
                if (!p.equals(from))
                    Files.copy(p, data.toPath().resolve(from.relativize(p).toString()));
            }
        }
        server = new BackOfficeServer(0, data);
        server.start();
        PreferenceManager.getDefaultSharedPreferences(SFA.get()).edit()
                .putString("com.velritia.sfa.SERVER_ADDRESS", server.getServerAddress())
                .putString("com.velritia.sfa.DEVICE_ID", "D1")
                .putString("com.velritia.sfa.USER_NAME", "agent1")
                .commit();

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        SyncActivity sync = DocumentsSeed.openTab(home, SyncActivity.class);

        assertEquals("Sincronizarea completa s-a incheiat.", clickAndWait(sync, R.id.btnSyncComplete));
        SQLiteDatabase db = SFA.get().getDB();
        assertEquals("Alimentara Sorin SRL", DatabaseUtils.stringForQuery(db, "select Name from Customer where ObjectId = 'C-1001'", null));

        db.execSQL("insert into Orders (ObjectId, OrderNo, CustomerId, CustomerLocationId, InternalDate, DeliveryDate, DueDays, PaymentTypeId, Amount, Discount) "
                + "values ('O-1', 'CIP1', 'C-1001', 'CL-2001', 1765700000, 1765786400, 30, 1, 36, 0)");
        db.execSQL("insert into OrderDetail (OrderDetailId, ObjectId, ItemId, MeasuringUnitId, Qty, Price, DiscountedPrice, TotalDiscount, Amount, VATAmount, TotalAmount) "
                + "values (1, 'O-1', 101, 1, 24, 1.5, 1.5, 0, 36, 3.24, 39.24)");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId) values ('O-1', 'CO', 'None', 'C-1001')");
        // a cash payment fully allocated in the editor, which leaves UnallocatedAmount NULL
        db.execSQL("insert into Payment (ObjectId, PaymentPrefix, PaymentNo, PaymentType, CustomerId, CustomerLocationId, InternalDate, PaymentDate, Amount) "
                + "values ('P-1', 'CH', '31', 'c', 'C-1001', 'CL-2001', 1765700000, 1765700000, 800)");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId) values ('P-1', 'I', 'None', 'C-1001')");

        assertEquals("Documentele au fost trimise.", clickAndWait(sync, R.id.btnSyncUpload));
        assertEquals("CO", server.getOffice().document("O-1").objectType);
        assertEquals(800d, Double.parseDouble(server.getOffice().document("P-1").attr("Amount")), 0.001);
        // Any state but None shows the order was sent and its status came back.
        assertTrue(!"None".equals(DatabaseUtils.stringForQuery(db, "select ObjectState from UnitOfWork where ObjectId = 'O-1'", null)));
        // With both documents out of state None, the upload finds nothing pending.
        assertEquals("Nu exista documente de trimis.", clickAndWait(sync, R.id.btnSyncUpload));
    }
}
