/*
 * Runs SQL produced by Query's static builders against the schema the app creates, so a renamed or
 * missing column fails here and not on a device. The audit query is checked row by row. It must
 * list the survey types linked to the location's partner address, and attach an existing survey to
 * a recurrent type only when that survey belongs to the visit asked for. The other builders are
 * only executed on empty tables to prove they compile and run.
 */
package com.velritia.sfa.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SQL built by Query runs on the schema the app creates.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    @Test
    public void auditListTakesARecurrentSurveyOnlyFromTheSameVisit() {
        SQLiteDatabase db = SFA.get().getDB();
        // loc1's CharismaId 7 is the partner address that the survey type links below point at.
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CharismaId) values ('loc1', 'CL', 'Posted', 7)");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('s1', 'SA', 'None')");
        // Types 1 and 2 belong to address 7; type 3 belongs to address 8 and must not appear.
        db.execSQL("insert into PartnerAddressXMarketingSurveyType (PartnerAddressId, MarketingInfoSurveyTypeId) values (7, 1), (7, 2), (8, 3)");
        db.execSQL("insert into MarketingInfoSurveyType (MarketingInfoSurveyTypeId, MarketingInfoSurveyTypeDesc, CompletionMoment, IsOptional, IsReccurent) "
                + "values (1, 'Raft', 'START_VISIT', 'false', 0), (2, 'Pret', 'END_VISIT', 'true', 1), (3, 'Alt client', 'END_VISIT', 'false', 0)");
        // Both stored surveys were taken during visit v0.
        db.execSQL("insert into MarketingInfoSurvey (MarketingInfoSurveyId, MarketingInfoSurveyTypeId, CustomerId, CustomerLocationId, SalesmanVisitId) "
                + "values ('s1', 1, 'c1', 'loc1', 'v0'), ('s2', 2, 'c1', 'loc1', 'v0')");

        // Asked for visit v1: non-recurrent type 1 still finds survey s1, but recurrent type 2
        // gets no SurveyId because s2 belongs to v0.
        Cursor c = db.rawQuery(Query.getAuditQuery("loc1", "-1", "v1"), null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("MarketingInfoSurveyTypeId")));
        assertEquals("START_VISIT", c.getString(c.getColumnIndexOrThrow("CompletionMoment")));
        assertEquals("s1", c.getString(c.getColumnIndexOrThrow("SurveyId")));
        // ObjectState comes from s1's UnitOfWork row, here unsynced.
        assertEquals("None", c.getString(c.getColumnIndexOrThrow("ObjectState")));
        c.moveToNext();
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("MarketingInfoSurveyTypeId")));
        assertTrue(c.isNull(c.getColumnIndexOrThrow("SurveyId")));
        c.close();

        // Asked for v0, the recurrent type's row (second by type id) picks up s2.
        c = db.rawQuery(Query.getAuditQuery("loc1", "-1", "v0"), null);
        c.moveToPosition(1);
        assertEquals("s2", c.getString(c.getColumnIndexOrThrow("SurveyId")));
        c.close();

        // the other builders run on the schema too
        for (String sql : new String[]{Query.getConfigValuesByCustomer("c1", -2), Query.getPartnerDocuments("c1", "loc1"),
                Query.loadInvoiceDetailsEx("d1", true), Query.loadInvoiceDetailsEx("d1", false),
                Query.queryOrderDetailXMaterialForLotInfo("1")}) {
            c = db.rawQuery(sql, null);
            // The tables these builders read are empty, so no rows come back; only that the
            // statement prepares and runs is checked.
            assertFalse(c.moveToFirst());
            c.close();
        }
        for (String sql : new String[]{Query.getPrintConfig(), Query.getPrintConfigSqlStatement(), Query.getChildPrintConfigSqlStatement()}) {
            // Each print-config statement takes exactly one bound parameter; a mismatch in
            // placeholders throws here.
            c = db.rawQuery(sql, new String[]{"1"});
            c.close();
        }
        // The number-increment statement is run as an update; it must be valid on the schema even
        // with no matching row.
        db.execSQL(Query.queryIncrementNextNumber("I"));
    }
}
