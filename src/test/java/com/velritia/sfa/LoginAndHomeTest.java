/*
 * Drives the app's entry flow under Robolectric. configureDevice stores a device id and a hashed
 * password in the default shared preferences. login then fills the form, clicks it and pumps the
 * main looper until the activity finishes or a toast appears, and the tests build HomeTabActivity
 * from the intent login started. Home tests call enableOptionalTabs before building the activity
 * so the optional tabs exist, and shown idles the looper before reading the fragment in the
 * content container. The last tests cover the exit dialog stopping the sync service and the update
 * task's handling of a download it must not install.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;

import com.velritia.sfa.db.Params;
import com.velritia.sfa.reports.ReportTableau;
import com.velritia.sfa.reports.ReportsTabActivity;
import com.velritia.sfa.sync.SyncActivity;
import com.velritia.sfa.sync.service.SyncService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the login against what the Options tab stored, the Home screen with its tabs (drawer on
 * phones, tab host on tablets) and leaving it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest {

    /**
     * Expected screen classes in the order Home lists them once the optional tabs are enabled:
     * index i of the drawer or of the tab host must show ALL_TABS[i], and the drawer's row count
     * must equal this length of nine.
     */
    private static final Class<?>[] ALL_TABS = { DailyRoutesActivity.class, ClientsListActivity.class, OrdersListFragment.class,
            AgentExpenseSlipListActivity.class, ReportTableau.class, ReportsTabActivity.class, PaymentsBordereauListActivity.class,
            OptionsActivity.class, SyncActivity.class };

    /** What the Options tab stores once the device is configured for agent1 / parola1. */
    private static void configureDevice() {
        // The user name is the preference key and the value is what LoginActivity.getStringMD5
        // gives for the password, so agent1 / parola1 logging in shows the typed password is
        // compared in that hashed form.
        PreferenceManager.getDefaultSharedPreferences(SFA.get()).edit()
                .putString("com.velritia.sfa.DEVICE_ID", "D1")
                .putString("agent1", LoginActivity.getStringMD5("parola1"))
                .commit();
    }

    private static LoginActivity login(String user, String password) throws Exception {
        // setup runs create, start and resume, so the form's views exist before findViewById.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The database is created in the background; its end opens Home.
        long end = System.currentTimeMillis() + 60000;
        // There are three exits: the activity finishing (accepted, Home started), any toast
        // (refused) or 60 seconds passing; the caller's assertions decide which was expected, so a
        // timeout shows as a failed assertion. Because any toast ends the wait, callers that log
        // in repeatedly reset ShadowToast before each attempt.
        while (!login.isFinishing() && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            // Idling runs the main-thread messages the background work posts, and the sleep gives
            // that thread time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return login;
    }

    private static void enableOptionalTabs() {
        // Each flag is inserted with value '1', and Params.load runs after the inserts so the
        // parameters are read with them present.
        for (String param : new String[] { "SFA_Tab_ShowAgentExpenseSlip", "SFA_Tab_ShowReportTableau", "SFA_Tab_ShowCloseDay" })
            SFA.get().getDB().execSQL("insert into InitializationParam (ParamName, Value) values (?, '1')", new Object[] { param });
        Params.load();
    }

    private static Fragment shown(HomeTabActivity home) {
        // Tab switches commit fragment transactions that run later, so idling first makes
        // findFragmentById return the newly shown fragment and not the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    @Test
    public void configuredUserLogsInAndReachesHomeWithTheRouteTab() throws Exception {
        configureDevice();
        LoginActivity login = login("agent1", "parola1");

        // Acceptance shows in two places: the activity is finishing and the user name has been
        // stored under its own key.
        assertTrue(login.isFinishing());
        assertEquals("agent1", PreferenceManager.getDefaultSharedPreferences(SFA.get()).getString("com.velritia.sfa.USER_NAME", null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());

        // Home is built from the very intent login started, so it receives whatever extras login
        // put in.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, next).setup().get();
        // The first tab, ALL_TABS[0], is the daily route, and its view holds the map container.
        assertTrue(shown(home) instanceof DailyRoutesActivity);
        assertNotNull(shown(home).getView().findViewById(R.id.mapLayout));
    }

    @Test
    public void wrongPasswordOrUnknownUserIsRefusedWithTheAppsMessage() throws Exception {
        configureDevice();
        // There are two refusals: the right user with a wrong password, and an unknown user whose
        // password is valid for another user, which shows the check is per user name.
        for (String[] attempt : new String[][] { { "agent1", "parola2" }, { "agent2", "parola1" } }) {
            ShadowToast.reset();
            LoginActivity login = login(attempt[0], attempt[1]);
            // Both attempts must produce the app's own invalid user/password string and start no
            // activity.
            assertEquals(SFA.get().getString(R.string.error_invalid_user_pass), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // With "" as the default, a missing key and an empty stored name both pass, and neither
        // refused attempt stored a user.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(SFA.get()).getString("com.velritia.sfa.USER_NAME", ""));
    }

    @Test
    public void aDeviceNotYetConfiguredLetsTheAgentInToReachOptions() throws Exception {
        // Without configureDevice no credentials are stored, so even an empty password reaches
        // Home.
        LoginActivity login = login("agent1", "");
        assertTrue(login.isFinishing());
        assertEquals(HomeTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachDrawerEntryOfHomeOpensItsScreen() {
        enableOptionalTabs();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The count goes through the adapter, so a missing optional tab shows as fewer than nine
        // rows before any click.
        assertEquals(ALL_TABS.length, drawer.getCount());
        for (int i = 0; i < ALL_TABS.length; i++) {
            // performItemClick needs a row view: getView with a null convertView builds one for
            // position i, and i also serves as the row id.
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            Fragment fragment = shown(home);
            assertEquals(ALL_TABS[i], fragment.getClass());
            assertNotNull(fragment.getView());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void onATabletEachTabOfHomeOpensItsScreen() {
        enableOptionalTabs();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The sw600dp qualifier selects the tablet layout, where Home uses a FragmentTabHost in
        // place of the drawer, and tab indices must follow the same ALL_TABS order.
        FragmentTabHost tabHost = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        for (int i = 0; i < ALL_TABS.length; i++) {
            tabHost.setCurrentTab(i);
            Fragment fragment = shown(home);
            assertEquals(ALL_TABS[i], fragment.getClass());
            assertNotNull(fragment.getView());
        }
    }

    @Test
    public void backThenYesOnHomeFinishesItAndStopsTheSync() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // Back does not finish Home directly; it shows a confirmation dialog whose message is
        // checked before its positive button is clicked.
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exit_confirmation_popup), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click, including stopping the service, run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.isFinishing());
        // The stopped service is read from the application's shadow, not the activity's.
        assertEquals(SyncService.class.getName(), shadowOf(SFA.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withNoServerAddressStoredTheUpdateCheckAsksTheBuiltInServer() {
        // Nothing in this test saved a server address, so the location comes from the built-in
        // default.
        assertEquals("http://127.0.0.1:8080/SFAUpdate/sfa_version.txt",
                new CheckVersionTask(SFA.get(), "1.0").getRemoteVersionLocation());
    }

    @Test
    public void aDownloadedUpdateNotSignedAsTheAppIsNotInstalled() throws Exception {
        // the screen in front when the download ends
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // setCurrentActivity makes this plain Activity the screen the assertions inspect for a
        // started install intent.
        SFA.get().setCurrentActivity(login);
        File apk = new File(Environment.getExternalStorageDirectory(), "sfa.apk");
        apk.getParentFile().mkdirs();
        // The file holds plain text rather than a package, so it cannot carry the app's signature.
        FileOutputStream out = new FileOutputStream(apk);
        out.write("not the app".getBytes("UTF-8"));
        out.close();

        // the update task's download steps: started, then saved
        CheckVersionTask update = new CheckVersionTask(login, "");
        // The two messages are queued in order, and neither is handled until the idle that
        // follows.
        update.handler.sendEmptyMessage(1);
        update.handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // All three must hold: no install intent, the refusal toast, and the downloaded file
        // deleted.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Actualizarea descarcata nu este semnata ca aplicatia si nu se instaleaza.", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
    }
}
