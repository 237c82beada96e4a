/*
 * Drives the payment screen under Robolectric along the user's own path: the customer details menu
 * starts it, amounts and invoice values go in through the numeric keyboard dialog, and the back
 * key runs the save questions. Every test starts from the same seeded customer, two posted
 * invoices and one payment number series. Each test then reads the Payment, PaymentAllocation and
 * DocumentNumber tables to check what was stored. The helpers idle the main looper after each
 * action, so dialogs, toasts and list rows exist before the next step looks for them.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.db.Params;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cash payment taken from the customer screen and allocated to the customer's open invoices,
 * oldest first, then saved with its allocations and number.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Tracks every screen a test opens so tearDown can close them all; this holds only if screens
     * are opened through it, as open does.
     */
    private final DocumentsSeed.Screens screens = new DocumentsSeed.Screens();
    private SQLiteDatabase db;

    /** C1/L1 with two synced open invoices (300 from 20 days ago, 500 from 5 days ago); payment series I 31. */
    @Before
    public void setUp() {
        DocumentsSeed.customerWithItems();
        db = SFA.get().getDB();
        // Both invoices have Sold equal to TotalValue, so each is wholly unpaid. F1's InternalDate
        // is 15 days older than F2's, which is why auto allocation fills F1 before F2.
        db.execSQL("insert into Document (ObjectId, DocumentType, DocumentPrefix, DocumentNo, CustomerId, CustomerLocationId, InternalDate, "
                + "OverdueDate, TotalValue, Sold) values "
                + "('F1', 'F', 'FV', '101', 'C1', 'L1', datetime('now', 'localtime', '-20 days'), datetime('now', 'localtime', '+10 days'), 300, 300), "
                + "('F2', 'F', 'FV', '102', 'C1', 'L1', datetime('now', 'localtime', '-5 days'), datetime('now', 'localtime', '+25 days'), 500, 500)");
        // Gives both invoices a Posted unit of work carrying an id; the two-row invoice list in
        // the first test rests on this seed as a whole.
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CharismaId) values ('F1', 'F', 'Posted', 9001), ('F2', 'F', 'Posted', 9002)");
        db.execSQL("insert or replace into DocumentNumber (DocumentType, Prefix, NextNumber, MaxNumber) values ('I', 'CH', 31, 999)");
    }

    @After
    public void tearDown() {
        // Runs after every test so no activity from one test lingers into the next.
        screens.closeAll();
    }

    /**
     * Opens through the tracker, then drains the main looper so posted work such as list filling
     * finishes before the caller inspects the screen.
     */
    private <A extends Activity> A open(Class<A> cls, Intent intent) {
        A screen = screens.open(cls, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Opens the customer's details for an open visit at L1 and picks the new-payment action from
     * the menu dialog. It then starts whatever intent the customer screen fired. Asserting the
     * target class first makes a miswired action fail here, not at a later view lookup.
     */
    private PaymentActivity paymentFromClientDetails() {
        ClientDetailsActivity client = open(ClientDetailsActivity.class,
                new Intent(SFA.get(), ClientDetailsActivity.class).putExtra("route_point", DocumentsSeed.openVisit("L1")));
        client.findViewById(R.id.btnActionMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.newPaymentAction).performClick();
        Intent started = shadowOf(client).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        return open(PaymentActivity.class, started);
    }

    /** Taps the amount and types it on the numeric keyboard. */
    private static void typeAmount(PaymentActivity pay, int... digits) {
        typeOn(pay.findViewById(R.id.collected_value_edit), digits);
    }

    /** Taps a value field (the amount or an invoice row's collected value) and types it on the numeric keyboard. */
    private static void typeOn(View field, int... digits) {
        // The click pops the keyboard, which is then the latest dialog. Clear comes first so the
        // typed digits replace whatever value the keyboard opens with, such as 300 left by auto
        // allocation.
        field.performClick();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        keyboard.findViewById(R.id.btnDigitClear).performClick();
        for (int digit : digits)
            keyboard.findViewById(digit).performClick();
        // Enter commits the value; the idle lets the screen update its totals and show any refusal
        // toast before the test asserts.
        keyboard.findViewById(R.id.btnDigitEnter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks a drawer page by position; the tests use 1 for the allocations page. The row view is
     * built through the adapter because performItemClick takes a view.
     */
    private static void drawerTo(PaymentActivity pay, int position) {
        ListView drawer = (ListView) pay.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes a DialogInterface button constant, clicks that button on the newest alert dialog and
     * idles, so the next dialog or the finish is in place.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back, "Da" to the save, "Nu" to the receipt: the payment is saved and the screen closes. */
    private static void saveOnClose(PaymentActivity pay, String expectedQuestion) {
        pay.onBackPressed();
        // The first question carries the formatted total, so each caller also checks the amount
        // about to be saved.
        assertEquals(expectedQuestion, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only the opening of the receipt question is matched.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Doriti sa tipariti chitanta"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Finishing after these two answers shows that the save went through and the screen
        // closed.
        assertTrue(pay.isFinishing());
    }

    /**
     * Returns all saved allocations as one string of DocumentId=Amount/IsChecked parts joined by
     * ';', for example "F1=300/0;F2=100/0". A null IsChecked reads as 0. The ordered subquery
     * keeps the parts in DocumentId order.
     */
    private String allocations() {
        Cursor a = DocumentsSeed.query("select group_concat(DocumentId || '=' || Amount || '/' || ifnull(IsChecked, 0), ';') from "
                + "(select * from PaymentAllocation order by DocumentId)");
        String result = a.getString(0);
        a.close();
        return result;
    }

    @Test
    public void cashPaymentTickedOnAnInvoiceOfTheAllocationsListIsSaved() {
        PaymentActivity pay = paymentFromClientDetails();
        // The title names the customer and location that customerWithItems seeds.
        assertEquals("Incasare noua: Alimentara Rapsodia SRL - Magazin Centru", pay.getTitle().toString());
        drawerTo(pay, 1);                                                  // "Alocari"
        ListView invoices = (ListView) pay.findViewById(R.id.list);
        // Both open invoices of L1 are listed; row 0 shows F1 as prefix and number joined, FV101.
        assertEquals(2, invoices.getCount());
        assertEquals("FV101", ((TextView) DocumentsSeed.row(invoices, 0).findViewById(R.id.item_invoice_number)).getText().toString());

        DocumentsSeed.row(invoices, 1).findViewById(R.id.invoice_check).performClick();   // pays FV102 whole
        // Ticking fills the row with the invoice's whole Sold of 500, and the allocated total at
        // the top follows.
        assertEquals("500.00", ((TextView) DocumentsSeed.row(invoices, 1).findViewById(R.id.item_collected_value)).getText().toString());
        assertEquals(" 500.00", ((TextView) pay.findViewById(R.id.invoice_allocation_text)).getText().toString());
        saveOnClose(pay, "Salvati incasarea in valoare de 500.00?");

        // The join checks the payment row and the unit of work created with it in one read.
        Cursor p = DocumentsSeed.query("select p.ObjectId, p.PaymentPrefix, p.PaymentNo, p.PaymentType, p.Amount, p.UnallocatedAmount, p.CustomerId, "
                + "p.CustomerLocationId, u.ObjectType, u.ObjectState from Payment p join UnitOfWork u on u.ObjectId = p.ObjectId");
        assertEquals(1, p.getCount());
        assertEquals("CH", p.getString(1));
        assertEquals("31", p.getString(2));
        assertEquals("c", p.getString(3));
        assertEquals(500d, p.getDouble(4), 0.001);
        // The whole 500 went to F2, so nothing is left unallocated.
        assertEquals(0d, p.getDouble(5), 0.001);
        assertEquals("C1", p.getString(6));
        assertEquals("L1", p.getString(7));
        // The new unit of work has type I, the type of the number series, and state None rather
        // than the invoices' Posted.
        assertEquals("I", p.getString(8));
        assertEquals("None", p.getString(9));
        p.close();
        // The ticked box is stored as IsChecked 1 on F2's allocation only.
        assertEquals("F2=500/1", allocations());
        Cursor n = DocumentsSeed.query("select NextNumber from DocumentNumber where DocumentType = 'I'");
        // The series moved from 31 to 32 after handing out 31.
        assertEquals(32, n.getInt(0));
        n.close();
    }

    @Test
    public void theAllocateButtonFillsTheOldestInvoicesFirst() {
        PaymentActivity pay = paymentFromClientDetails();
        typeAmount(pay, R.id.btnDigit4, R.id.btnDigit0, R.id.btnDigit0);
        // With 400 against invoices of 300 and 500, the older F1 takes its full 300 and the
        // remaining 100 goes to F2. Rows filled this way are stored with IsChecked 0.
        pay.findViewById(R.id.allocate_button).performClick();
        assertEquals(pay.getString(R.string.allocation_auto), ShadowToast.getTextOfLatestToast());
        saveOnClose(pay, "Salvati incasarea in valoare de 400.00?");
        assertEquals("F1=300/0;F2=100/0", allocations());
    }

    @Test
    public void theSaveStopsOnAnUnallocatedAmountRefusedOnTheDailyCashCapAndOnAClosedDay() {
        // Three save attempts on one 400 payment that is never allocated; none of them may store
        // anything.
        PaymentActivity pay = paymentFromClientDetails();
        typeAmount(pay, R.id.btnDigit4, R.id.btnDigit0, R.id.btnDigit0);

        pay.onBackPressed();                                              // nothing allocated: asks, "Nu" stays
        // With nothing allocated, the first back press asks about the unallocated amount instead
        // of offering the save.
        assertEquals(pay.getString(R.string.payment_unallocated_amount),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(pay.isFinishing());

        // 4800 already taken in cash today at this address: 400 more is over the 5000 cap
        db.execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentNo, PaymentType, PaymentDate, Amount) "
                + "values ('P0', 'C1', 'L1', '30', 'c', strftime('%s', date('now', 'localtime'), 'utc'), 4800)");
        // Answering yes passes the unallocated check and reaches the cash cap. 4800 already taken
        // plus 400 gives 5200, over 5000, so a toast refuses and the screen stays. P0's
        // PaymentDate is the start of today as Unix seconds.
        pay.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);                          // keep the unallocated amount
        assertEquals("Limita admisa de 5000 de ron a fost depasita", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // once the day's bordereau is made, no payment of that day is saved
        db.execSQL("delete from Payment");
        // Removing P0 takes the cap out of the way; the bordereau dated now closes today.
        db.execSQL("insert into PaymentBordereau (PaymentBordereauId, DocumentDate) values ('B1', datetime('now', 'localtime'))");
        // No answer is given before the bordereau message appears, so this check runs ahead of the
        // unallocated-amount question.
        pay.onBackPressed();
        assertEquals(pay.getString(R.string.payment_borderea_already_exists),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(pay.isFinishing());
        // A count of zero confirms that none of the refused attempts wrote a payment.
        Cursor c = DocumentsSeed.query("select count(*) from Payment");
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void aCollectedValueRetypedOnAnAllocatedInvoiceKeepsOneAllocation() {
        // no default location filter, so the Alocari page keeps what the General page holds
        db.execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_PaymentFiltersDefault', '0')");
        // Reloads the parameters so the row just inserted takes effect; it must happen before the
        // screen opens.
        Params.load();
        PaymentActivity pay = paymentFromClientDetails();
        typeAmount(pay, R.id.btnDigit4, R.id.btnDigit0, R.id.btnDigit0);
        pay.findViewById(R.id.allocate_button).performClick();            // F1 300, F2 100
        drawerTo(pay, 1);
        ListView invoices = (ListView) pay.findViewById(R.id.list);
        // Retypes both rows to 200, from 300 and 100, keeping the total at 400. The saved result
        // has exactly one allocation per invoice carrying the new value.
        typeOn(DocumentsSeed.row(invoices, 0).findViewById(R.id.item_collected_value), R.id.btnDigit2, R.id.btnDigit0, R.id.btnDigit0);
        typeOn(DocumentsSeed.row(invoices, 1).findViewById(R.id.item_collected_value), R.id.btnDigit2, R.id.btnDigit0, R.id.btnDigit0);
        saveOnClose(pay, "Salvati incasarea in valoare de 400.00?");
        assertEquals("F1=200/0;F2=200/0", allocations());
    }

    @Test
    public void theManualBoxTickedOnAnInvoiceWithATypedValueKeepsOneAllocation() {
        // no default location filter, so the Alocari page keeps what the General page holds
        db.execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_PaymentFiltersDefault', '0')");
        Params.load();
        PaymentActivity pay = paymentFromClientDetails();
        // 300 is typed on the amount and again on F1, then the manual box is ticked. The
        // allocation is stored once, with IsChecked 0, unlike the check box in the first test.
        typeAmount(pay, R.id.btnDigit3, R.id.btnDigit0, R.id.btnDigit0);
        drawerTo(pay, 1);
        ListView invoices = (ListView) pay.findViewById(R.id.list);
        typeOn(DocumentsSeed.row(invoices, 0).findViewById(R.id.item_collected_value), R.id.btnDigit3, R.id.btnDigit0, R.id.btnDigit0);
        DocumentsSeed.row(invoices, 0).findViewById(R.id.invoice_check_manual).performClick();
        saveOnClose(pay, "Salvati incasarea in valoare de 300.00?");
        assertEquals("F1=300/0", allocations());
    }

    @Test
    public void aNegativeAmountTypedWithTheSignKeyIsRefused() {
        PaymentActivity pay = paymentFromClientDetails();
        typeAmount(pay, R.id.btnDigitPlus, R.id.btnDigitPlus, R.id.btnDigit1);   // "-1"
        // The refused value leaves the field at 0.00 and shows a minimum-value toast.
        assertEquals("0.00", ((TextView) pay.findViewById(R.id.collected_value_edit)).getText().toString());
        assertEquals("Valoarea introdusa este sub valoarea minima admisa", ShadowToast.getTextOfLatestToast());
    }
}
