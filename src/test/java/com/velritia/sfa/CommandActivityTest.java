package com.velritia.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.velritia.sfa.model.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders and invoices are created, edited and shown in CommandActivity as the customer screen and
 * the orders list start it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        DocumentsSeed.customerWithItems();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
    }

    private <A extends Activity> A open(Class<A> cls, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Customer screen with an open visit, action menu entry, "no" to the stock sync: the editor it starts. */
    private CommandActivity newDocumentFromClientDetails(int action) {
        Intent intent = new Intent(SFA.get(), ClientDetailsActivity.class).putExtra("route_point", DocumentsSeed.openVisit());
        ClientDetailsActivity client = open(ClientDetailsActivity.class, intent);
        client.findViewById(R.id.btnActionMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        AlertDialog stockSync = ShadowAlertDialog.getLatestAlertDialog();
        if (stockSync != null && stockSync.isShowing())
            stockSync.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(client).getNextStartedActivityForResult().intent;
        return open(CommandActivity.class, started);
    }

    /** Clicks a product of the list and types its quantity on the keyboard. */
    private void addProduct(CommandActivity activity, int position, int digitButton) throws Exception {
        final ListView products = (ListView) activity.findViewById(R.id.productsList);
        DocumentsSeed.waitFor(() -> products.getAdapter().getCount() == 2);
        products.performItemClick(DocumentsSeed.row(products, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        keyboard.findViewById(R.id.btnDigitClear).performClick();
        keyboard.findViewById(digitButton).performClick();
        keyboard.findViewById(R.id.btnDigitEnter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveOnClose(CommandActivity activity) {
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Salvati documentul?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static Cursor query(String sql) {
        Cursor c = SFA.get().getDB().rawQuery(sql, null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void newOrderWithTwoProductsIsSavedWithItsLinesAndTotals() throws Exception {
        CommandActivity activity = newDocumentFromClientDetails(R.id.newCommandAction);
        addProduct(activity, 0, R.id.btnDigit3);   // Apa minerala 2L: 3 x 2.50 + 19%
        addProduct(activity, 1, R.id.btnDigit2);   // Paine alba 500g: 2 x 4.00 + 9%
        saveOnClose(activity);

        Cursor o = query("select o.OrderNo, o.CustomerId, o.CustomerLocationId, o.Amount, o.TotalValue, o.IsNotOrder, "
                + "u.ObjectType, u.ObjectState, o.ObjectId from Orders o join UnitOfWork u on u.ObjectId = o.ObjectId");
        assertEquals(1, o.getCount());
        assertEquals("12", o.getString(0));
        assertEquals("C1", o.getString(1));
        assertEquals("L1", o.getString(2));
        assertEquals(15.5, o.getDouble(3), 0.001);
        assertEquals(8.93 + 8.72, o.getDouble(4), 0.001);
        assertEquals(0, o.getInt(5));
        assertEquals("CO", o.getString(6));
        assertEquals("None", o.getString(7));
        String orderId = o.getString(8);
        o.close();

        Cursor d = query("select ItemId, Qty, Price, Amount, VATAmount, TotalAmount from OrderDetail where ObjectId = '" + orderId
                + "' order by ItemId");
        assertEquals(2, d.getCount());
        assertEquals(10, d.getInt(0));
        assertEquals(3, d.getDouble(1), 0.001);
        assertEquals(7.5, d.getDouble(3), 0.001);
        assertEquals(8.93, d.getDouble(5), 0.001);
        d.moveToNext();
        assertEquals(11, d.getInt(0));
        assertEquals(2, d.getDouble(1), 0.001);
        assertEquals(8, d.getDouble(3), 0.001);
        assertEquals(0.72, d.getDouble(4), 0.001);
        d.close();
        Cursor n = query("select NextNumber from DocumentNumber where DocumentType = 'CO'");
        assertEquals(13, n.getInt(0));
        n.close();
    }
}
