/*
 * Checks the event chain a document screen runs when the user presses back. A Recorder registered
 * on the shared EventBus collects the first post of each event class in order, which shows which
 * steps ran. A new expense slip must ask for confirmation, then save as an unsynced AE unit of
 * work and close. Reopened unchanged, it must close without asking. A cheque payment without a
 * number must stop at validation with a toast, stay open and write nothing. Screens are opened
 * through a helper that closes them after each test.
 */
package com.velritia.sfa.model;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.velritia.sfa.AgentExpenseSlipActivity;
import com.velritia.sfa.DocumentsSeed;
import com.velritia.sfa.PaymentActivity;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving a document runs validate, before-save (confirmation), save, completed, then close; a
 * failed validation stops the chain.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveDocumentChainTest {

    /** Records the first post of each event class, in order. */
    public static class Recorder {
        /**
         * Keeps only first occurrences, so repeated posts of an event don't hide the order in
         * which steps first ran.
         */
        public final List<String> seen = new ArrayList<String>();

        /**
         * The bus delivers every posted event here regardless of its class.
         */
        public void onEvent(Object event) {
            String name = event.getClass().getSimpleName();
            if (!seen.contains(name))
                seen.add(name);
        }
    }

    private final Recorder recorder = new Recorder();
    private final DocumentsSeed.Screens screens = new DocumentsSeed.Screens();

    /** The bus outlives a test: screens left open would still receive the next test's events. */
    @After
    public void tearDown() {
        // Unregistering is safe even when a test registered the recorder only partway through.
        EventBus.get().unregister(recorder);
        screens.closeAll();
    }

    @Test
    public void backOnANewExpenseSlipSavesItAfterConfirmationAndCloses() {
        // Registered before the screen opens so the full chain from back onwards is recorded.
        EventBus.get().register(recorder);
        AgentExpenseSlipActivity activity = screens.open(AgentExpenseSlipActivity.class, null);

        // amount through the numeric keyboard, comment typed in
        activity.findViewById(R.id.amount_edit).performClick();
        // Clear, 4, 5, Enter enters 45, checked in the saved row below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigitClear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigit4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigit5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigitEnter).performClick();
        ((EditText) activity.findViewById(R.id.expense_comment_edit)).setText("Parcare");

        // Back starts the chain; the screen must not finish until the save is confirmed.
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Salvati documentul?", shadowOf(confirm).getMessage().toString());
        assertFalse(activity.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after confirming, including the close.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Back posts CloseActivityEvent first, which leads to the save chain; each class appears
        // once in first-post order.
        assertEquals(Arrays.asList("CloseActivityEvent", "SaveDocumentEvent", "ValidateDocumentEvent",
                "OnBeforeSaveDocumentEvent", "SaveDocumentCompletedEvent", "BeforeCloseActivityEvent"), recorder.seen);

        // Joins the UnitOfWork row that queues the slip for sync.
        Cursor c = SFA.get().getDB().rawQuery("select es.ObjectId, es.Amount, es.Comments, u.ObjectType, u.ObjectState "
                + "from AgentExpenseSlip es join UnitOfWork u on u.ObjectId = es.ObjectId", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String objectId = c.getString(0);
        assertEquals(45d, c.getDouble(1), 0.001);
        assertEquals("Parcare", c.getString(2));
        // AE is the slip's unit-of-work type, and None means not yet synced.
        assertEquals("AE", c.getString(3));
        assertEquals("None", c.getString(4));
        c.close();

        // opened again from the list: loaded unchanged, so back closes without asking to save
        Intent edit = new Intent(SFA.get(), AgentExpenseSlipActivity.class).putExtra("object_id", objectId);
        AgentExpenseSlipActivity again = screens.open(AgentExpenseSlipActivity.class, edit);
        assertEquals("Parcare", ((EditText) again.findViewById(R.id.expense_comment_edit)).getText().toString());
        assertFalse(again.getPresenter().isReadOnly());
        // The latest dialog is kept so the check below can prove back opens no new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // Same instance: no confirmation was shown because nothing changed.
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backOnAPaymentWithoutNumberFailsValidationAndStaysOpen() {
        PaymentActivity activity = screens.open(PaymentActivity.class, new Intent(SFA.get(), PaymentActivity.class)
                .putExtra("customer_name", "Client").putExtra("customer_location_name", "Sediu"));
        // Lets the payment screen finish its posted setup before the spinner is changed.
        shadowOf(Looper.getMainLooper()).idle();

        // CEC: the number is typed by hand; it is left empty
        ((Spinner) activity.findViewById(R.id.payment_type_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.collected_value_edit).performClick();
        // Clear, 1, 0, 0, Enter enters an amount of 100, so only the missing number fails
        // validation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigitClear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigit1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigit0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigit0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigitEnter).performClick();

        // Registered only now so the setup's own events aren't recorded.
        EventBus.get().register(recorder);
        activity.onBackPressed();

        assertEquals("Trebuie completat numarul de incasare!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Validation failed, so no before-save, save-completed or close events follow.
        assertEquals(Arrays.asList("CloseActivityEvent", "SaveDocumentEvent", "ValidateDocumentEvent"), recorder.seen);
        // A null objectId shows the document was never saved.
        assertNull(activity.getPresenter().getModel().getDocument().getObjectId());
        // No Payment row exists, so nothing reached the database.
        Cursor c = SFA.get().getDB().rawQuery("select count(*) from Payment", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
