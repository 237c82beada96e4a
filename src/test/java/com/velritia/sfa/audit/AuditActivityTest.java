/*
 * Exercises the audit questionnaire end to end on Robolectric. setUp seeds a customer with a route
 * point for today and one survey type of four questions. Each test opens the customer screen,
 * starts the visit and reaches AuditActivity through the action menu. Answers are entered into row
 * widgets found by their flat list position, then saved. The results are read straight from
 * MarketingInfoSurvey, MarketingInfoSurveyAnswer and UnitOfWork. The visit id captured when the
 * visit starts is what ties the saved survey to that visit.
 */
package com.velritia.sfa.audit;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.velritia.sfa.ClientDetailsActivity;
import com.velritia.sfa.DocumentsSeed;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A questionnaire filled in during a visit, opened from the customer screen's action menu: its
 * answers (text, one choice, several choices, number) are saved against the open visit.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditActivityTest {

    /**
     * Every activity opened through this helper is tracked so tearDown can close them all,
     * whichever test opened them.
     */
    private final DocumentsSeed.Screens screens = new DocumentsSeed.Screens();
    private SQLiteDatabase db;
    /**
     * Set by auditFromClientDetails when the visit starts, and compared later against the saved
     * survey's SalesmanVisitId.
     */
    private String visitId;

    /** L1 (partner address 200) must answer survey 4 "Raft" before the visit ends. */
    @Before
    public void setUp() {
        DocumentsSeed.customerWithItems();
        db = SFA.get().getDB();
        // Inserted before Params.load() so the reload picks up the questionnaire entry the action
        // menu is expected to show.
        db.execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_Menu_ShowQuestionnaire', '1')");
        Params.load();
        // The date is truncated to the day and stored as a long so the route point counts as
        // today's, which getDailyRoutesDatesCursor then returns first.
        db.execSQL("insert into RoutePoint (RoutePointId, Date, CustomerLocationId, Priority) values (5, ?, 'L1', 1)",
                new Object[] { Utils.convertDateToLong(Utils.getDateFromTime(new Date())) });
        db.execSQL("insert into MarketingInfoSurveyType (MarketingInfoSurveyTypeId, MarketingInfoSurveyTypeDesc, CompletionMoment) "
                + "values (4, 'Raft', 'END_VISIT')");
        // Links survey type 4 to partner address 200, which is how the survey reaches location L1.
        db.execSQL("insert into PartnerAddressXMarketingSurveyType (PartnerAddressId, MarketingInfoSurveyTypeId) values (200, 4)");
        // Columns per row: id, type, sort order, text, AnswerType, AnswerDataType, SingularAnswer,
        // AllowOtherAnswer, AllowsPhoto, Mandatory, MandatoryPhoto. 41 is free text and the only
        // mandatory question. 42 and 43 use AnswerType 1 with the choices seeded below; 42 allows
        // one choice and 43 several. 44 has AnswerDataType 1 and the tests answer it with numbers.
        db.execSQL("insert into MarketingInfoSubject (MarketingInfoSubjectId, MarketingInfoSurveyTypeId, SortOrder, InfoDesc, AnswerType, "
                + "AnswerDataType, SingularAnswer, AllowOtherAnswer, AllowsPhoto, Mandatory, MandatoryPhoto) values "
                + "(41, 4, 1, 'Observatii', 0, 0, 0, 0, 0, 1, 0), "
                + "(42, 4, 2, 'Pozitie raft', 1, 0, 1, 0, 0, 0, 0), "
                + "(43, 4, 3, 'Produse expuse', 1, 0, 0, 0, 0, 0, 0), "
                + "(44, 4, 4, 'Fete de raft', 0, 1, 0, 0, 0, 0, 0)");
        // Choices 421 and 422 belong to question 42, and 431 and 432 to question 43; saved answers
        // store these ids rather than the texts.
        db.execSQL("insert into MarketingInfoSubjectAnswer (MarketingInfoSubjectAnswerId, MarketingInfoSubjectId, Value) values "
                + "(421, 42, 'Sus'), (422, 42, 'Jos'), (431, 43, 'Apa'), (432, 43, 'Paine')");
    }

    @After
    public void tearDown() {
        screens.closeAll();
        // Clears the started visit so an open visit does not carry over into the next test.
        DatabaseManager.visitStartedSet(null);
    }

    /** Customer screen: start the visit, then action menu, "Chestionare": the audit it starts, loaded and expanded. */
    private AuditActivity auditFromClientDetails() throws Exception {
        // Passes the first route of the first day, which is the route point seeded in setUp.
        ClientDetailsActivity client = screens.open(ClientDetailsActivity.class, new Intent(SFA.get(), ClientDetailsActivity.class)
                .putExtra("route_point", DatabaseManager.getDailyRoutesDatesCursor(null).get(0).routes.get(0)));
        client.findViewById(R.id.btnVisit).performClick();
        // Read right after the visit button so the survey's visit id can be checked once it is
        // saved.
        visitId = DatabaseManager.getOpenSalesmanVisitId("L1");
        client.findViewById(R.id.btnActionMenu).performClick();
        // The audit entry lives in the action menu dialog; the activity it starts is captured and
        // then opened through screens, not launched by the platform.
        ShadowDialog.getLatestDialog().findViewById(R.id.auditAction).performClick();
        Intent started = shadowOf(client).getNextStartedActivity();
        assertEquals(AuditActivity.class.getName(), started.getComponent().getClassName());

        AuditActivity audit = screens.open(AuditActivity.class, started);
        final ExpandableListView list = (ExpandableListView) audit.findViewById(R.id.audit_list);
        // The adapter is set asynchronously, so clicking before waitFor succeeds would find no
        // rows.
        DocumentsSeed.waitFor(() -> list.getExpandableListAdapter() != null);
        // Expanding group 0 puts questions 41 to 44 at flat positions 1 to 4, in SortOrder, which
        // the answer helper relies on.
        list.performItemClick(DocumentsSeed.row(list, 0), 0, 0);          // open the survey
        // Drains the main looper so the expanded child rows exist before the tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return audit;
    }

    /** The answer widget (first, or index) of the question shown at a flat list position. */
    private static View answer(AuditActivity audit, int position, int index) {
        ExpandableListView list = (ExpandableListView) audit.findViewById(R.id.audit_list);
        // Answer widgets sit inside survey_subject_answer, and index picks among several of them;
        // for example, index 1 on question 43 is its second checkbox, saved as choice 432.
        return ((ViewGroup) DocumentsSeed.row(list, position).findViewById(R.id.survey_subject_answer)).getChildAt(index);
    }

    private static int statusIcon(AuditActivity audit) {
        ExpandableListView list = (ExpandableListView) audit.findViewById(R.id.audit_list);
        ImageView status = (ImageView) DocumentsSeed.row(list, 0).findViewById(R.id.group_status);
        // Reports which drawable resource the group status icon was created from, so the tests can
        // compare it with circle_x or circle_tick.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void answersAreSavedWithTheSurveyOfTheOpenVisit() throws Exception {
        AuditActivity audit = auditFromClientDetails();
        // Before any answer, mandatory question 41 is empty, so the group shows circle_x.
        assertEquals(R.drawable.circle_x, statusIcon(audit));

        ((EditText) answer(audit, 1, 0)).setText("Raft curat");               // the mandatory question
        // Filling only question 41 turns the icon into circle_tick; the other questions are
        // optional and do not affect it.
        assertEquals(R.drawable.circle_tick, statusIcon(audit));
        answer(audit, 2, 0).performClick();                                  // one choice, from a list
        // Item 1 is the second choice of question 42, which is 422.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Jos", ((Button) answer(audit, 2, 0)).getText().toString());
        ((CheckBox) answer(audit, 3, 1)).setChecked(true);                   // several choices
        ((EditText) answer(audit, 4, 0)).setText("12");

        // Saving shows the toast, finishes the screen and writes the rows queried below.
        audit.findViewById(R.id.btn_save).performClick();
        assertEquals("Chestionarul a fost salvat!", ShadowToast.getTextOfLatestToast());
        assertTrue(audit.isFinishing());

        // The join with UnitOfWork checks that the survey is queued as type SA in state None,
        // meaning not synced yet.
        Cursor s = DocumentsSeed.query("select s.MarketingInfoSurveyId, s.MarketingInfoSurveyTypeId, s.CustomerId, s.SalesmanVisitId, "
                + "s.MarketingInfoSurveyName, u.ObjectType, u.ObjectState from MarketingInfoSurvey s join UnitOfWork u on u.ObjectId = s.MarketingInfoSurveyId "
                + "where s.CustomerLocationId = 'L1'");
        assertEquals(1, s.getCount());
        String surveyId = s.getString(0);
        assertEquals(4, s.getInt(1));
        assertEquals("C1", s.getString(2));
        assertEquals(visitId, s.getString(3));
        assertEquals("Raft", s.getString(4));
        assertEquals("SA", s.getString(5));
        assertEquals("None", s.getString(6));
        s.close();
        // Builds one string of subject=answer pairs joined by ';'. A choice contributes its answer
        // id, text contributes StringAnswer and a number contributes FloatAnswer. Ordering by
        // subject id keeps the string stable.
        Cursor a = DocumentsSeed.query("select group_concat(MarketingInfoSubjectId || '=' || ifnull(MarketingInfoSubjectAnswerId, '') "
                + "|| ifnull(StringAnswer, '') || ifnull(FloatAnswer, ''), ';') from (select * from MarketingInfoSurveyAnswer "
                + "where MarketingInfoSurveyId = '" + surveyId + "' order by MarketingInfoSubjectId)");
        assertEquals("41=Raft curat;42=422;43=432;44=12", a.getString(0));
        a.close();
        // Once the survey is saved for L1, the location counts as audited.
        assertTrue(DatabaseManager.isAuditCompleted("L1"));
    }

    @Test
    public void aMandatoryQuestionLeftEmptyBlocksTheSaveAndASavedSurveyReopensWithItsAnswers() throws Exception {
        AuditActivity audit = auditFromClientDetails();
        ((EditText) answer(audit, 4, 0)).setText("7");
        audit.findViewById(R.id.btn_save).performClick();
        assertEquals("Trebuie completate intrebarile obligatorii din chestionarele curente!", ShadowToast.getTextOfLatestToast());
        assertFalse(audit.isFinishing());
        // The refused save must write no survey row at all.
        Cursor none = DocumentsSeed.query("select count(*) from MarketingInfoSurvey");
        assertEquals(0, none.getInt(0));
        none.close();

        ((EditText) answer(audit, 1, 0)).setText("Lipsa pret");
        // With question 41 now filled, the save goes through, and the earlier answer 7 to question
        // 44 is saved with it.
        audit.findViewById(R.id.btn_save).performClick();
        assertTrue(audit.isFinishing());

        // opened again in the same visit after the back office took it: answers shown, locked
        db.execSQL("update UnitOfWork set ObjectState = 'Posted' where ObjectType = 'SA'");
        // Opened directly with the extras AuditActivity reads, for the same location, customer and
        // visit as the first save.
        Intent again = new Intent(SFA.get(), AuditActivity.class).putExtra("locationId", "L1").putExtra("customerId", "C1")
                .putExtra("SalesmanVisitId", visitId);
        AuditActivity reopened = screens.open(AuditActivity.class, again);
        final ExpandableListView list = (ExpandableListView) reopened.findViewById(R.id.audit_list);
        DocumentsSeed.waitFor(() -> list.getExpandableListAdapter() != null);
        // Expanded programmatically here because no click path is used; this gives the same flat
        // positions as before.
        list.expandGroup(0);
        EditText text = (EditText) answer(reopened, 1, 0);
        assertEquals("Lipsa pret", text.getText().toString());
        // An answer whose survey row is Posted is shown but disabled.
        assertFalse(text.isEnabled());
        assertEquals("7", ((EditText) answer(reopened, 4, 0)).getText().toString());
    }
}
