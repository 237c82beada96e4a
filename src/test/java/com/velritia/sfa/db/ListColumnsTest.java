/*
 * Checks that two list data paths bind the columns their queries produce. The invoice report's
 * adapter filters on one salesman and must hide fully paid invoices, subtract unsynced payment
 * allocations from the balance, and fill the two total views it was given. OrderPresenter.loadItem
 * must price an item from the price list linked to the delivery address rather than the default
 * list. It must also compute the stock left after unfilled quantities and the unsynced order's own
 * lines. Each test seeds the shared application database through SFA.get().getDB() with raw
 * inserts before building any views.
 */
package com.velritia.sfa.db;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.ReportUnpaidInvoicesListAdapter;
import com.velritia.sfa.models.order.OrderPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The lists bind the columns their cursors carry: the unpaid-invoices report and a product row of an order. */
@RunWith(RobolectricTestRunner.class)
public class ListColumnsTest {

    @Test
    public void unpaidInvoicesReportBindsBalanceAndTotals() {
        // Rows go straight into the app's own schema, so every column named in these inserts must
        // exist there or execSQL throws.
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into Customer (ObjectId, Name) values ('c1', 'Client')");
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('l1', 'c1', 'Sediu')");
        // d1 has 500 total and 300 still unpaid (Sold), while d2 has Sold 0; both belong to
        // salesman 3, which the filter below selects.
        db.execSQL("insert into Document (ObjectId, DocumentType, DocumentNo, CustomerId, CustomerLocationId, InternalDate, OverdueDate, TotalValue, Sold, SalesmanId) "
                + "values ('d1', 'F', '12', 'c1', 'l1', '2024-05-01 10:00:00', '2024-05-31', 500, 300, 3), "
                + "('d2', 'F', '13', 'c1', 'l1', '2024-05-02 10:00:00', '2024-06-01', 80, 0, 3)");
        // A 50 cash payment allocated to d1; because its UnitOfWork row is in state 'None' (not
        // yet synced), the report is expected to count it against the balance.
        db.execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentType, Amount) values ('p1', 'c1', 'l1', 'c', 50)");
        db.execSQL("insert into PaymentAllocation (PaymentId, DocumentId, Amount) values ('p1', 'd1', 50)");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('p1', 'I', 'None')");

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TextView confirmed = new TextView(screen);
        TextView balance = new TextView(screen);
        // the columns and views of ReportUnpaidInvoicesListActivity
        ReportUnpaidInvoicesListAdapter adapter = new ReportUnpaidInvoicesListAdapter(screen, null,
                new String[] { "SalesmanId", "CustomerName", "LocationName", "DocumentNo", "InternalDate", "OverdueDate",
                        "TotalValue", "ConfirmedSold", "Sold" },
                new int[] { R.id.salesman_id, R.id.client_name, R.id.location_name, R.id.invoice_number, R.id.invoice_date,
                        R.id.invoice_overdue_date, R.id.invoice_value, R.id.confirmed_ballance, R.id.ballance },
                confirmed, balance);
        // The filter text is appended to the adapter's query as is, so it starts with " and ".
        adapter.applyFilters(" and Document.SalesmanId = 3");
        // The adapter loads its cursor off the calling step; idling the main looper delivers the
        // result before counting rows.
        shadowOf(Looper.getMainLooper()).idle();

        // d2 has Sold 0, so only d1 remains.
        assertEquals(1, adapter.getCount());                            // the paid invoice is left out
        View row = adapter.getView(0, null, new FrameLayout(screen));
        assertEquals("Sediu", ((TextView) row.findViewById(R.id.location_name)).getText().toString());
        // The stored '2024-05-01 10:00:00' is shown as day-month-year without the time.
        assertEquals("01-05-2024", ((TextView) row.findViewById(R.id.invoice_date)).getText().toString());
        // Balance of d1: Sold 300 minus the unsynced allocation 50 = 250.00.
        assertEquals("250.00", ((TextView) row.findViewById(R.id.ballance)).getText().toString());
        // The list-wide balance total equals the only row's 250.00.
        assertEquals("250.00", balance.getText().toString());
        // The confirmed total ignores the unsynced payment and keeps d1's Sold of 300.00.
        assertEquals("300.00", confirmed.getText().toString());
    }

    @Test
    public void anOrderProductRowCarriesThePartnerPriceAndTheStockLeft() {
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into Customer (ObjectId, Name) values ('c1', 'Client')");
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('l1', 'c1', 'Sediu')");
        // The location's CharismaId 200 is the partner address id the price list link below refers
        // to.
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CharismaId) values ('c1', 'C', 'Posted', 100), ('l1', 'CL', 'Posted', 200)");
        db.execSQL("insert into MeasuringUnit (MeasuringUnitId, Code, Name) values (1, 'BUC', 'Bucata')");
        db.execSQL("insert into Item (ItemId, MeasuringUnitId, Name, Code, InitialStock, UnfilledOrdersQtty) values (1, 1, 'Bere', 'B1', 20, 2)");
        db.execSQL("insert into PriceList (PriceListId, IsDefault) values (1, 1), (2, 0)");
        db.execSQL("insert into PriceListDetail (PriceListId, ItemId, MeasuringUnitId, Price, VATPercent) values (1, 1, 1, 10, 19), (2, 1, 1, 8, 19)");
        // List 2 (price 8) is tied to address 200, so it wins over the default list 1 (price 10).
        db.execSQL("insert into PriceListXPartnerAddress (PriceListId, PartnerAddressId) values (2, 200)");
        // 3 pieces on an order not synced yet
        db.execSQL("insert into Orders (ObjectId, CustomerId, CustomerLocationId, OrderNo, IsNotOrder) values ('o1', 'c1', 'l1', '1', 0)");
        // Three pieces of item 1 on order o1, which stays unsynced through its 'None' UnitOfWork
        // row and so still reduces the stock.
        db.execSQL("insert into OrderDetail (ObjectId, ItemId, MeasuringUnitId, Qty) values ('o1', 1, 1, 3)");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('o1', 'CO', 'None')");

        OrderPresenter presenter = new OrderPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        // The order is set up for location l1; loadItem resolves prices and stock against it.
        presenter.initNewOrder("l1", "Client", "Sediu", null);
        Item item = presenter.loadItem(1, 1, false);

        assertEquals("Bere", item.getName());
        assertEquals("BUC", item.getUMCode());
        assertEquals(8d, item.getPrice(), 0.001);                      // the address's list, not the default one
        // 8 with 19% VAT: 8 × 1.19 = 9.52.
        assertEquals(9.52d, item.getPriceWithVAT(), 0.001);
        assertEquals(15d, item.getStock(), 0.001);                     // 20 - 2 unfilled - 3 ordered here
    }
}
