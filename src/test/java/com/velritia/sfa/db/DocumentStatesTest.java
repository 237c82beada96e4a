/*
 * Seeds two invoices and one unsynced cash payment for location l1. It checks what
 * InvoicesListAdapter allows for each UnitOfWork state, and which balances
 * DatabaseManager.getInvoices gives for payment allocation. row() renders adapter rows to find an
 * invoice by its number. invoice() finds a document in an allocation list the same way.
 */
package com.velritia.sfa.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.InvoicesListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unit-of-work state of a document decides what may still be done with it: only an invoice
 * not yet synced and not paid may be cancelled, and cancelling queues it for the next sync; a
 * payment not yet synced lowers the balance other payments see.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentStatesTest {

    private SQLiteDatabase db;

    @Before
    public void seed() {
        db = SFA.get().getDB();
        db.execSQL("insert into Customer (ObjectId, Name) values ('c1', 'Client')");
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('l1', 'c1', 'Sediu')");
        // 11: issued here, not synced; 12: synced, 300 open, of which a payment not synced yet allocated 40
        db.execSQL("insert into Document (ObjectId, DocumentType, DocumentNo, CustomerId, CustomerLocationId, InternalDate, OverdueDate, TotalValue, Sold) "
                + "values ('d1', 'F', '11', 'c1', 'l1', '2024-05-02 10:00:00', '2024-06-01', 100, null), "
                + "('d2', 'F', '12', 'c1', 'l1', '2024-05-01 10:00:00', '2024-05-31', 500, 300)");
        // p1 allocates all of its 40 to d2, so nothing of it is left unallocated.
        db.execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentType, Amount, UnallocatedAmount) values ('p1', 'c1', 'l1', 'c', 40, 0)");
        db.execSQL("insert into PaymentAllocation (PaymentId, DocumentId, Amount) values ('p1', 'd2', 40)");
        // d1 and p1 are in state None, meaning not synced; d2 is Posted, meaning synced.
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('d1', 'F', 'None'), ('d2', 'F', 'Posted'), ('p1', 'I', 'None')");
    }

    private static View row(InvoicesListAdapter adapter, Activity screen, String number) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflates each row anew, with no recycled view, and scans positions until the invoice
            // number matches.
            View row = adapter.getView(i, null, new FrameLayout(screen));
            if (number.equals(((TextView) row.findViewById(R.id.invoice_no)).getText().toString()))
                return row;
        }
        // A missing invoice fails the test, so callers can rely on getting a row back.
        throw new AssertionError("no invoice " + number);
    }

    @Test
    public void onlyAnUnsyncedUnpaidInvoiceCanBeCancelledAndTheCancelIsQueued() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        InvoicesListAdapter adapter = new InvoicesListAdapter(screen, null);
        adapter.setItems(DatabaseManager.getInvoices("l1", "Document.InternalDate", " DESC "));
        assertEquals(2, adapter.getCount());
        // Invoice 12 is synced, so its cancel button is hidden.
        assertEquals(View.INVISIBLE, row(adapter, screen, "12").findViewById(R.id.invoice_button_cancel).getVisibility());

        Button cancel = (Button) row(adapter, screen, "11").findViewById(R.id.invoice_button_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Confirms the cancellation question; the looper is then drained so the change is written
        // before it is queried.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = db.rawQuery("select d.DocumentStateId, u.ObjectState from Document d join UnitOfWork u on u.ObjectId = d.ObjectId "
                + "where d.ObjectId = 'd1'", null);
        c.moveToFirst();
        assertEquals(35, c.getInt(0));
        // The UnitOfWork row stays None, so the cancellation goes out with the next sync.
        assertEquals("None", c.getString(1));
        c.close();

        adapter.setItems(DatabaseManager.getInvoices("l1", "Document.InternalDate", " DESC "));
        cancel = (Button) row(adapter, screen, "11").findViewById(R.id.invoice_button_cancel);
        // After reloading, invoice 11's button is disabled and shows the cancelled label.
        assertFalse(cancel.isEnabled());
        assertEquals(screen.getString(R.string.label_canceled), cancel.getText().toString());
    }

    private static PaymentAllocationDocumentInfo invoice(ArrayList<PaymentAllocationDocumentInfo> list, String number) {
        // Matched by number suffix; null is returned when no document matches.
        for (PaymentAllocationDocumentInfo doc : list)
            if (doc.getNumber().endsWith(number))
                return doc;
        return null;
    }

    @Test
    public void anUnsyncedPaymentLowersTheBalanceOtherPaymentsSee() {
        // a new payment (as PaymentPresenter.refreshList asks for it)
        ArrayList<PaymentAllocationDocumentInfo> open = DatabaseManager.getInvoices(null, "c1", "l1", -1, true, true, true);
        // The unsynced payment's 40 is taken off the synced 300, leaving 260. Invoice 11 has a
        // null Sold but still shows its 100.
        assertEquals(260d, invoice(open, "12").getSold(), 0.001);
        assertEquals(100d, invoice(open, "11").getSold(), 0.001);

        // the payment itself sees the whole balance and its own allocation
        ArrayList<PaymentAllocationDocumentInfo> own = DatabaseManager.getInvoices("p1", "c1", "l1", -1, true, false, true);
        // Given p1's id and a false sixth argument, only d2, the invoice p1 is allocated to, comes
        // back.
        assertEquals(1, own.size());
        // The payment's own 40 is not deducted from the balance it sees, and it appears as the
        // allocated value instead.
        assertEquals(300d, own.get(0).getSold(), 0.001);
        assertEquals(40d, own.get(0).getAllocatedValue(), 0.001);

        // once synced, the back office's balance is taken as it is
        DatabaseManager.updateUnitOfWorkState("p1", "Posted", "Posted");
        open = DatabaseManager.getInvoices(null, "c1", "l1", -1, true, true, true);
        // The synced balance of 300 is used as it stands.
        assertEquals(300d, invoice(open, "12").getSold(), 0.001);
    }
}
