/*
 * Seeds partner 100 with a credit line, a synced overdue invoice and an unsynced order. It then
 * checks three things: the figures on CreditControlActivity, the blocking decision OrderPresenter
 * makes, and the per-division lines from getCreditInfo. Local ids c1 and l1 reach back-office
 * partner 100 and address 200 through UnitOfWork.CharismaId. Each test changes the seed with sql()
 * before the code under test reads it, so the assertions follow the current rows.
 */
package com.velritia.sfa.db;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.velritia.sfa.CreditControlActivity;
import com.velritia.sfa.PartnerCreditControl;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.models.order.OrderPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Credit control: the figures come from the back-office credit plus what this device has not
 * synced yet, and a customer is blocked only when a set block flag's limit is strictly exceeded
 * (or it is blocked by hand).
 */
@RunWith(RobolectricTestRunner.class)
public class CreditControlTest {

    private SQLiteDatabase db;

    private void sql(String statement) {
        db.execSQL(statement);
    }

    /** Partner 100 (customer c1, location l1 = address 200): limit 1000, 30 days, back-office debit 800. */
    @Before
    public void seed() {
        db = SFA.get().getDB();
        // ctPartner with IsBlockedOnPartner 1 puts the customer under partner-level credit
        // control; the division test switches to IsBlockedOnDivision.
        sql("insert into Customer (ObjectId, Name, CreditControlType_Android, IsBlockedOnPartner) values ('c1', 'Client', 'ctPartner', 1)");
        sql("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('l1', 'c1', 'Sediu')");
        // CharismaId maps c1 to partner 100 and l1 to address 200, which is how
        // PartnerCreditControl row 100 applies to this customer.
        sql("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CharismaId) values ('c1', 'C', 'Posted', 100), ('l1', 'CL', 'Posted', 200)");
        // Limit 1000, at most 30 overdue days, back-office credit 800, and both the credit-limit
        // and overdue-days blocks switched on.
        sql("insert into PartnerCreditControl (PartnerId, MaxCreditLimit, MaxOverdueDays, CurrentCredit, BlockAfterCreditLimit, BlockAfterMaxOverdueDays) "
                + "values (100, 1000, 30, 800, 1, 1)");
        // a synced invoice, 40 days overdue, with 300 left to pay
        sql("insert into Document (ObjectId, DocumentType, DocumentNo, CustomerId, CustomerLocationId, InternalDate, OverdueDate, TotalValue, Sold) "
                + "values ('d1', 'F', '7', 'c1', 'l1', datetime('now', 'localtime', '-70 days'), datetime('now', 'localtime', '-40 days'), 500, 300)");
        // Posted makes the invoice synced, so it adds nothing to the debit of 800. It still
        // supplies the 300 unpaid and the 40 overdue days shown on the screen.
        sql("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('d1', 'F', 'Posted')");
        // an order of 300 taken here and not synced yet
        sql("insert into Orders (ObjectId, CustomerId, CustomerLocationId, OrderNo, TotalValue, IsNotOrder) values ('o1', 'c1', 'l1', '1', 300, 0)");
        sql("insert into OrderDetail (ObjectId, ItemId, MeasuringUnitId, Qty, TotalAmount) values ('o1', 1, 1, 3, 300)");
        // State None keeps the order unsynced, so its 300 is added to the back-office 800.
        sql("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('o1', 'CO', 'None')");
    }

    private static String value(Activity screen, int rowId) {
        // Each figure is an included row whose value sits in its editvalue field, so the lookup
        // goes through the row id first.
        return ((EditText) screen.findViewById(rowId).findViewById(R.id.editvalue)).getText().toString();
    }

    @Test
    public void creditScreenShowsTheDebitWithTheUnsyncedOrders() {
        Intent intent = new Intent(SFA.get(), CreditControlActivity.class)
                .putExtra("@customer_name", "Client").putExtra("@customer_location_name", "Sediu")
                .putExtra("@customer_location_id", "l1").putExtra("@customer_id", "c1");
        Activity screen = Robolectric.buildActivity(CreditControlActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.partnerLayout).getVisibility());
        assertEquals("1100.00", value(screen, R.id.total_flow));              // 800 + 300 not synced
        // Available credit is the limit minus the debit: 1000 - 1100 = -100.
        assertEquals("-100.00", value(screen, R.id.available_credit));
        // Only the unsynced order counts toward the orders balance: 300.
        assertEquals("300.00", value(screen, R.id.partner_commands_ballance));
        assertEquals("300.00", value(screen, R.id.partner_no_payments));
        // Taken from the invoice due date seeded 40 days back.
        assertEquals("40", value(screen, R.id.current_delay_days));

