/*
 * Exercises two Home tabs against rows inserted straight into the app database. Each test seeds
 * its data first and only then builds HomeTabActivity, so the tab reads the seeded rows when it is
 * created. The close-day tab also needs its InitializationParam row and a Params.load() before
 * Home is built. Dialog buttons and save buttons hand their work to the main looper, so the looper
 * is idled before the database or the list is checked.
 */
package com.velritia.sfa;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Clienti and close-day (payment bordereau) tabs of Home, driven through the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Inserts a customer with one location and gives both a UnitOfWork row, of type C and CL, with
     * the same ObjectState. The tests use that state to tell an unsent customer ("None") from one
     * already sent ("Posted").
     */
    private static void addCustomer(SQLiteDatabase db, String id, String name, String locationId, String location, String state) {
        db.execSQL("insert into Customer (ObjectId, Name) values (?, ?)", new Object[] { id, name });
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values (?, ?, ?)", new Object[] { locationId, id, location });
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values (?, 'C', ?)", new Object[] { id, state });
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values (?, 'CL', ?)", new Object[] { locationId, state });
    }

    /**
     * Reads a single number from the app database; used to prove that rows are gone after a
     * delete.
     */
    private static long count(String sql) {
        return DatabaseUtils.longForQuery(SFA.get().getDB(), sql, null);
    }

    @Test
    public void clientsTabFiltersDeletesAnUnsentCustomerAndOpensDetailsOrANewCustomer() {
        SQLiteDatabase db = SFA.get().getDB();
        addCustomer(db, "C1", "Ana Pop", "L1", "Magazin Centru", "None");
        addCustomer(db, "C2", "Bogdan SRL", "L2", "Depozit Nord", "Posted");
        // The customers are seeded before setup, so the list loads both of them when the tab
        // opens.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ClientsListActivity clients = DocumentsSeed.openTab(home, ClientsListActivity.class);
        ListView list = clients.getListView();
        assertEquals(2, list.getCount());

        ((EditText) clients.getView().findViewById(R.id.filterEditText)).setText("DEPO");
        // The test expects the filter to ignore case when it matches a location name: only the
        // second customer's location contains these letters. Clearing the filter afterwards brings
        // both rows back, so the positions used below refer to the full list.
        assertEquals(1, list.getCount());
        ((EditText) clients.getView().findViewById(R.id.filterEditText)).setText("");

        // Only the unsent customer can be deleted: its location, then the customer left without one.
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the unsent customer. The next line checks that row 1, already posted, hides its
        // delete button.
        assertEquals("Ana Pop", ((TextView) row.findViewById(R.id.customerName)).getText().toString());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.delete).getVisibility());
        row.findViewById(R.id.delete).performClick();
        // The delete needs confirmation. The looper is idled so the work started by the positive
        // button finishes before the tables are queried.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("select count(*) from Customer where ObjectId = 'C1'"));
        assertEquals(0, count("select count(*) from CustomerLocation where ObjectId = 'L1'"));
        assertEquals(1, list.getCount());

        // After the delete, the posted customer is at position 0, so its location id is the one
        // expected in the intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(AddClientLocation.class.getName(), details.getComponent().getClassName());
        assertEquals(AddClientLocation.SHOW_INFORMATION, details.getIntExtra("mode", -1));
        assertEquals("L2", details.getStringExtra("locationId"));

        // The add_new menu item opens the same screen in new-customer mode.
        shadowOf(home).clickMenuItem(R.id.add_new);
        assertEquals(AddClientLocation.NEW_CLIENT, shadowOf(home).getNextStartedActivity().getIntExtra("mode", -1));
    }

    @Test
    public void closeDayTabGathersThePaymentsNotOnABordereauAndSavesOneToSend() {
        SQLiteDatabase db = SFA.get().getDB();
        // Without this parameter the close-day tab is not offered. Params.load rereads the table
        // so Home sees the change when it is built.
        db.execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_Tab_ShowCloseDay', '1')");
        Params.load();
        addCustomer(db, "C1", "Ana Pop", "L1", "Magazin Centru", "Posted");
        // PaymentDate is stored in seconds, so both payments fall on today.
        long now = new Date().getTime() / 1000;
        for (Object[] p : new Object[][] { { "P1", "11", 100.5 }, { "P2", "12", 49.5 } })
            db.execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentNo, PaymentType, PaymentDate, Amount) values (?, 'C1', 'L1', ?, '1', ?, ?)",
                    new Object[] { p[0], p[1], now, p[2] });
        // The bank account row has id 7; the saved bordereau is later found through this id.
        db.execSQL("insert into DeviceXBankAccount values (7, 1, 'BRD', 3, 'RO49BRDE0000000000000000')");

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        PaymentsBordereauListActivity bordereaux = DocumentsSeed.openTab(home, PaymentsBordereauListActivity.class);
        // add_new starts a new bordereau from every payment not yet on one. Here that is 100.5 +
        // 49.5, shown as a total of 150.00.
        shadowOf(home).clickMenuItem(R.id.add_new);
        ListView payments = (ListView) bordereaux.getView().findViewById(R.id.bordereauPayments);
        assertEquals(2, payments.getCount());
        assertTrue(((TextView) bordereaux.getView().findViewById(R.id.bordereauInfo)).getText().toString().endsWith("Total: 150.00"));

        bordereaux.getView().findViewById(R.id.btnSaveBordereau).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListFragment) bordereaux).getListView().getCount());
        // The saved bordereau is looked up by its bank account. Its detail amounts must add up to
        // the same 150, and it must be queued in UnitOfWork as type PB with state None.
        String id = DatabaseUtils.stringForQuery(db, "select PaymentBordereauId from PaymentBordereau where BODeviceXBankAccountId = 7", null);
        assertEquals(150.0, Double.parseDouble(DatabaseUtils.stringForQuery(db, "select sum(Amount) from PaymentBordereauDetail where PaymentBordereauId = ?", new String[] { id })), 0.001);
        assertEquals("PB/None", DatabaseUtils.stringForQuery(db, "select ObjectType || '/' || ObjectState from UnitOfWork where ObjectId = ?", new String[] { id }));
        // paymentBordereauExists is asked about today's date, the day the payments were dated.
        assertTrue(DatabaseManager.paymentBordereauExists(new Date()));

        // Every payment is on a bordereau now.
        shadowOf(home).clickMenuItem(R.id.add_new);
        // A second add_new finds no payment left to gather, so it only shows this toast.
        assertEquals("Nu exista incasari care sa nu fie pe un borderou!", ShadowToast.getTextOfLatestToast());
    }
}
