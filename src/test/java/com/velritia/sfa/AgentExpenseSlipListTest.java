/*
 * Seeds expense slips directly into AgentExpenseSlip and UnitOfWork, then reaches them through the
 * Home drawer or by starting AgentExpenseSlipActivity with an object_id extra. The first test
 * follows one slip from list row to edit screen to deletion. The second shows that a slip without
 * an amount loads with a zero amount. Activities are built with ActivityController and destroyed
 * at the end of each test.
 */
package com.velritia.sfa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.db.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agents' expense slips tab of Home: it lists the saved slips, a tap opens one for editing and
 * the row's delete icon removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentExpenseSlipListTest {

    @Test
    public void theTabListsASavedSlipOpensItAndDeletesIt() throws Exception {
        SQLiteDatabase db = SFA.get().getDB();
        // The tab is enabled through this parameter; Params.load rereads the parameters from the
        // table so the value is in effect before Home is built.
        db.execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_Tab_ShowAgentExpenseSlip', '1')");
        Params.load();
        // The row shows names, not ids: 501 and 601 resolve to Combustibil and Bon fiscal through
        // DictionaryItem.
        db.execSQL("insert into DictionaryItem (DictionaryItemId, DictionaryId, DictionaryItemName) values (501, 7, 'Combustibil'), (601, 8, 'Bon fiscal')");
        // strftime('%s', 'now') stores the current time as seconds since the Unix epoch.
        db.execSQL("insert into AgentExpenseSlip (ObjectId, DocumentDate, Amount, ExpenseSlipTypeId, ExpenseSlipComTypeId, Comments) "
                + "values ('E1', strftime('%s', 'now'), 45, 501, 601, 'Parcare')");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('E1', 'AE', 'None')");

        ActivityController<HomeTabActivity> home = Robolectric.buildActivity(HomeTabActivity.class).setup();
        ListView drawer = (ListView) home.get().findViewById(R.id.left_drawer);
        // Item 3 of the drawer is clicked through its own view, which, with the parameter above,
        // opens the slips tab.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        // Runs the queued fragment transaction so findFragmentById returns the new tab.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = home.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(tab instanceof AgentExpenseSlipListActivity);

        final ListView slips = (ListView) tab.getView().findViewById(android.R.id.list);
        // The list loads its rows asynchronously, so the test waits for the single seeded slip.
        DocumentsSeed.waitFor(() -> slips.getCount() == 1);
        View row = DocumentsSeed.row(slips, 0);
        assertEquals("Combustibil", ((TextView) row.findViewById(R.id.expenseSlipType)).getText().toString());
        assertEquals("Bon fiscal", ((TextView) row.findViewById(R.id.expenseSlipCommentType)).getText().toString());
        // The stored 45 is shown with two decimals.
        assertEquals("45.00", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertEquals("Parcare", ((TextView) row.findViewById(R.id.comment)).getText().toString());

        // a tap opens the slip itself
        slips.performItemClick(row, 0, slips.getItemIdAtPosition(0));
        // Robolectric only records the started intent, so the test builds the slip screen from it
        // to check the loaded comment.
        Intent edit = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("E1", edit.getStringExtra("object_id"));
        ActivityController<AgentExpenseSlipActivity> slip = Robolectric.buildActivity(AgentExpenseSlipActivity.class, edit).setup();
        assertEquals("Parcare", ((EditText) slip.get().findViewById(R.id.expense_comment_edit)).getText().toString());
        slip.pause().stop().destroy();

        // the delete icon asks, then removes the slip and its unit of work
        row.findViewById(R.id.rowDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sigur doriti sa stergeti?", shadowOf(confirm).getMessage().toString());
        // Confirming deletes asynchronously, so the wait for an empty list comes before the table
        // counts.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DocumentsSeed.waitFor(() -> slips.getCount() == 0);
        // Both the slip and its UnitOfWork row are expected gone.
        Cursor c = db.rawQuery("select (select count(*) from AgentExpenseSlip), (select count(*) from UnitOfWork where ObjectId = 'E1')", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.close();
        home.pause().stop().destroy();
    }

    @Test
    public void aSlipWithoutAnAmountOpens() {
        SQLiteDatabase db = SFA.get().getDB();
        // Amount and both type ids are left null; the screen shows the missing amount as 0.00.
        db.execSQL("insert into AgentExpenseSlip (ObjectId, DocumentDate, Comments) values ('E2', strftime('%s', 'now'), 'Taxa drum')");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('E2', 'AE', 'None')");

        // the list hands the slip's id to the slip screen, as in the test above
        ActivityController<AgentExpenseSlipActivity> slip = Robolectric.buildActivity(AgentExpenseSlipActivity.class,
                new Intent(SFA.get(), AgentExpenseSlipActivity.class).putExtra("object_id", "E2")).setup();
        assertEquals("Taxa drum", ((EditText) slip.get().findViewById(R.id.expense_comment_edit)).getText().toString());
        assertEquals("0.00", ((EditText) slip.get().findViewById(R.id.amount_edit)).getText().toString());
        slip.pause().stop().destroy();
    }
}
