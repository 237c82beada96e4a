/*
 * Drives a visit through DatabaseManager calls in the same order the client screen uses, then
 * reads the results back from the database. Starting a visit writes a SalesmanVisit row and the
 * route point's dates, and records the started visit in preferences. The route point then reads as
 * started and the visit can be read back after a restart. Ending it stores the end and the
 * no-order reason and clears the preference. The point then reads as completed and the visit stays
 * queued as an unsynced UnitOfWork. The order check is then exercised on a window that includes an
 * order and on one that does not.
 */
package com.velritia.sfa.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A visit, started and ended the way the client screen does it: the route point's state follows
 * the stored visit dates, one visit stays open (also across a restart) until it is ended, and the
 * ended visit is queued for sync with its end and the reason for no order.
 * (ClientDetailsActivity's visit button is the screen test to add once CommandActivity and
 * PaymentsListActivity exist.)
 */
@RunWith(RobolectricTestRunner.class)
public class VisitStateTest {

    @After
    public void forgetVisit() {
        // The started visit is persisted and read back by visitStartedReadFromPrefs, so it would
        // leak into the next test if not cleared.
        DatabaseManager.visitStartedSet(null);
    }

    private static RoutePoint todaysPoint() {
        // Reads today's routes the way the route list does; the seed holds exactly one route with
        // one point, so any extra row fails here.
        ArrayList<Route> routes = DatabaseManager.getDailyRoutesDatesCursor(null);
        assertEquals(1, routes.size());
        assertEquals(1, routes.get(0).routes.size());
        return routes.get(0).routes.get(0);
    }

    @Test
    public void startingAndEndingAVisitMovesTheRoutePointAndQueuesTheVisit() {
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into Customer (ObjectId, Name) values ('c1', 'Client')");
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('l1', 'c1', 'Sediu')");
        // The route date is today's date taken from the current time and stored in the same
        // seconds encoding as other dates, so the daily route query finds it.
        db.execSQL("insert into RoutePoint (RoutePointId, Date, CustomerLocationId, Priority) values (5, ?, 'l1', 1)",
                new Object[] { Utils.convertDateToLong(Utils.getDateFromTime(new Date())) });

        RoutePoint rp = todaysPoint();
        assertEquals(RoutePoint.NOT_STARTED, rp.getCompletion());
        assertEquals("c1", rp.getCustomer().getCustomerId());

        // start (ClientDetailsActivity.startVisit)
        Date start = new Date(System.currentTimeMillis() - 60000);
        rp.setVisitStartDate(start);
        // An empty location model stands in for the position normally captured at visit start.
        rp.setLocation(new LocationModel());
        DatabaseManager.createNewSalesmanVisit(rp, "l1", "c1");
        // The route point's completion is derived from the visit dates written here.
        DatabaseManager.setRoutePointWithVisitDates(rp);
        DatabaseManager.visitStartedSet(rp);

        assertEquals(RoutePoint.STARTED, todaysPoint().getCompletion());
        assertNotNull(DatabaseManager.getOpenSalesmanVisitId("l1"));
        // Reloads the started visit from preferences, as after an app restart.
        DatabaseManager.visitStartedReadFromPrefs();                   // as HomeTabActivity does at start
        assertEquals("l1", DatabaseManager.visitStartedGet().getLocationId());
        // No order exists yet inside the visit window, so this returns false.
        assertFalse(DatabaseManager.checkIfVisitEndedWitoutAnyOrders("l1", start, new Date(), false));

        // end without an order (endVisit + the reason dialog)
        Date end = new Date();
        rp.setVisitEndDate(end);
        rp.setNoOrderAddedReason("Magazin inchis");
        // Writes the end moment and the no-order reason onto the open SalesmanVisit row, after
        // which getOpenSalesmanVisitId no longer finds it.
        DatabaseManager.updateSalesman(rp);
        DatabaseManager.setLocationForEndVisited(rp);
        DatabaseManager.setRoutePointWithVisitDates(rp);
        // Clearing the started visit removes it from preferences too, as the null read below
        // shows.
        DatabaseManager.visitStartedSet(null);

        assertEquals(RoutePoint.COMPLETED_SAME_DATE_OR_BEFORE, todaysPoint().getCompletion());
        assertNull(DatabaseManager.getOpenSalesmanVisitId("l1"));
        DatabaseManager.visitStartedReadFromPrefs();
        assertNull(DatabaseManager.visitStartedGet());
        // Exactly one visit row must exist, and its UnitOfWork entry marks it as type SV, still
        // unsynced.
        Cursor c = db.rawQuery("select sv.EndMoment, sv.ReasonUnstartedVisit, u.ObjectType, u.ObjectState "
                + "from SalesmanVisit sv join UnitOfWork u on u.ObjectId = sv.ObjectId", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertNotNull(c.getString(0));
        assertEquals("Magazin inchis", c.getString(1));
        assertEquals("SV", c.getString(2));
        assertEquals("None", c.getString(3));
        c.close();

        // an order taken during the visit counts, one outside it does not
        db.execSQL("insert into Orders (ObjectId, CustomerLocationId, OrderNo, InternalDate, IsNotOrder) values ('o1', 'l1', '1', ?, 0)",
                new Object[] { Utils.DBDATEFORMATEX.format(new Date(start.getTime() + 1000)) });
        // The window start to end contains the order, so the check returns true.
        assertTrue(DatabaseManager.checkIfVisitEndedWitoutAnyOrders("l1", start, end, false));
        // A window starting at the end excludes the order at start + 1 s, so it returns false.
        assertFalse(DatabaseManager.checkIfVisitEndedWitoutAnyOrders("l1", end, new Date(end.getTime() + 60000), false));
    }
}
