/*
 * Each test opens the Options tab with DocumentsSeed.openTab, acts on its views, and checks the
 * result in the default SharedPreferences, the app database, toasts or dialogs. Printer choices go
 * through SelectPrinterDialog, which is found by its fragment tag. Spinners report a selection
 * only after layout, so setUp switches to real spinner selection and the layout helper measures
 * and lays out the dialog before the tests read it. Background work, such as the upload to a local
 * BackOfficeServer, is awaited by polling for a toast. tearDown clears the system property and the
 * open-visit state so they do not carry into the next test.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.velritia.sfa.controls.SelectPrinterDialog;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.documentnumber.DocumentNumbersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Options tab (Optiuni) of Home: local options, printers, document number series, database
 * upload and restore, release notes.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * Holds the received database copy; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The default SharedPreferences, where the Options tab and SelectPrinterDialog store their
     * values.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(SFA.get());
        // Spinners report a selection after layout, with the selected row, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // The property is process-wide, so it is cleared here. The visit that the restore test
        // marks as started is cleared as well.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        DatabaseManager.visitStartedSet(null);
    }

    @Test
    public void savedLocalOptionsAreStoredAndShownAgain() {
        View options = DocumentsSeed.openTab(OptionsActivity.class).getView();
        // 10 is the value shown while nothing has been stored yet.
        assertEquals("10", text(options, R.id.numberOfElementsPerPageEdit));
        type(options, R.id.txInvoiceDelegate, "Ion Popescu");
        type(options, R.id.txInvoiceDelegateCNP, "1800101123456");
        type(options, R.id.txInvoiceDelegateIdentityCard, "RX 123456");
        type(options, R.id.txInvoiceIdentityCardIssuedBy, "SPCLEP Iasi");
        type(options, R.id.txlInvoiceTransport, "Auto");
        type(options, R.id.txInvoiceTransportNo, "IS-01-ABC");
        type(options, R.id.numberOfElementsPerPageEdit, "25");
        // One click saves every field, each under its own preference key; the per-page count is
        // stored as a string.
        options.findViewById(R.id.btnSaveChanges).performClick();

        assertEquals(SFA.get().getString(R.string.options_changes_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Ion Popescu", prefs.getString("txInvoiceDelegate", null));
        assertEquals("1800101123456", prefs.getString("txInvoiceDelegateCNP", null));
        assertEquals("RX 123456", prefs.getString("txInvoiceDelegateIdentityCard", null));
        assertEquals("SPCLEP Iasi", prefs.getString("txInvoiceIdentityCardIssuedBy", null));
        assertEquals("Auto", prefs.getString("txInvoiceTransport", null));
        assertEquals("IS-01-ABC", prefs.getString("txInvoiceTransportNo", null));
        assertEquals("25", prefs.getString("numberOfElementsPerPage", null));

        // Opening the tab again loads the fields back from preferences.
        View again = DocumentsSeed.openTab(OptionsActivity.class).getView();
        assertEquals("Ion Popescu", text(again, R.id.txInvoiceDelegate));
        assertEquals("25", text(again, R.id.numberOfElementsPerPageEdit));
    }

    @Test
    public void theInvoicePrinterChosenAmongPairedDevicesIsStoredAndOfferedAgain() {
        // Bluetooth is on, so the dialog opens without first asking to enable it.
        BluetoothDevice printer = pairedDevices(true);
        OptionsActivity options = DocumentsSeed.openTab(OptionsActivity.class);

        SelectPrinterDialog dialog = openPrinterDialog(options, R.id.btnInvoiceSelectPrinter);
        ListView devices = (ListView) dialog.getView().findViewById(R.id.list_bonded_devices);
        // Both paired devices are listed. The bonded set is a HashSet, so the printer's row is
        // found by equality rather than by an assumed order.
        assertEquals(2, devices.getCount());
        int position = positionOf(devices, printer);
        DocumentsSeed.row(devices, position).performClick();
        ((Spinner) dialog.getView().findViewById(R.id.spPrinterType)).setSelection(2);
        // Spinner position 2, chosen just above, is stored as its lowercase type key along with
        // the chosen device's address.
        dialog.getView().findViewById(R.id.btn_ok).performClick();

        assertEquals("00:11:22:AA:BB:CC", prefs.getString(SelectPrinterDialog.INVOICE_PRINTER_ADDRESS_KEY, null));
        assertEquals("intermec", prefs.getString(SelectPrinterDialog.INVOICE_PRINTER_TYPE_KEY, null));
        // The invoice printer has its own keys, so the general printer address stays unset.
        assertFalse(prefs.contains(SelectPrinterDialog.PRINTER_ADDRESS_KEY));

        SelectPrinterDialog reopened = openPrinterDialog(options, R.id.btnInvoiceSelectPrinter);
        // Reopening selects the stored type and checks the radio button of the stored device at
        // the same position.
        assertEquals("Intermec", ((Spinner) reopened.getView().findViewById(R.id.spPrinterType)).getSelectedItem());
        ListView list = (ListView) reopened.getView().findViewById(R.id.list_bonded_devices);
        assertTrue(((RadioButton) DocumentsSeed.row(list, position).findViewById(R.id.check_selected)).isChecked());

        // a DPP-450 is offered again as DPP-450
        ((Spinner) reopened.getView().findViewById(R.id.spPrinterType)).setSelection(3);
        // Position 3 is saved and then shown again by a fresh dialog, so the stored type maps back
        // to the same spinner label.
        reopened.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals("Mirivo DPP-450", ((Spinner) openPrinterDialog(options, R.id.btnInvoiceSelectPrinter).getView()
                .findViewById(R.id.spPrinterType)).getSelectedItem());
    }

    @Test
    public void fiscalPrinterKeepsItsOwnModelAndOperatorOrLicence() {
        BluetoothDevice printer = pairedDevices(true);
        OptionsActivity options = DocumentsSeed.openTab(OptionsActivity.class);

        SelectPrinterDialog dialog = openPrinterDialog(options, R.id.btnFiscalNotesPrinter);
        View view = dialog.getView();
        Spinner model = (Spinner) view.findViewById(R.id.spPrinterType);
        // Before a model is chosen, the fiscal dialog shows the operator fields and hides the
        // licence panel.
        assertEquals(View.VISIBLE, view.findViewById(R.id.layOperatorDetails).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.mirivo_dp50_panel).getVisibility());
        ListView devices = (ListView) view.findViewById(R.id.list_bonded_devices);
        DocumentsSeed.row(devices, positionOf(devices, printer)).performClick();
        model.setSelection(1);
        // The panels switch only when the spinner reports the new selection, and that happens on
        // layout.
        layout(view);
        assertEquals(View.GONE, view.findViewById(R.id.layOperatorDetails).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.mirivo_dp50_panel).getVisibility());
        ((EditText) view.findViewById(R.id.mirivo_dp50_license)).setText("LIC-42");
        // The licence is saved under its own key, next to the fiscal printer's address and type.
        // The reopened dialog selects position 1 again.
        view.findViewById(R.id.btn_ok).performClick();

        assertEquals("00:11:22:AA:BB:CC", prefs.getString(SelectPrinterDialog.FISCAL_NOTES_PRINTER_ADDRESS_KEY, null));
        assertEquals("mirivo dp-50", prefs.getString(SelectPrinterDialog.FISCAL_NOTES_PRINTER_TYPE_KEY, null));
        assertEquals("LIC-42", prefs.getString(SelectPrinterDialog.FISCAL_NOTES_PRINTER_LICENSE_KEY, null));
        assertEquals(1, ((Spinner) openPrinterDialog(options, R.id.btnFiscalNotesPrinter).getView().findViewById(R.id.spPrinterType))
                .getSelectedItemPosition());
    }

    @Test
    public void withBluetoothOffThePaymentPrinterIsPickedAfterTurningItOn() throws Exception {
        BluetoothDevice printer = pairedDevices(false);
        OptionsActivity options = DocumentsSeed.openTab(OptionsActivity.class);
        // With the adapter off, the button first asks the system to enable Bluetooth.
        options.getView().findViewById(R.id.btnSelectPaired).performClick();

        Intent request = shadowOf(options.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The test plays the system's part: it turns the adapter on, then delivers RESULT_OK for
        // the same request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(options.getActivity()).receiveResult(request, Activity.RESULT_OK, null);
        // The test polls until the device list dialog appears instead of expecting it to be there
        // right away.
        DocumentsSeed.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists device names, so the item is found by the printer's name.
        int item = Arrays.asList(shadowOf(choose).getItems()).indexOf(printer.getName());
        shadowOf(choose).clickOnItem(item);

        // This button stores the general printer address.
        assertEquals("00:11:22:AA:BB:CC", prefs.getString(SelectPrinterDialog.PRINTER_ADDRESS_KEY, null));

        // the invoice printer's button goes on to the invoice printer's own choice
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The same enable-request round trip as above, but now the result leads to
        // SelectPrinterDialog for the invoice printer.
        options.getView().findViewById(R.id.btnInvoiceSelectPrinter).performClick();
        request = shadowOf(options.getActivity()).getNextStartedActivityForResult().intent;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(options.getActivity()).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        SelectPrinterDialog dialog = (SelectPrinterDialog) options.getFragmentManager().findFragmentByTag("SelectPrinterDialog");
        layout(dialog.getView());
        // Nothing is stored for the invoice printer, so the spinner shows its default type once
        // laid out.
        assertEquals("Epson", ((Spinner) dialog.getView().findViewById(R.id.spPrinterType)).getSelectedItem());
    }

    @Test
    public void aSeriesWithLocalSettingsIsSavedAndAWrongOneIsRefused() {
        SQLiteDatabase db = SFA.get().getDB();
        // The invoice series F uses local settings and may be edited; the order series CO does
        // not.
        db.execSQL("insert or replace into DocumentNumber (DocumentType, Prefix, NextNumber, MaxNumber, UseLocalSettings) values "
                + "('F', 'FV', 57, 999, 1), ('CO', 'CMD', 12, 999, 0)");
        OptionsActivity options = DocumentsSeed.openTab(OptionsActivity.class);
        options.getView().findViewById(R.id.invoice_numbers).performClick();
        Intent next = shadowOf(options.getActivity()).getNextStartedActivity();
        assertEquals(DocumentNumbersActivity.class.getName(), next.getComponent().getClassName());
        DocumentNumbersActivity numbers = Robolectric.buildActivity(DocumentNumbersActivity.class, next).setup().get();

        View orders = numbers.getFragmentManager().findFragmentById(R.id.orderFragment).getView();
        assertEquals("CMD", text(orders, R.id.txOrderSerie));
        // A series without local settings is read-only: its number field is disabled and cmdLayout
        // is hidden.
        assertFalse(orders.findViewById(R.id.txOrderNumber).isEnabled());
        assertEquals(View.GONE, orders.findViewById(R.id.cmdLayout).getVisibility());

        View invoices = numbers.getFragmentManager().findFragmentById(R.id.invoiceFragment).getView();
        assertEquals("57", text(invoices, R.id.txOrderNumber));
        type(invoices, R.id.txOrderSerie, "FX");
        type(invoices, R.id.txOrderNumber, "100");
        type(invoices, R.id.txOrderNumberMax, "500");
        // Prefix FX, next number 100 and maximum 500 are accepted and stored as one row.
        invoices.findViewById(R.id.btnSave).performClick();
        assertEquals(SFA.get().getString(R.string.invoice_number_save_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("FX|100|500", series("F"));

        // A next number equal to the maximum (500) is refused, and so is an empty prefix. The
        // stored row keeps FX|100|500, and the order series stays untouched.
        type(invoices, R.id.txOrderNumber, "500");
        invoices.findViewById(R.id.btnSave).performClick();
        assertEquals(SFA.get().getString(R.string.invoice_number_save_fail), ShadowToast.getTextOfLatestToast());
        type(invoices, R.id.txOrderSerie, "");
        type(invoices, R.id.txOrderNumber, "101");
        invoices.findViewById(R.id.btnSave).performClick();
        assertEquals(SFA.get().getString(R.string.invoice_number_save_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("FX|100|500", series("F"));
        assertEquals("CMD|12|999", series("CO"));
    }

    @Test
    public void saveDataSendsTheDatabaseWithTheSettingsToTheBackOffice() throws Exception {
        // Port 0 lets the server pick a free port; getServerAddress gives the address the app is
        // pointed at.
        BackOfficeServer server = new BackOfficeServer(0, new File("stubs/backoffice/data"));
        server.start();
        try {
            // The app uploads to this address and names the file after the device id.
            prefs.edit().putString("com.velritia.sfa.SERVER_ADDRESS", server.getServerAddress())
                    .putString("com.velritia.sfa.DEVICE_ID", "D1").commit();
            SFA.get().getDB().execSQL("insert into Customer (ObjectId, Name) values ('C1', 'Alimentara Rapsodia SRL')");
            View options = DocumentsSeed.openTab(OptionsActivity.class).getView();
            options.findViewById(R.id.btnSaveData).performClick();
            // The upload runs in the background, so the test waits for its result toast.
            waitForToast();
            assertEquals("Datele au fost trimise la server.", ShadowToast.getTextOfLatestToast());

            Map<String, byte[]> files = server.getOffice().files();
            assertEquals(1, files.size());
            String name = files.keySet().iterator().next();
            // The name is the device id, an underscore, digits and ".db", for example
            // "D1_1234.db".
            assertTrue(name, name.matches("D1_\\d+\\.db"));
            File copy = folder.newFile("received.db");
            Files.write(copy.toPath(), files.get(name));
            // Opening the received bytes as SQLite shows that a whole database arrived. It holds
            // the seeded customer and a SharedPreferences table carrying the device id.
            SQLiteDatabase received = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try {
                assertEquals("Alimentara Rapsodia SRL", DatabaseUtils.stringForQuery(received, "select Name from Customer", null));
                assertEquals("D1", DatabaseUtils.stringForQuery(received,
                        "select Value from SharedPreferences where Name = 'com.velritia.sfa.DEVICE_ID'", null));
            } finally {
                received.close();
            }
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }

        // With the server stopped, the same upload must fail. ShadowToast is reset so the wait
        // sees the new toast and not the earlier one.
        ShadowToast.reset();
        DocumentsSeed.openTab(OptionsActivity.class).getView().findViewById(R.id.btnSaveData).performClick();
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Datele nu au putut fi trimise: "));
    }

    @Test
    public void theRestoreUserCopiesTheSavedDatabaseOverTheAppsOne() throws Exception {
        // The restore source on external storage, and the database file the app opens.
        File saved = new File(Environment.getExternalStorageDirectory(), "SFA/sfa.db");
        File target = SFA.get().getDatabasePath("database.db");

        prefs.edit().putString("com.velritia.sfa.USER_NAME", "agent1").commit();
        // The restore button is hidden for an ordinary user name and shown for restoreadmin.
        assertEquals(View.INVISIBLE, DocumentsSeed.openTab(OptionsActivity.class).getView().findViewById(R.id.btnRestoreDb).getVisibility());

        prefs.edit().putString("com.velritia.sfa.USER_NAME", "restoreadmin").commit();
        View options = DocumentsSeed.openTab(OptionsActivity.class).getView();
        View restore = options.findViewById(R.id.btnRestoreDb);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        // With no saved file, the restore only shows this toast.
        assertEquals("Nu exista baza de date!", ShadowToast.getTextOfLatestToast());

        // vacuum into writes a full copy of the current database to the source path. The extra
        // customer added to the copy makes it differ from the app's file.
        SFA.get().getDB().execSQL("vacuum into ?", new Object[] { saved.getPath() });
        SQLiteDatabase backup = SQLiteDatabase.openDatabase(saved.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        backup.execSQL("insert into Customer (ObjectId, Name) values ('C9', 'Client din copie')");
        backup.close();
        // While a visit is open, the restore is refused with a dialog, and the app's database file
        // still differs from the copy.
        DatabaseManager.visitStartedSet(DocumentsSeed.openVisit("L1"));
        restore.performClick();
        AlertDialog visitOpen = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(SFA.get().getString(R.string.sync_visit_opened), shadowOf(visitOpen).getMessage());
        assertFalse(Arrays.equals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(target.toPath())));

        DatabaseManager.visitStartedSet(null);
        // With no open visit, the copy replaces the app's database, and the app's connection then
        // sees the customer added to the copy.
        restore.performClick();
        assertEquals("Restaurare baza finalizata cu success!", ShadowToast.getTextOfLatestToast());
        // the app reads the restored database from now on
        assertEquals("Client din copie", DatabaseUtils.stringForQuery(SFA.get().getDB(), "select Name from Customer where ObjectId = 'C9'", null));
    }

    @Test
    public void releaseNotesShowTheVersionsPageOfTheApp() throws Exception {
        View options = DocumentsSeed.openTab(OptionsActivity.class).getView();
        options.findViewById(R.id.btnReleaseNote).performClick();

        Dialog notes = ShadowDialog.getLatestDialog();
        assertTrue(notes.isShowing());
        WebView page = (WebView) notes.findViewById(R.id.wwReleaseNote);
        // The dialog's WebView loads the bundled Versions.htm asset.
        assertEquals("file:///android_asset/Versions.htm", shadowOf(page).getLastLoadedUrl());
        // The asset must mention the app's current version name right after the word "Versiunea".
        String versionName = SFA.get().getPackageManager().getPackageInfo(SFA.get().getPackageName(), 0).versionName;
        InputStream asset = SFA.get().getAssets().open("Versions.htm");
        String html = new String(readAll(asset), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Versiunea " + versionName));

        // The close button dismisses the dialog.
        notes.findViewById(R.id.btnCloseReleaseNote).performClick();
        assertFalse(notes.isShowing());
    }

    // ---- helpers


    /** A phone and a printer paired with the Bluetooth adapter, which is on or off; returns the printer. */
    private static BluetoothDevice pairedDevices(boolean on) {
        // Pairing a second, non-printer device makes the list hold more than the printer. The
        // adapter state decides whether an enable request comes first.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(on);
        BluetoothDevice phone = bt.getRemoteDevice("00:11:22:DD:EE:FF");
        shadowOf(phone).setName("Telefon agent");
        BluetoothDevice printer = bt.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Imprimanta facturi");
        shadowOf(bt).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(phone, printer)));
        return printer;
    }

    /**
     * Clicks a printer button, idles so the DialogFragment is added, then lays it out so its
     * spinner has reported its selection before the test reads it.
     */
    private static SelectPrinterDialog openPrinterDialog(OptionsActivity options, int button) {
        options.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectPrinterDialog dialog = (SelectPrinterDialog) options.getFragmentManager().findFragmentByTag("SelectPrinterDialog");
        assertTrue(dialog.getDialog().isShowing());
        layout(dialog.getView());
        return dialog;
    }

    /** Lays the dialog out, as the next frame does on a device (spinners report their selection then). */
    private static void layout(View view) {
        // A fixed, exact 480x800 size gives every view bounds. Idling after layout runs the
        // selection callbacks that layout posts.
        view.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.getRootView().layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the device with the adapter's items using equals, and fails the test if the device
     * is not listed.
     */
    private static int positionOf(ListView devices, BluetoothDevice device) {
        for (int i = 0; i < devices.getCount(); i++) {
            if (device.equals(devices.getItemAtPosition(i)))
                return i;
        }
        throw new AssertionError(device + " not listed");
    }

    /**
     * Returns one series row as a string, such as "FX|100|500", so a whole row is checked in one
     * assertion.
     */
    private static String series(String type) {
        return DatabaseUtils.stringForQuery(SFA.get().getDB(),
                "select Prefix || '|' || NextNumber || '|' || MaxNumber from DocumentNumber where DocumentType = ?", new String[] { type });
    }

    /**
     * Waits until any toast exists; callers reset ShadowToast first when an earlier toast may
     * still be there.
     */
    private static void waitForToast() throws Exception {
        DocumentsSeed.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    private static String text(View root, int id) {
        return ((EditText) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /**
     * Reads the stream to its end, and closes it even if reading fails.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
