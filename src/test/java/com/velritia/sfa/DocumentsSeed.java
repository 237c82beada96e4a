/*
 * Writes the shared fixture rows straight into the app database and provides the helpers the
 * editor tests use to drive Robolectric screens. customerWithItems must run first, because order,
 * the number series and the reloaded parameters build on its rows; order then adds a saved order
 * in a chosen sync state. waitFor, row and openTab bridge asynchronous loading and list layout by
 * idling the main looper between checks. Screens tracks every activity a test starts so they can
 * all be torn down in one call.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.support.v4.app.Fragment;

import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.RoutePoint;
import com.velritia.sfa.db.TabItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Data and helpers shared by the document editor tests: a customer (C1) with one location (L1)
 * the back office knows, two priced items (10 water at 2.50 + 19% VAT, 11 bread at 4.00 + 9%),
 * the order (CO 12) and invoice (F 57) number series.
 */
public final class DocumentsSeed {

    public static void customerWithItems() {
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into Customer (ObjectId, Name) values ('C1', 'Alimentara Rapsodia SRL')");
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('L1', 'C1', 'Magazin Centru')");
        // Both are Posted with back-office ids 100 and 200, so L1 is a location the back office
        // knows.
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CharismaId) values ('C1', 'C', 'Posted', 100), ('L1', 'CL', 'Posted', 200)");
        db.execSQL("insert into MeasuringUnit (MeasuringUnitId, Code, Name) values (1, 'BUC', 'Bucata')");
        // Items 10 and 11 each start with a stock of 100.
        db.execSQL("insert into Item (ItemId, MeasuringUnitId, Name, Code, VATPercent, InitialStock, VANInitialStock) values "
                + "(10, 1, 'Apa minerala 2L', 'A10', 19, 100, 100), (11, 1, 'Paine alba 500g', 'P11', 9, 100, 100)");
        db.execSQL("insert into PriceList (PriceListId, Name, IsDefault) values (1, 'Standard', 1)");
        db.execSQL("insert into PriceListDetail (PriceListId, ItemId, MeasuringUnitId, Price, VATPercent, ValidFrom) values "
                + "(1, 10, 1, 2.5, 19, 0), (1, 11, 1, 4, 9, 0)");
        // insert or replace overwrites an existing row for the same type instead of failing; both
        // series are capped at 999.
        db.execSQL("insert or replace into DocumentNumber (DocumentType, NextNumber, MaxNumber) values ('CO', 12, 999), ('F', 57, 999)");
        // Reloads the parameters once the seed rows are in place.
        Params.load();
    }

    /** An order O1 of L1 with 3 x water, in the given sync state. */
    public static void order(String state) {
        SQLiteDatabase db = SFA.get().getDB();
        // The header totals match its single line: 3 x 2.50 = 7.50 net, 8.93 with 19% VAT.
        db.execSQL("insert into Orders (ObjectId, OrderNo, CustomerId, CustomerLocationId, InternalDate, DeliveryDate, DueDays, "
                + "PaymentTypeId, Amount, TotalValue, ExtOrderStatusId) values ('O1', '7', 'C1', 'L1', '2026-12-01 10:00:00', "
                + "'2026-12-02 00:00:00', 0, 1, 7.5, 8.93, 2)");
        db.execSQL("insert into OrderDetail (OrderDetailId, ObjectId, ItemId, MeasuringUnitId, Qty, Price, PriceWithVAT, OrderPrice, "
                + "OrderPriceWithVAT, DiscountedPrice, Discount, TotalDiscount, Amount, VATAmount, TotalAmount, VATPercent) values "
                + "(1, 'O1', 10, 1, 3, 2.5, 2.975, 2.5, 2.975, 2.5, 0, 0, 7.5, 1.43, 8.93, 19)");
        // The state is bound as an argument; the tests use None for an editable order and Posted
        // for a read-only one.
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId) values ('O1', 'CO', ?, 'C1')", new Object[] { state });
    }

    /** A route point of C1 with its visit started, as the daily route hands it to the customer screen. */
    public static RoutePoint openVisit(String locationId) {
        // Route point 1 of C1 at the given location; both dates are set to now, so the visit is
        // under way today.
        RoutePoint rp = new RoutePoint(1);
        rp.setLocationId(locationId);
        rp.setCustomerId("C1");
        rp.setRouteDate(new Date());
        rp.setVisitStartDate(new Date());
        return rp;
    }

    /** The rows of a query on the app database, on the first one. */
    public static Cursor query(String sql, String... args) {
        // The cursor is positioned on the first row so single-row results can be read at once; the
        // caller closes it.
        Cursor c = SFA.get().getDB().rawQuery(sql, args);
        c.moveToFirst();
        return c;
    }

    /** Runs the main looper until the condition holds (lists, print jobs and requests run on worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(20, condition);
    }

    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        // The deadline is computed in long milliseconds, so 20 seconds gives 20000.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Idles before each check so main-thread callbacks of finished background work are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met");
            // A short sleep lets worker threads make progress between polls.
            Thread.sleep(20);
        }
    }

    /** The row view shown at a position, after laying the list out. */
    public static View row(ListView list, int position) {
        // An exact 480 x 1600 measure followed by a layout makes the list create its visible rows;
        // a position outside them gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens a tab of a new Home the way the agent does, from the drawer. */
    public static <T extends Fragment> T openTab(Class<T> tab) {
        return openTab(Robolectric.buildActivity(HomeTabActivity.class).setup().get(), tab);
    }

    public static <T extends Fragment> T openTab(HomeTabActivity home, Class<T> cls) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Clicks every drawer entry whose tab class matches the requested one.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((TabItem) drawer.getItemAtPosition(i)).cls == cls)
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The tab fragment sits in realtabcontent; the cast fails if a fragment of another type is
        // there.
        return cls.cast(home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent));
    }

    /** The screens a test opens, closed after it: the event bus and the database outlive a test. */
    public static final class Screens {
        private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

        public <A extends Activity> A open(Class<A> cls, Intent intent) {
            // setup takes the activity through create, start and resume before it is returned.
            ActivityController<A> screen = Robolectric.buildActivity(cls, intent).setup();
            screens.add(screen);
            return screen.get();
        }

        public void closeAll() {
            // Each screen is paused, stopped and destroyed, in the order it was opened.
            for (ActivityController<?> screen : screens)
                screen.pause().stop().destroy();
        }
    }
}
