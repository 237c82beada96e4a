/*
 * Robolectric tests of CommandActivity, the editor for orders, invoices and internal delivery
 * notes, over the DocumentsSeed customer with two items. Each test reaches the editor the way the
 * app does: through the customer screen's action menu with an open visit, or by clicking a row of
 * an orders or delivery-note list. It then picks products and types quantities on the digit
 * keyboard dialog. It saves through the back press and the "Salvati documentul?" confirmation.
 * Last, it reads the stored rows back with DocumentsSeed.query: Orders, OrderDetail, Document,
 * DocumentDetail, DocumentNumber and the stock-allocation rows. The helpers are meant to be called
 * in that order. Every screen opened goes through the shared Screens instance, so tearDown can
 * close it.
 */
package com.velritia.sfa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.db.Utils;


import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders and invoices are created, edited and shown in CommandActivity as the customer screen and
 * the orders list start it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {

    /**
     * Collects each activity the test builds, so tearDown can close them all, including the
     * customer and list screens the editor was started from.
     */
    private final DocumentsSeed.Screens screens = new DocumentsSeed.Screens();

    @Before
    public void setUp() {
        // Seeds the customer C1 with location L1, the two items and their prices, which every
        // worked total below relies on.
        DocumentsSeed.customerWithItems();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** Customer screen with an open visit, action menu entry, "no" to the stock sync: the editor it starts. */
    private CommandActivity newDocumentFromClientDetails(int action) {
        // The customer screen needs a route point with a visit already open, or the action menu
        // would not lead to a new document.
        return newDocumentFromClientDetails(screens.open(ClientDetailsActivity.class, new Intent(SFA.get(), ClientDetailsActivity.class)
                .putExtra("route_point", DocumentsSeed.openVisit("L1"))), action);
    }

    private CommandActivity newDocumentFromClientDetails(ClientDetailsActivity client, int action) {
        client.findViewById(R.id.btnActionMenu).performClick();
        // The menu is a dialog; action is the id of its entry, such as a new order, invoice or
        // internal delivery note.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        AlertDialog stockSync = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert may be absent or an earlier one already closed. Only a showing dialog
        // is taken to be the stock-sync question, and "no" skips the sync.
        if (stockSync != null && stockSync.isShowing())
            stockSync.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor is started for a result. This is what lets the online-order test hand the
        // editor's result code back to the customer screen.
        Intent started = shadowOf(client).getNextStartedActivityForResult().intent;
        return screens.open(CommandActivity.class, started);
    }

    /** Clicks a product of the list and types its quantity on the keyboard. */
    private void addProduct(CommandActivity activity, int position, int digitButton) throws Exception {
        final ListView products = (ListView) activity.findViewById(R.id.productsList);
        // The product list loads asynchronously, so clicks wait until both seeded items are
        // present; position 0 is the water and 1 the bread.
        DocumentsSeed.waitFor(() -> products.getAdapter().getCount() == 2);
        products.performItemClick(DocumentsSeed.row(products, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        keyboard.findViewById(R.id.btnDigitClear).performClick();
        // Clear then a single digit then Enter sets the quantity to exactly that digit, whatever
        // the keyboard showed before.
        keyboard.findViewById(digitButton).performClick();
        keyboard.findViewById(R.id.btnDigitEnter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveOnClose(CommandActivity activity) {
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Closing an edited document must ask to save it; the positive button saves and finishes
        // the editor.
        assertEquals("Salvati documentul?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newOrderWithTwoProductsIsSavedWithItsLinesAndTotals() throws Exception {
        CommandActivity activity = newDocumentFromClientDetails(R.id.newCommandAction);
        addProduct(activity, 0, R.id.btnDigit3);   // Apa minerala 2L: 3 x 2.50 + 19%
        addProduct(activity, 1, R.id.btnDigit2);   // Paine alba 500g: 2 x 4.00 + 9%
        saveOnClose(activity);

        Cursor o = DocumentsSeed.query("select o.OrderNo, o.CustomerId, o.CustomerLocationId, o.Amount, o.TotalValue, o.IsNotOrder, "
                + "u.ObjectType, u.ObjectState, o.ObjectId, o.ExtOrderStatusId from Orders o join UnitOfWork u on u.ObjectId = o.ObjectId");
        assertEquals(1, o.getCount());
        assertEquals("12", o.getString(0));
        assertEquals("C1", o.getString(1));
        assertEquals("L1", o.getString(2));
        // Amount is the sum without VAT: 3 × 2.50 + 2 × 4.00 = 15.50. TotalValue adds VAT per
        // line, 7.50 × 1.19 = 8.925, shown as 8.93, and 8.00 × 1.09 = 8.72, for 17.65.
        assertEquals(15.5, o.getDouble(3), 0.001);
        assertEquals(8.93 + 8.72, o.getDouble(4), 0.001);
        assertEquals(0, o.getInt(5));
        // ExtOrderStatusId 0 marks the order released. The new total stays within the seeded
        // credit limit, so no credit warning is raised.
        assertEquals(0, o.getInt(9));   // within the credit limit: released, not a credit warning
        assertEquals("CO", o.getString(6));
        assertEquals("None", o.getString(7));
        String orderId = o.getString(8);
        o.close();

        Cursor d = DocumentsSeed.query("select ItemId, Qty, Price, Amount, VATAmount, TotalAmount from OrderDetail where ObjectId = '" + orderId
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
        Cursor n = DocumentsSeed.query("select NextNumber from DocumentNumber where DocumentType = 'CO'");
        // The order took number 12 from the CO series, which then advances to 13.
        assertEquals(13, n.getInt(0));
        n.close();
    }

    @Test
    public void newInvoiceTakesItsNumberFromTheSeriesAndIsSavedAsADocument() throws Exception {
        CommandActivity activity = newDocumentFromClientDetails(R.id.newInvoiceAction);
        addProduct(activity, 1, R.id.btnDigit2);   // Paine alba 500g: 2 x 4.00 + 9%
        saveOnClose(activity);

        Cursor doc = DocumentsSeed.query("select d.DocumentType, d.DocumentNo, d.TotalValue, d.CustomerLocationId, u.ObjectType, u.ObjectState, "
                + "o.OrderNo, o.IsNotOrder, d.ObjectId, (select count(*) from UnitOfWork where ObjectId = o.ObjectId) "
                + "from Document d join UnitOfWork u on u.ObjectId = d.ObjectId join Orders o on o.ObjectId = d.OrderId");
        assertEquals(1, doc.getCount());
        assertEquals("F", doc.getString(0));
        // The invoice takes number 57 from the F series, which then advances to 58. The order row
        // behind it is named "F-57" with IsNotOrder set, and it has no UnitOfWork entry, so it is
        // never synced as an order.
        assertEquals("57", doc.getString(1));
        assertEquals(8.72, doc.getDouble(2), 0.001);
        assertEquals("L1", doc.getString(3));
        assertEquals("F", doc.getString(4));
        assertEquals("None", doc.getString(5));
        assertEquals("F-57", doc.getString(6));
        assertEquals(1, doc.getInt(7));
        assertEquals(0, doc.getInt(9));   // the order behind the invoice is not sent as an order
        String documentId = doc.getString(8);
        doc.close();
        Cursor lines = DocumentsSeed.query("select ItemId, Qty, TotalAmount from DocumentDetail where ObjectId = '" + documentId + "'");
        assertEquals(1, lines.getCount());
        assertEquals(11, lines.getInt(0));
        // One document line for the bread: 2 × 4.00 + 9% VAT = 8.72, the same as the document's
        // total.
        assertEquals(8.72, lines.getDouble(2), 0.001);
        lines.close();
        Cursor n = DocumentsSeed.query("select NextNumber from DocumentNumber where DocumentType = 'F'");
        assertEquals(58, n.getInt(0));
        n.close();
    }

    /** The orders list of L1, its first row clicked: the editor it starts. */
    private CommandActivity openFromOrdersList() throws Exception {
        Intent intent = new Intent(SFA.get(), OrdersListActivity.class).putExtra("customer_location_id", "L1");
        OrdersListActivity list = screens.open(OrdersListActivity.class, intent);
        final ListView orders = (ListView) list.findViewById(android.R.id.list);
        // The adapter may still be null while the list loads, so the wait checks for it before
        // counting the single seeded order.
        DocumentsSeed.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        orders.performItemClick(DocumentsSeed.row(orders, 0), 0, 0);
        // The row click only records the intent; the editor is then built from it.
        return screens.open(CommandActivity.class, shadowOf(list).getNextStartedActivity());
    }

    private View detailRow(CommandActivity activity) {
        // The editor fills its detail list after posted work runs, so the looper is idled before
        // the first row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return DocumentsSeed.row((ListView) activity.findViewById(R.id.commandProductsList), 0);
    }

    @Test
    public void orderOpenedFromTheListIsEditedAndSaved() throws Exception {
        DocumentsSeed.order("None");
        CommandActivity activity = openFromOrdersList();
        // An order whose UnitOfWork state is None, so not yet synced, opens editable.
        assertTrue(activity.getPresenter().getModel().isEditMode());

        detailRow(activity).findViewById(R.id.quantity_cell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        keyboard.findViewById(R.id.btnDigitClear).performClick();
        keyboard.findViewById(R.id.btnDigit5).performClick();
        keyboard.findViewById(R.id.btnDigitEnter).performClick();
        saveOnClose(activity);

        Cursor o = DocumentsSeed.query("select o.Amount, d.Qty, d.Amount, u.ObjectState, (select count(*) from OrderDetail) "
                + "from Orders o join OrderDetail d on d.ObjectId = o.ObjectId join UnitOfWork u on u.ObjectId = o.ObjectId");
        // The seeded water line goes from 3 to 5 at 2.50, so both the line and the order amount
        // become 12.50. It is edited in place: there is still one detail row and the state stays
        // None.
        assertEquals(12.5, o.getDouble(0), 0.001);
        assertEquals(5, o.getDouble(1), 0.001);
        assertEquals(12.5, o.getDouble(2), 0.001);
        assertEquals("None", o.getString(3));
        assertEquals(1, o.getInt(4));
        o.close();
    }

    @Test
    public void postedOrderOpensReadOnly() throws Exception {
        DocumentsSeed.order("Posted");
        CommandActivity activity = openFromOrdersList();
        // A Posted order opens in view mode.
        assertTrue(activity.getPresenter().getModel().isViewMode());

        Dialog before = ShadowDialog.getLatestDialog();
        detailRow(activity).findViewById(R.id.quantity_cell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog is still the latest after clicking the quantity cell, so no keyboard
        // opened.
        assertTrue(before == ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        // Backing out of a read-only order finishes at once without the save question, and the
        // stored quantity keeps its seeded 3.
        assertTrue(after == null || !"Salvati documentul?".equals(String.valueOf(shadowOf(after).getMessage())));
        Cursor o = DocumentsSeed.query("select Qty from OrderDetail");
        assertEquals(3, o.getDouble(0), 0.001);
        o.close();
    }

    @Test
    public void onlineOrderForALocationTheBackOfficeDoesNotKnowIsRefused() {
        SFA.get().getDB().execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('L2', 'C1', 'Depozit nou')");
        // State None means L2 has not been synced to the back office.
        SFA.get().getDB().execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('L2', 'CL', 'None')");
        SFA.get().getDB().execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_OnLineSaleOrderDocument', '1')");
        // Params are reloaded after the insert, so the new online-order flag takes effect before
        // the editor starts.
        com.velritia.sfa.db.Params.load();
        ClientDetailsActivity client = screens.open(ClientDetailsActivity.class, new Intent(SFA.get(), ClientDetailsActivity.class)
                .putExtra("route_point", DocumentsSeed.openVisit("L2")));

        CommandActivity activity = newDocumentFromClientDetails(client, R.id.newCommandAction);

        assertTrue(activity.isFinishing());
        // The editor refuses the order by finishing at once with result code 500. That code goes
        // back to the customer screen, which shows the restriction message, and no order row is
        // written.
        assertEquals(500, shadowOf(activity).getResultCode());
        shadowOf(client).receiveResult(activity.getIntent(), 500, null);
        assertEquals(client.getString(R.string.order_online_restrict_for_new_location),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Cursor n = DocumentsSeed.query("select count(*) from Orders");
        assertEquals(0, n.getInt(0));
        n.close();
    }

    @Test
    public void internalDeliveryNoteAtTheCentralAddressIsPricedAndSavedForTheChosenDestination() throws Exception {
        // Turns on internal delivery notes for C1, with partner 100 and central address 200 as the
        // own company's.
        SFA.get().getDB().execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_Menu_ShowInternalDeliveryNotes', '1'), "
                + "('SelfPartnerId', '100'), ('SFA_InternalDeliveryNote_C1', '1'), ('SelfCentralPartnerAddressId', '200')");
        SFA.get().getDB().execSQL("insert into Customer (ObjectId, Name) values ('C2', 'Depozit SRL')");
        SFA.get().getDB().execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('L3', 'C2', 'Depozit Nord')");
        SFA.get().getDB().execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CharismaId) values ('C2', 'C', 'Posted', 101), ('L3', 'CL', 'Posted', 300)");
        SFA.get().getDB().execSQL("insert into PriceList (PriceListId, Name) values (2, 'Depozit')");
        // Price list 2 belongs to address 300, which is L3 Depozit Nord's CharismaId. Its water
        // costs 3 and its bread 5.
        SFA.get().getDB().execSQL("insert into PriceListXPartnerAddress (PriceListId, PartnerAddressId) values (2, 300)");
        SFA.get().getDB().execSQL("insert into PriceListDetail (PriceListId, ItemId, MeasuringUnitId, Price, VATPercent, ValidFrom) values "
                + "(2, 10, 1, 3, 19, 0), (2, 11, 1, 5, 9, 0)");
        com.velritia.sfa.db.Params.load();
        CommandActivity activity = newDocumentFromClientDetails(R.id.newInternalDeliveryNoteAction);
        final ListView products = (ListView) activity.findViewById(R.id.productsList);
        DocumentsSeed.waitFor(() -> products.getAdapter().getCount() == 2);
        products.performItemClick(DocumentsSeed.row(products, 0), 0, 0);
        // A product cannot be picked before a destination is chosen; the editor only shows a
        // toast.
        assertEquals("Trebuie completata locatie partener de destinatie!", ShadowToast.getTextOfLatestToast());

        TextView header = (TextView) activity.findViewById(R.id.command_header);
        header.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // Depozit Nord, before Magazin Centru
        assertTrue(header.getText().toString().endsWith("Destinatie: Depozit Nord"));
        // Choosing the destination reprices the list asynchronously. The wait holds until the
        // water shows the destination's 3.00, formatted the way the row formats it.
        DocumentsSeed.waitFor(() -> ((TextView) DocumentsSeed.row(products, 0).findViewById(R.id.item_row_price)).getText().toString()
                .equals(Utils.TWODDISPLAYFORMAT.format(3)));
        addProduct(activity, 0, R.id.btnDigit3);   // water at the destination's 3.00
        addProduct(activity, 1, R.id.btnDigit2);   // bread at the destination's 5.00
        saveOnClose(activity);

        Cursor doc = DocumentsSeed.query("select dn.DestinationAddressId, (select sum(Amount) from DocumentDetail) from Document d "
                + "join DeliveryNote dn on dn.ObjectId = d.ObjectId where d.DocumentType = 'AI'");
        assertEquals(300, doc.getInt(0));
        // Amounts use the destination's prices: 3 × 3 + 2 × 5 = 19. The note records destination
        // 300.
        assertEquals(19, doc.getDouble(1), 0.001);
        doc.close();
        InternalDeliveryNotesListActivity list = screens.open(InternalDeliveryNotesListActivity.class,
                new Intent(SFA.get(), InternalDeliveryNotesListActivity.class).putExtra("customer_location_id", "L1"));
        final ListView notes = (ListView) list.findViewById(android.R.id.list);
        DocumentsSeed.waitFor(() -> notes.getAdapter().getCount() == 1);
        notes.performItemClick(DocumentsSeed.row(notes, 0), 0, 0);
        CommandActivity reopened = screens.open(CommandActivity.class, shadowOf(list).getNextStartedActivity());
        // Reopening the note from the delivery-note list of L1 restores the destination in the
        // header.
        assertTrue(((TextView) reopened.findViewById(R.id.command_header)).getText().toString().endsWith("Destinatie: Depozit Nord"));
    }

    @Test
    public void invoiceStockPanelAllocatesNothingFromALotAnUnsyncedOrderOverdrew() throws Exception {
        // Stock output method 1, together with the water being stockable and configured by lot,
        // makes the invoice ask which lots the quantity comes from.
        SFA.get().getDB().execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_StockOutputMethod', '1')");
        SFA.get().getDB().execSQL("update Item set IsStockable = 1 where ItemId = 10");
        SFA.get().getDB().execSQL("insert into MaterialConfig (MaterialConfigId, ItemId) values (1, 10)");
        SFA.get().getDB().execSQL("insert into Property (PropertyId, Code, Name) values (1, 'LOT', 'Lot')");
        SFA.get().getDB().execSQL("insert into MaterialConfigProperties (MaterialConfigId, PropertyId, DisplayOrder) values (1, 1, 1)");
        SFA.get().getDB().execSQL("insert into ItemStockByMaterial (ItemId, MeasuringUnitId, StockAdministrationId, CellId, MaterialHashKey, "
                + "CKUHashKey, Qtty) values (10, 1, 1, 1, 'A', 'A', 1), (10, 1, 1, 1, 'B', 'B', 5)");
        DocumentsSeed.order("None");   // unsynced order O1: its water took 3 from lot A, which holds 1
        SFA.get().getDB().execSQL("insert into OrderDetailXMaterial (OrderDetailId, ItemId, MeasuringUnitId, StockAdministrationId, CellId, "
                + "MaterialHashKey, CKUHashKey, Qtty) values (1, 10, 1, 1, 1, 'A', 'A', 3)");
        com.velritia.sfa.db.Params.load();
        CommandActivity activity = newDocumentFromClientDetails(R.id.newInvoiceAction);
        final ListView products = (ListView) activity.findViewById(R.id.productsList);
        DocumentsSeed.waitFor(() -> products.getAdapter().getCount() == 2);
        products.performItemClick(DocumentsSeed.row(products, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        // The panel's input field opens the digit keyboard for the quantity; the panel's own Enter
        // then confirms the allocation.
        panel.findViewById(R.id.inputField).performClick();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        keyboard.findViewById(R.id.btnDigitClear).performClick();
        keyboard.findViewById(R.id.btnDigit4).performClick();
        keyboard.findViewById(R.id.btnDigitEnter).performClick();
        panel.findViewById(R.id.btnDigitEnter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveOnClose(activity);

        Cursor m = DocumentsSeed.query("select d.Qty, m.MaterialHashKey, m.Qtty from OrderDetail d "
                + "join OrderDetailXMaterial m on m.OrderDetailId = d.OrderDetailId where d.ObjectId <> 'O1'");
        assertEquals(1, m.getCount());
        assertEquals(4, m.getDouble(0), 0.001);
        assertEquals("B", m.getString(1));
        assertEquals(4, m.getDouble(2), 0.001);
        m.close();
    }

    @Test
    public void productDescriptionClosedBeforeTheStockAnswerShowsNothing() throws Exception {
        CommandActivity activity = newDocumentFromClientDetails(R.id.newCommandAction);
        final ListView products = (ListView) activity.findViewById(R.id.productsList);
        DocumentsSeed.waitFor(() -> products.getAdapter().getCount() == 2);
        // The description dialog opens with a stock tab that queries the server through AsyncTask.
        DocumentsSeed.row(products, 0).findViewById(R.id.item_row_show_description).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the stock tab has asked the server; the dialog is closed before the answer
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProductDescription")).dismiss();
        final ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until no AsyncTask thread is busy, so the late answer has arrived before checking
        // that it opened no alert.
        DocumentsSeed.waitFor(() -> requests.getActiveCount() == 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
