package com.velritia.sfa.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.velritia.sfa.AgentExpenseSlipActivity;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.model.events.NullEvent;
import com.velritia.sfa.model.events.SaveDocumentEvent;
import com.velritia.sfa.models.payment.PaymentPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

/**
 * Saving a document runs validate, before-save (confirmation), save, completed, then close; a
 * failed validation stops the chain.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveDocumentChainTest {

    /** Records the first post of each event class, in order. */
    public static class Recorder {
        public final List<String> seen = new ArrayList<String>();

        public void onEvent(Object event) {
            String name = event.getClass().getSimpleName();
            if (!seen.contains(name))
                seen.add(name);
        }
    }

    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() {
        EventBus.get().unregister(recorder);
    }

    @Test
    public void backOnANewExpenseSlipSavesItAfterConfirmationAndCloses() {
        EventBus.get().register(recorder);
        ActivityController<AgentExpenseSlipActivity> screen = Robolectric.buildActivity(AgentExpenseSlipActivity.class).setup();
        AgentExpenseSlipActivity activity = screen.get();

        // amount through the numeric keyboard, comment typed in
        activity.findViewById(R.id.amount_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigitClear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigit4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigit5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDigitEnter).performClick();
        ((EditText) activity.findViewById(R.id.expense_comment_edit)).setText("Parcare");

        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Salvati documentul?", org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        assertFalse(activity.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("CloseActivityEvent", "SaveDocumentEvent", "ValidateDocumentEvent",
                "OnBeforeSaveDocumentEvent", "SaveDocumentCompletedEvent", "BeforeCloseActivityEvent"), recorder.seen);

        Cursor c = SFA.get().getDB().rawQuery("select es.ObjectId, es.Amount, es.Comments, u.ObjectType, u.ObjectState "
                + "from AgentExpenseSlip es join UnitOfWork u on u.ObjectId = es.ObjectId", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String objectId = c.getString(0);
        assertEquals(45d, c.getDouble(1), 0.001);
        assertEquals("Parcare", c.getString(2));
        assertEquals("AE", c.getString(3));
        assertEquals("None", c.getString(4));
        c.close();
        screen.pause().stop().destroy();

        // opened again from the list: loaded unchanged, so back closes without asking to save
        Intent edit = new Intent(SFA.get(), AgentExpenseSlipActivity.class).putExtra("object_id", objectId);
        ActivityController<AgentExpenseSlipActivity> again = Robolectric.buildActivity(AgentExpenseSlipActivity.class, edit).setup();
        assertEquals("Parcare", ((EditText) again.get().findViewById(R.id.expense_comment_edit)).getText().toString());
        assertFalse(again.get().getPresenter().isReadOnly());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        again.pause().stop().destroy();
    }

    @Test
    public void failedPaymentValidationStopsTheChainBeforeSaving() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentPresenter presenter = new PaymentPresenter(host);
        ((SyncPresenter<?>) presenter).initDocument(new Intent());
        presenter.getModel().getDocument().setAmount(100d);
        presenter.getModel().getDocument().setPaymentNumber(null);

        EventBus.get().register(recorder);
        EventBus.get().register(presenter);
        try {
            NullEvent caller = new NullEvent();
            EventBus.get().post(caller.triggerEvent(SaveDocumentEvent.class));

            assertEquals(Boolean.FALSE, caller.getResponseFrom(SaveDocumentEvent.class));
            assertEquals("Trebuie completat numarul de incasare!", ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList("SaveDocumentEvent", "ValidateDocumentEvent", "NullEvent"), recorder.seen);
            assertNull(presenter.getModel().getDocument().getObjectId());
            Cursor c = SFA.get().getDB().rawQuery("select count(*) from Payment", null);
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
            c.close();
        } finally {
            EventBus.get().unregister(presenter);
        }
    }
}
