/*
 * Tests the payments list reached from the customer screen. Each test seeds a customer through
 * DocumentsSeed, inserts Payment rows with matching UnitOfWork rows, and opens
 * ClientDetailsActivity on an open visit. It then clicks the payments action in the menu dialog
 * and builds PaymentsListActivity from the intent that click started. The controllers live in
 * fields so tearDown can pause, stop and destroy both after each test, payments first. One test
 * checks filtering, formatting, delete state and the view mode of opened payments; the other
 * drives the copy-request dialog across a recreate and reads the saved row back.
 */
package com.velritia.sfa;

import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.DocumentEventType;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Params;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer screen's payments entry lists that customer's payments; a tapped one opens in the
 * payment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsListActivityTest {

    /**
     * These are held as fields, not locals, so tearDown can destroy them after each test.
     */
    private ActivityController<ClientDetailsActivity> client;
    private ActivityController<PaymentsListActivity> payments;

    @After
    public void tearDown() {
        // Screens are destroyed in reverse order of creation: the list first, then the customer
        // screen that launched it.
        payments.pause().stop().destroy();
        client.pause().stop().destroy();
    }

    @Test
    public void listShowsTheCustomersPaymentsAndOpensOne() {
        // The parameter allowing payments to be removed is set before any screen is built, so the
        // delete buttons can be enabled at all.
        SFA.get().getDB().execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_PaymentsCanBeRemoved', '1')");
        DocumentsSeed.customerWithItems();
        // Two payments belong to C1 at L1 and one to C2 at L2. The list must show only the first
        // two, which the count of 2 below checks, with P1 at row 0 and P2 at row 1.
        SFA.get().getDB().execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentNo, PaymentType, PaymentDate, Amount, PrintCount) "
                + "values ('P1', 'C1', 'L1', '101', 'c', 1764590400, 150.5, 0), ('P2', 'C1', 'L1', '102', 'o', 1764504000, 80, 0), "
                + "('P3', 'C2', 'L2', '103', 'c', 1764590400, 20, 0)");
        // Every payment gets a UnitOfWork row, all in the same state, so only the print count
        // tells P1 from P2.
        SFA.get().getDB().execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('P1', 'I', 'None'), ('P2', 'I', 'None'), ('P3', 'I', 'None')");
        // P1's print count is raised through the app's own routine rather than by editing
        // PrintCount, so it changes as a real print would change it.
        DatabaseManager.incrementPaymentPrintNumber("P1", DocumentEventType.PaymentPrint);   // its receipt printed once

        Intent intent = new Intent(SFA.get(), ClientDetailsActivity.class).putExtra("route_point", DocumentsSeed.openVisit("L1"));
        client = Robolectric.buildActivity(ClientDetailsActivity.class, intent).setup();
        client.get().findViewById(R.id.btnActionMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.paymentsListAction).performClick();
        // The payments screen is built from the intent ClientDetailsActivity started, carrying the
        // customer extras that screen set.
        payments = Robolectric.buildActivity(PaymentsListActivity.class, shadowOf(client.get()).getNextStartedActivity()).setup();

        ListView list = (ListView) payments.get().findViewById(R.id.payments_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView number = (TextView) DocumentsSeed.row(list, 0).findViewById(R.id.paymentNumber);
        TextView value = (TextView) DocumentsSeed.row(list, 0).findViewById(R.id.paymentValue);
        TextView type = (TextView) DocumentsSeed.row(list, 1).findViewById(R.id.paymentType);
        assertEquals("101", number.getText().toString());
        // The ',' is swapped for '.' before comparing, so the test passes with either decimal
        // separator; 150.5 must show with two decimals.
        assertEquals("150.50", value.getText().toString().replace(',', '.'));
        // P2 has type 'o', and its row shows that type's label.
        assertEquals("Ordin de plata", type.getText().toString());
        // Neither sent: the printed one cannot be deleted, the other one can.
        assertFalse(DocumentsSeed.row(list, 0).findViewById(R.id.delete).isEnabled());
        assertTrue(DocumentsSeed.row(list, 1).findViewById(R.id.delete).isEnabled());

        // Rows as a fully allocated payment leaves them (no UnallocatedAmount): the printed one
        // opens read-only, the other one editable.
        list.performItemClick(DocumentsSeed.row(list, 0), 0, 0);
        // opened builds and then destroys the PaymentActivity, so only state prepared during
        // setup, such as the view-mode flag, is inspected.
        assertTrue(opened(payments.get()).getPresenter().getModel().isViewMode());
        list.performItemClick(DocumentsSeed.row(list, 1), 1, 1);
        assertFalse(opened(payments.get()).getPresenter().getModel().isViewMode());
    }

    @Test
    public void aReceiptPrintedToItsLimitAsksForACopyAndTheRequestOutlivesARotation() {
        // A print limit of 1, plus the one print recorded below, puts P1 at its limit. Params.load
        // and FastParams.Init run after the insert so both read the new limit.
        SFA.get().getDB().execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_Payment_MaxPrintNo', '1')");
        Params.load();
        FastParams.Init();
        DocumentsSeed.customerWithItems();
        SFA.get().getDB().execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentNo, PaymentType, PaymentDate, Amount, PrintCount) "
                + "values ('P1', 'C1', 'L1', '101', 'c', 1764590400, 150.5, 0)");
        SFA.get().getDB().execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('P1', 'I', 'None')");
        DatabaseManager.incrementPaymentPrintNumber("P1", DocumentEventType.PaymentPrint);
        client = Robolectric.buildActivity(ClientDetailsActivity.class,
                new Intent(SFA.get(), ClientDetailsActivity.class).putExtra("route_point", DocumentsSeed.openVisit("L1"))).setup();
        client.get().findViewById(R.id.btnActionMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.paymentsListAction).performClick();
        payments = Robolectric.buildActivity(PaymentsListActivity.class, shadowOf(client.get()).getNextStartedActivity()).setup();

        // the receipt's print button opens the request for another copy; the screen turns
        ListView list = (ListView) payments.get().findViewById(R.id.payments_list);
        // Print on a receipt at its limit opens a request dialog instead of printing, and idling
        // commits that dialog fragment before the recreate.
        DocumentsSeed.row(list, 0).findViewById(R.id.print).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation would. The request is then
        // found by its tag in the new activity's fragment manager, which shows the dialog fragment
        // survived.
        payments.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment request = (DialogFragment) payments.get().getFragmentManager().findFragmentByTag("DocumentComments");
        ((EditText) request.getDialog().findViewById(R.id.request_note)).setText("Clientul a pierdut chitanta");
        request.getDialog().findViewById(R.id.btnSave).performClick();
        // The getString calls right after the query read without moving the cursor, so
        // DocumentsSeed.query returns it already on the first row. Exactly one request must exist,
        // linked to P1, with the typed note and RequestConsumed 0.
        Cursor saved = DocumentsSeed.query("select DocumentObjectId, RequestNote, RequestConsumed from DocumentPrintRequest");
        assertEquals(1, saved.getCount());
        assertEquals("P1", saved.getString(0));
        assertEquals("Clientul a pierdut chitanta", saved.getString(1));
        assertEquals(0, saved.getInt(2));
        saved.close();
    }

    /**
     * Reads the intent the list started and checks it targets PaymentActivity. It then builds and
     * tears down that activity so none stays alive; the returned instance still holds the
     * presenter created during setup.
     */
    private PaymentActivity opened(PaymentsListActivity list) {
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, opened).setup();
        payment.pause().stop().destroy();
        return payment.get();
    }
}