        // the unpaid invoices dialog binds the debit rows
        screen.findViewById(R.id.total_flow_cmd).findViewById(R.id.more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A single row: the synced invoice d1.
        assertEquals(1, ((ListView) dialog.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aBlockedPartnerWithoutCreditLinesStillOpensTheScreen() {
        // With no credit line left, only the customer's own flags remain to drive the checkboxes.
        sql("delete from PartnerCreditControl");
        Intent intent = new Intent(SFA.get(), CreditControlActivity.class)
                .putExtra("@customer_name", "Client").putExtra("@customer_location_name", "Sediu")
                .putExtra("@customer_location_id", "l1").putExtra("@customer_id", "c1");
        Activity screen = Robolectric.buildActivity(CreditControlActivity.class, intent).setup().get();

        assertTrue(((CheckBox) screen.findViewById(R.id.blocking_partner).findViewById(R.id.name)).isChecked());
        // No credit line exists, so neither limit flag is set.
        assertFalse(((CheckBox) screen.findViewById(R.id.blocking_creditlimit).findViewById(R.id.name)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.blocking_dayslimit).findViewById(R.id.name)).isChecked());
    }

    private static boolean orderTakingBlocked() {
        // Builds a fresh presenter each time so every call re-reads the rows just changed by
        // sql().
        OrderPresenter presenter = new OrderPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        presenter.initNewOrder("l1", "Client", "Sediu", null);
        return presenter.clientIsBlocked();
    }

    @Test
    public void ordersAreBlockedOnlyWhileASetLimitIsStrictlyExceeded() {
        assertTrue(orderTakingBlocked());                              // 1100 > 1000 and 40 > 30 days

        // With the credit-limit block off, only the overdue-days block can still apply.
        sql("update PartnerCreditControl set BlockAfterCreditLimit = 0");
        assertTrue(orderTakingBlocked());                              // still 40 > 30 days

        sql("update PartnerCreditControl set MaxOverdueDays = 40");
        assertFalse(orderTakingBlocked());                             // 40 days is not over 40

        // Turns the credit-limit block back on with a limit equal to the 1100 debit.
        sql("update PartnerCreditControl set BlockAfterCreditLimit = 1, MaxCreditLimit = 1100");
        assertFalse(orderTakingBlocked());                             // 1100 is not over 1100

        // A manual block applies even though no limit is exceeded now.
        sql("update Customer set ManualBlock = 1");
        assertTrue(orderTakingBlocked());
    }

    @Test
    public void divisionBlockingKeepsOneLinePerDivisionAndFiltersOnlyTheBlockedOne() throws Exception {
        // Switches the customer to division-level blocking; the lines below replace the single
        // partner line.
        sql("update Customer set IsBlockedOnDivision = 1");
        sql("delete from PartnerCreditControl");
        sql("insert into CommercialDivision (CommercialDivisionId, CommercialDivisionName) values (1, 'Bere'), (2, 'Vin')");
        // Division 1 mirrors the partner figures with the overdue block off. Division 2 has a 5000
        // limit and no credit.
        sql("insert into PartnerCreditControl (PartnerId, CommercialDivisionId, MaxCreditLimit, MaxOverdueDays, CurrentCredit, "
                + "BlockAfterCreditLimit, BlockAfterMaxOverdueDays) values (100, 1, 1000, 30, 800, 1, 0), (100, 2, 5000, 30, 0, 1, 0)");
        // Item 1 is the item on order detail o1, so the unsynced 300 is charged to division 1.
        sql("insert into Item (ItemId, MeasuringUnitId, Name, CommercialDivisionId) values (1, 1, 'Bere blonda', 1)");

        CustomerDetails details = DatabaseManager.getCustomerDetails("l1");
        DatabaseManager.getCreditInfo(details);
        ArrayList<PartnerCreditControl> lines = details.getPartnerCreditControlList();
        assertEquals(2, lines.size());
        assertEquals("Bere", lines.get(0).getCommercialDivisionName());
        assertEquals(1100d, lines.get(0).getTotalDebit(), 0.001);      // the order's line is of division 1
        // 1100 is over division 1's limit of 1000 with its credit-limit block on.
        assertTrue(lines.get(0).isBlocked());
        assertEquals(0d, lines.get(1).getTotalDebit(), 0.001);
        // 0 against a limit of 5000 stays within it.
        assertFalse(lines.get(1).isBlocked());

        OrderPresenter presenter = new OrderPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        presenter.initNewOrder("l1", "Client", "Sediu", null);
        assertFalse(presenter.clientIsBlocked());                      // not every division is blocked
        // The filter is the id of the blocked division, returned as a string.
        assertEquals("1", presenter.getFilterByBlockedDivision());
    }
}
