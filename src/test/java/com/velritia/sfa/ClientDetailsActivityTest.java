/*
 * Robolectric tests that drive ClientDetailsActivity against the DocumentsSeed fixture and check
 * what it shows, starts and stores. Each test opens the screen with a route point read back from
 * the daily route list. It then clicks views and idles the main looper so that posted work runs.
 * Finally it checks the tab views, the intents Robolectric records, the latest dialogs, and the
 * SalesmanVisit, UnitOfWork and RoutePoint state. setUp seeds a customer with items at location L1
 * and adds route point 5 for L1, dated today, so that L1 is on today's route. tearDown closes
 * every screen the Screens helper opened. It also clears DatabaseManager's started-visit marker,
 * which is set through a static call, so an open visit does not carry into the next test.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.velritia.sfa.audit.AuditActivity;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.RoutePoint;
import com.velritia.sfa.db.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer screen as the daily route opens it: its three tabs, the credit-control detail it
 * links to, and the visit button (start, end with the reason for no order, restart).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientDetailsActivityTest {

    /**
     * Tracks every activity the test opens through it, so tearDown can close them all with a
     * single closeAll call.
     */
    private final DocumentsSeed.Screens screens = new DocumentsSeed.Screens();
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        DocumentsSeed.customerWithItems();
        db = SFA.get().getDB();
        // The date goes through Utils.getDateFromTime and Utils.convertDateToLong, so it is stored
        // in the same form the daily route query reads; routePoint relies on this to find L1 at
        // all.
        db.execSQL("insert into RoutePoint (RoutePointId, Date, CustomerLocationId, Priority) values (5, ?, 'L1', 1)",
                new Object[] { Utils.convertDateToLong(Utils.getDateFromTime(new Date())) });
    }

    @After
    public void tearDown() {
        screens.closeAll();
        // Must run after the screens close; otherwise a visit started by one test would still
        // count as open in the next one.
        DatabaseManager.visitStartedSet(null);
    }

    /** The route point of a location as the daily route list holds it. */
    private static RoutePoint routePoint(String locationId) {
        // Reads only the first date group of the daily route list, so it expects today's routes to
        // come first. The point is re-read on every call, so its completion reflects the latest
        // visit state and not a copy held by the activity.
        for (RoutePoint rp : DatabaseManager.getDailyRoutesDatesCursor(null).get(0).routes)
            if (locationId.equals(rp.getLocationId()))
                return rp;
        // Fails the test at once if setUp's or a test's RoutePoint insert did not make the
        // location appear on the route.
        throw new AssertionError("no route point for " + locationId);
    }

    private ClientDetailsActivity openClient(String locationId) {
        // The route point travels in the "route_point" extra, the same key the visit-rule test
        // reads back from the intent that leads to the open visit.
        return screens.open(ClientDetailsActivity.class,
                new Intent(SFA.get(), ClientDetailsActivity.class).putExtra("route_point", routePoint(locationId)));
    }

    private static String row(View parent, int rowId) {
        // Each detail row is an included layout; its displayed text sits in the child with id
        // value, so rowId alone is not the TextView.
        return ((TextView) parent.findViewById(rowId).findViewById(R.id.value)).getText().toString();
    }

    private static void clickVisit(Activity client) {
        client.findViewById(R.id.btnVisit).performClick();
        // Clicking only posts some of the work; idling the main looper runs it before the caller
        // asserts on buttons, dialogs or rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowTheCustomerTheLocationAndTheMessages() {
        // Category 3 and payment type 7 are the ids the following updates point the customer and
        // its location at; the general tab resolves them to "Horeca" and "Numerar".
        db.execSQL("insert into Customercategory (CustomerCategoryId, Name) values (3, 'Horeca')");
        db.execSQL("insert into PaymentType (PaymentTypeId, Name) values (7, 'Numerar')");
        db.execSQL("update Customer set CustomerCategoryId = 3");
        db.execSQL("update CustomerLocation set Street = 'Str. Lalelelor', LocalNumber = '12', City = 'Brasov', Phone = '0268111222', "
                + "FiscalCode = 'RO19', PaymentTypeId = 7");
        // The value stored under property -11 is what the location tab shows in its email row.
        db.execSQL("insert into CustomerLocationPropertyValues (CustomerLocationId, PropertyId, PropertyValue) values ('L1', -11, 'centru@rapsodia.ro')");
        db.execSQL("insert into DeviceMessage (Message) values ('Inventar la sfarsit de luna')");

        ClientDetailsActivity client = openClient("L1");
        TabHost tabs = client.getTabHost();
        assertEquals("Alimentara Rapsodia SRL", client.getTitle().toString());

        // with a message stored, the messages tab is the one shown first
        assertEquals(2, tabs.getCurrentTab());
        // The messages list has one row, for the single DeviceMessage inserted above, and the
        // empty-list placeholder is hidden.
        ListView messages = (ListView) tabs.getCurrentView().findViewById(R.id.listMessages);
        assertEquals(1, messages.getCount());
        assertEquals(View.GONE, tabs.getCurrentView().findViewById(R.id.noMessage).getVisibility());

        tabs.setCurrentTab(0);
        View general = tabs.getCurrentView();
        assertEquals("Alimentara Rapsodia SRL", row(general, R.id.client));
        assertEquals("Magazin Centru", row(general, R.id.location));
        assertEquals("Horeca", row(general, R.id.category));
        assertEquals("Numerar", row(general, R.id.paymentType));
        assertEquals(View.GONE, general.findViewById(R.id.blockedStatus).getVisibility());   // no credit control

        tabs.setCurrentTab(1);
        View location = tabs.getCurrentView();
        assertEquals("Str. Lalelelor", row(location, R.id.street));
        assertEquals("12", row(location, R.id.number));
        assertEquals("Brasov", row(location, R.id.city));
        assertEquals("RO19", row(location, R.id.fiscalCode));
        assertEquals("centru@rapsodia.ro", row(location, R.id.email));
    }

    @Test
    public void blockDetailsOpensTheAddressCreditControlWithTheUnconfirmedPayments() {
        // blocked on the address: limit 1000, 30 days, back-office debit 400
        db.execSQL("update Customer set CreditControlType_Android = 'ctPartnerAddress', IsBlockedOnPartnerAddress = 1");
        // Credit control is kept on the address L1. Available credit is the limit less the
        // back-office debit: 1000 - 400 = 600, which is the value the credit screen shows.
        db.execSQL("insert into PartnerAddressCreditControl (CustomerAddressId, MaxCreditLimit, MaxOverdueDays, CurrentCredit, "
                + "BlockAfterMaxOverdueDays, BlockAfterCreditLimit) values ('L1', 1000, 30, 400, 0, 1)");
        // a synced invoice of 250 due 10 days ago, 100 of it paid by a payment not synced yet
        db.execSQL("insert into Document (ObjectId, DocumentType, DocumentNo, CustomerId, CustomerLocationId, InternalDate, OverdueDate, "
                + "TotalValue, Sold) values ('F1', 'F', '81', 'C1', 'L1', datetime('now', 'localtime', '-40 days'), "
                + "datetime('now', 'localtime', '-10 days'), 250, 250)");
        // F1 is Posted, so it counts as synced. P1 stays in state None, which makes its 100 an
        // unconfirmed receipt. This leaves 250 - 100 = 150 unpaid on the invoice as the screen
        // counts it.
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('F1', 'F', 'Posted'), ('P1', 'I', 'None')");
        // Payment dates are stored as epoch seconds through strftime('%s'), while the Document
        // dates above are datetime text; each table is filled in the form its reader expects.
        db.execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentNo, PaymentType, PaymentDate, InternalDate, "
                + "Amount, UnallocatedAmount) values ('P1', 'C1', 'L1', '5', 'c', strftime('%s', 'now'), strftime('%s', 'now'), 100, 0)");
        db.execSQL("insert into PaymentAllocation (PaymentId, DocumentId, Amount) values ('P1', 'F1', 100)");

        ClientDetailsActivity client = openClient("L1");
        View general = client.getTabHost().getCurrentView();
        assertEquals("Nu", ((TextView) general.findViewById(R.id.blocked_status)).getText().toString());

        general.findViewById(R.id.block_details).performClick();
        // Robolectric records the intent instead of launching it; screens.open then builds
        // CreditControlActivity from that intent so it is closed with the others.
        Intent started = shadowOf(client).getNextStartedActivity();
        assertEquals(CreditControlActivity.class.getName(), started.getComponent().getClassName());
        Activity credit = screens.open(CreditControlActivity.class, started);

        // With the ctPartnerAddress type, only the address block is visible, so the rows ending in
        // 1 hold the address figures.
        assertEquals(View.VISIBLE, credit.findViewById(R.id.adressLayout).getVisibility());
        assertEquals(View.GONE, credit.findViewById(R.id.partnerLayout).getVisibility());
        assertEquals("400.00", value(credit, R.id.total_flow1));
        assertEquals("600.00", value(credit, R.id.available_credit1));
        assertEquals("150.00", value(credit, R.id.partner_no_payments1));      // 250 less the 100 not confirmed
        // The invoice fell due 10 days ago, so the current delay shown is 10.
        assertEquals("10", value(credit, R.id.current_delay_days1));
        assertEquals("100.00", value(credit, R.id.unconfirmed_receipts1));

        // The more button of the unconfirmed-receipts row opens a dialog listing those payments.
        // Its single row and its 100.00 total come from P1.
        credit.findViewById(R.id.unconfirmed_receipts3).findViewById(R.id.more).performClick();
        Dialog payments = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ListView) payments.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("100.00", ((TextView) payments.findViewById(R.id.total_value_no)).getText().toString());
    }

    private static String value(Activity screen, int rowId) {
        // Credit-control rows show their figures in an EditText with id editvalue, unlike the
        // TextView value rows of the customer tabs.
        return ((EditText) screen.findViewById(rowId).findViewById(R.id.editvalue)).getText().toString();
    }

    @Test
    public void visitStartsEndsWithTheReasonForNoOrderAndRestarts() {
        // Two reasons are stored. The spinner then holds three entries, and index 2 is "Fara
        // stoc", so the first entry is not one of the stored reasons.
        db.execSQL("insert into NoOrderOnVisitReason (NoOrderOnVisitReasonId, Reason) values (1, 'Magazin inchis'), (2, 'Fara stoc')");
        ClientDetailsActivity client = openClient("L1");
        Button visit = (Button) client.findViewById(R.id.btnVisit);

        clickVisit(client);                                               // start
        assertEquals("Termina vizita", visit.getText().toString());
        assertNotNull(DatabaseManager.getOpenSalesmanVisitId("L1"));
        assertEquals("L1", DatabaseManager.visitStartedGet().getLocationId());
        // Starting the visit both records an open SalesmanVisit for L1 and sets the started-visit
        // marker. The route list then reports the point as STARTED.
        assertEquals(RoutePoint.STARTED, routePoint("L1").getCompletion());

        clickVisit(client);                                               // end: nothing was sold
        Spinner reasons = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.reasonSpinner);
        assertEquals(3, reasons.getCount());
        reasons.setSelection(2);
        // Choosing a reason is what ends the visit; idling lets the selection listener save it
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Reia vizita", visit.getText().toString());
        assertNull(DatabaseManager.visitStartedGet());
        assertEquals(RoutePoint.COMPLETED_SAME_DATE_OR_BEFORE, routePoint("L1").getCompletion());
        // The single visit row keeps the chosen reason, an end moment and route point 5. Its
        // UnitOfWork entry has type SV and state None, so it is not yet synced.
        Cursor sv = DocumentsSeed.query("select sv.ReasonUnstartedVisit, sv.EndMoment, sv.RoutePointId, u.ObjectType, u.ObjectState "
                + "from SalesmanVisit sv join UnitOfWork u on u.ObjectId = sv.ObjectId");
        assertEquals(1, sv.getCount());
        assertEquals("Fara stoc", sv.getString(0));
        assertNotNull(sv.getString(1));
        assertEquals("5", sv.getString(2));
        assertEquals("SV", sv.getString(3));
        assertEquals("None", sv.getString(4));
        sv.close();

        clickVisit(client);                                               // restart: a second visit
        assertEquals("Termina vizita", visit.getText().toString());
        assertEquals(RoutePoint.STARTED, routePoint("L1").getCompletion());
        // Restarting inserts a new visit row rather than reopening the ended one. That gives two
        // rows, with only the new one lacking an end moment.
        Cursor count = DocumentsSeed.query("select count(*), sum(EndMoment is null) from SalesmanVisit");
        assertEquals(2, count.getInt(0));
        assertEquals(1, count.getInt(1));
        count.close();

        DocumentsSeed.order("None");                                      // an order in the second visit
        // The seeded order gets today's InternalDate in DBDATEFORMATEX format, so ending the
        // second visit finds an order taken today. The visit then ends without asking for a
        // reason, and only the first visit keeps "Fara stoc".
        db.execSQL("update Orders set InternalDate = ?", new Object[] { Utils.DBDATEFORMATEX.format(new Date()) });
        clickVisit(client);                                               // end: ended with no reason for no order
        Cursor ended = DocumentsSeed.query("select count(*) from SalesmanVisit where EndMoment is not null and ReasonUnstartedVisit is null");
        assertEquals(1, ended.getInt(0));
        ended.close();
    }

    @Test
    public void visitRules_oneOpenVisitAtATime_requiredAuditFirst_syncOfferedAfterAnOrder() {
        db.execSQL("insert into Customer (ObjectId, Name) values ('C2', 'Bistro Arcada')");
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('L2', 'C2', 'Terasa')");
        // L2 and its customer get CharismaId values and Posted state like synced data, so L2 can
        // be opened from today's route at priority 2 after L1.
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CharismaId) values ('C2', 'C', 'Posted', 101), ('L2', 'CL', 'Posted', 201)");
        db.execSQL("insert into RoutePoint (RoutePointId, Date, CustomerLocationId, Priority) values (6, ?, 'L2', 2)",
                new Object[] { Utils.convertDateToLong(Utils.getDateFromTime(new Date())) });
        // a questionnaire the back office marks as required (IsOptional keeps its default) for L1
        db.execSQL("insert into MarketingInfoSurveyType (MarketingInfoSurveyTypeId, MarketingInfoSurveyTypeDesc, CompletionMoment) "
                + "values (4, 'Raft', 'END_VISIT')");
        // Survey type 4 is completed at END_VISIT and linked to partner address 200, so it blocks
        // the end of L1's visit until a survey row exists.
        db.execSQL("insert into PartnerAddressXMarketingSurveyType (PartnerAddressId, MarketingInfoSurveyTypeId) values (200, 4)");

        ClientDetailsActivity first = openClient("L1");
        clickVisit(first);

        // a second customer cannot start while L1's visit is open: the popup leads back to it
        ClientDetailsActivity second = openClient("L2");
        clickVisit(second);
        AlertDialog already = ShadowAlertDialog.getLatestAlertDialog();
        // The refused start leaves no open visit for L2. The positive button then finishes the
        // second screen and starts the customer screen again, with L1's route point.
        assertEquals("Exista deja o vizita inceputa la alt client.", shadowOf(already).getMessage().toString());
        assertNull(DatabaseManager.getOpenSalesmanVisitId("L2"));
        already.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        RoutePoint openVisit = shadowOf(second).getNextStartedActivity().getParcelableExtra("route_point");
        assertEquals("L1", openVisit.getLocationId());

        // ending L1's visit before its required questionnaire opens the questionnaire instead
        clickVisit(first);
        Intent audit = shadowOf(first).getNextStartedActivity();
        assertEquals(AuditActivity.class.getName(), audit.getComponent().getClassName());
        // The questionnaire screen receives the id of the still-open visit, and the button keeps
        // "Termina vizita" because the visit was not ended.
        assertEquals(DatabaseManager.getOpenSalesmanVisitId("L1"), audit.getStringExtra("SalesmanVisitId"));
        assertEquals("Termina vizita", ((Button) first.findViewById(R.id.btnVisit)).getText().toString());

        // with the questionnaire filled and an order taken, the visit ends and offers to sync it
        db.execSQL("insert into MarketingInfoSurvey (MarketingInfoSurveyId, MarketingInfoSurveyTypeId, CustomerLocationId, SalesmanVisitId) "
                + "values ('S1', 4, 'L1', ?)", new Object[] { DatabaseManager.getOpenSalesmanVisitId("L1") });
        DocumentsSeed.order("None");
        db.execSQL("update Orders set InternalDate = ?", new Object[] { Utils.DBDATEFORMATEX.format(new Date()) });
        clickVisit(first);
        assertNull(DatabaseManager.getOpenSalesmanVisitId("L1"));
        assertEquals("Doriti sincronizarea documentelor de pe aceasta adresa?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After an order, ending the visit asks whether to sync the address's documents, and the
        // customer screen stays open while the question shows.
        assertFalse(first.isFinishing());
    }

    @Test
    public void auditsWithoutQuestionnaireOpenInsteadOfTheOrderAndOfTheVisitEnd() {
        // optional questionnaires: two at the end of the visit, then one before the order
        db.execSQL("insert into MarketingInfoSurveyType (MarketingInfoSurveyTypeId, MarketingInfoSurveyTypeDesc, CompletionMoment, IsOptional) "
                + "values (4, 'Pret', 'END_VISIT', 1), (5, 'Vitrina', 'END_VISIT', 1), (6, 'Raft', 'BEFORE_ORDER', 1)");
        // All three optional survey types are linked to address 200. Two are due at the end of the
        // visit and one before an order.
        db.execSQL("insert into PartnerAddressXMarketingSurveyType (PartnerAddressId, MarketingInfoSurveyTypeId) values (200, 4), (200, 5), (200, 6)");
        ClientDetailsActivity client = openClient("L1");
        clickVisit(client);

        // a new order opens the questionnaire, not the order screen nor its stock-sync question
        ShadowAlertDialog.reset();
        client.findViewById(R.id.btnActionMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.newCommandAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isFinishing());
        assertEquals(AuditActivity.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
        // A second null from getNextStartedActivity proves that only the questionnaire was
        // started, not the order editor after it.
        assertNull(shadowOf(client).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // ending the visit opens one questionnaire and leaves the visit open
        ClientDetailsActivity again = openClient("L1");
        clickVisit(again);
        assertTrue(again.isFinishing());
        Intent audit = shadowOf(again).getNextStartedActivity();
        assertEquals(AuditActivity.class.getName(), audit.getComponent().getClassName());
        // Although two END_VISIT questionnaires are due, only one AuditActivity is started, with
        // saveAll set, and the visit stays open.
        assertTrue(audit.getBooleanExtra("saveAll", false));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNotNull(DatabaseManager.getOpenSalesmanVisitId("L1"));
    }
}
