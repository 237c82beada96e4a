/*
 * Checks how documents take numbers from the DocumentNumber series. Orders and invoices are
 * created through OrderPresenter. Payments are saved through PaymentActivity's amount keypad and
 * its back-press confirmations. The order series is edited on DocumentNumbersActivity. next()
 * reads NextNumber, which is what a series will hand out next. Parameters a test sets are removed
 * after it, so payment number reuse does not carry over.
 */
package com.velritia.sfa.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velritia.sfa.PaymentActivity;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.documentnumber.DocumentNumbersActivity;
import com.velritia.sfa.models.order.OrderPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Document numbers: each document type draws from its own DocumentNumber series; a payment takes
 * its number when saved and a freed payment number is handed out again; the next number stays
 * below the maximum set on the numbers screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentNumberingTest {

    private SQLiteDatabase db;

    @Before
    public void seed() {
        db = SFA.get().getDB();
        db.execSQL("insert into Customer (ObjectId, Name) values ('c1', 'Client')");
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('l1', 'c1', 'Sediu')");
    }

    @After
    public void resetParams() {
        // Removes every parameter and reloads, so values loaded by one test do not stay in effect
        // for the next.
        db.execSQL("delete from InitializationParam");
        Params.load();
    }

    private int next(String type) {
        // Expects a row for the type; moveToFirst is unchecked, so a missing type fails at getInt.
        Cursor c = db.rawQuery("select NextNumber from DocumentNumber where DocumentType = ?", new String[] { type });
        c.moveToFirst();
        int next = c.getInt(0);
        c.close();
        return next;
    }

    private OrderPresenter newDocument(boolean invoice) {
        OrderPresenter presenter = new OrderPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        // The helper sets invoice mode before initNewOrder and draws the invoice number after it.
        if (invoice)
            presenter.getModel().setInvoice();
        presenter.initNewOrder("l1", "Client", "Sediu", null);
        if (invoice)
            presenter.getModel().initNewInvoice();
        return presenter;
    }

    @Test
    public void ordersAndInvoicesDrawFromTheirOwnSeries() {
        // Each new order takes the next CO number, 1 then 2, leaving NextNumber at 3.
        assertEquals("1", newDocument(false).getModel().getOrder().getOrderNumber());
        assertEquals("2", newDocument(false).getModel().getOrder().getOrderNumber());

        OrderPresenter invoice = newDocument(true);
        assertEquals("1", invoice.getModel().getInvoice().getInvoiceNumber());
        // The invoice's order number is "F-" plus the invoice number. The F series moves to 2
        // while CO stays at 3.
        assertEquals("F-1", invoice.getModel().getOrder().getOrderNumber());
        assertEquals(3, next("CO"));
        assertEquals(2, next("F"));
    }

    private PaymentActivity openPaymentAndSave(String amountDigit) {
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, new Intent(SFA.get(), PaymentActivity.class)
                .putExtra("customer_name", "Client").putExtra("customer_location_name", "Sediu")
                .putExtra("customer_id", "c1").putExtra("customer_location_id", "l1")).setup().get();
        // Lets work the screen posts during setup finish before the keypad is used.
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the keypad dialog; clear, then a single digit, then enter makes the amount 5 or 7.
        // Any argument other than "5" selects 7.
        screen.findViewById(R.id.collected_value_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigitClear).performClick();
        ShadowDialog.getLatestDialog().findViewById(amountDigit.equals("5") ? R.id.btnDigit5 : R.id.btnDigit7).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigitEnter).performClick();
        return screen;
    }

    private static String shownNumber(Activity screen) {
        return ((EditText) screen.findViewById(R.id.invoice_number_edit)).getText().toString();
    }

    /** Back, then "Da" on each question (amount left unallocated, save the document). */
    private static void backAndConfirm(Activity screen) {
        screen.onBackPressed();
        // Remembers the dialog last answered. The loop stops when the latest dialog is that same
        // one or is no longer showing, meaning no new question came up.
        AlertDialog answered = null;
        AlertDialog question;
        while ((question = ShadowAlertDialog.getLatestAlertDialog()) != answered && question.isShowing()) {
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            answered = question;
        }
    }

    @Test
    public void aDeletedCashPaymentNumberIsHandedOutAgain() {
        db.execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_Payment_ReuseDeletedNo', '1')");
        Params.load();
        db.execSQL("update DocumentNumber set NextNumber = 5, Prefix = 'A' where DocumentType = 'I'");

        PaymentActivity first = openPaymentAndSave("5");
        assertEquals("5", shownNumber(first));
        backAndConfirm(first);
        assertEquals(6, next("I"));                                    // the series moves when the payment is saved

        String paymentId = first.getPresenter().getModel().getDocument().getObjectId();
        // Frees number 5, which the reuse parameter lets the next payment take.
        DatabaseManager.deletePaymentById(paymentId);                  // as the payments list does

        PaymentActivity second = openPaymentAndSave("7");
        // The second payment takes the freed 5 instead of 6.
        assertEquals("5", shownNumber(second));
        backAndConfirm(second);
        assertEquals(6, next("I"));                                    // a reused number leaves the series alone
        // The freed number is consumed by that reuse, so none is left for type I.
        assertNull(DatabaseManager.getDeletedDocumentNumber("I"));
    }

    @Test
    public void theNumbersScreenSavesASeriesOnlyBelowItsMaximum() {
        // The CO series is put on local settings before the numbers screen is created.
        db.execSQL("update DocumentNumber set UseLocalSettings = 1 where DocumentType = 'CO'");
        Activity screen = Robolectric.buildActivity(DocumentNumbersActivity.class).setup().get();
        View orders = screen.getFragmentManager().findFragmentById(R.id.orderFragment).getView();

        ((EditText) orders.findViewById(R.id.txOrderSerie)).setText("CMD");
        ((EditText) orders.findViewById(R.id.txOrderNumber)).setText("70");
        ((EditText) orders.findViewById(R.id.txOrderNumberMax)).setText("50");
        // 70 is over the maximum of 50, so the save is refused and the series stays at 1.
        orders.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.invoice_number_save_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, next("CO"));

        ((EditText) orders.findViewById(R.id.txOrderNumberMax)).setText("500");
        // With a maximum of 500 the save goes through, and the next order takes 70, moving the
        // series to 71.
        orders.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.invoice_number_save_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("70", newDocument(false).getModel().getOrder().getOrderNumber());
        assertEquals(71, next("CO"));
    }
}
