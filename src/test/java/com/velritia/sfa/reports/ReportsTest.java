package com.velritia.sfa.reports;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velritia.sfa.DocumentsSeed;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.SyncActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Rapoarte tab (local reports and the online sales report) and the activity report tab
 * (Tableau views and the back office's PDF reports).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        // Spinners report a selection after layout, with the selected row, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = new BackOfficeServer(0, new File("stubs/backoffice/data"));
        server.start();
        PreferenceManager.getDefaultSharedPreferences(SFA.get()).edit()
                .putString("com.velritia.sfa.SERVER_ADDRESS", server.getServerAddress())
                .putString("com.velritia.sfa.DEVICE_ID", "D1").putInt("com.velritia.sfa.SALESMAN_ID", 1)
                .putString("com.velritia.sfa.USER_NAME", "agent1").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void localReportsShowTheirRows() throws Exception {
        DocumentsSeed.customerWithItems();
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into ItemCategory (ItemCategoryId, Name, ParentId) values (1, 'Bauturi', null), (2, 'Ape', 1), "
                + "(3, 'Panificatie', null), (4, 'Paine', 3)");
        db.execSQL("update Item set ItemCategoryId = case ItemId when 10 then 2 else 4 end");
        invoice("F1", "58", daysAgo(3), 119, 1, null);
        invoice("F2", "59", daysAgo(60), 50, 1, null);
        invoice("F3", "60", daysAgo(2), 30, 1, 35);
        db.execSQL("insert into Payment (ObjectId, CustomerId, CustomerLocationId, PaymentNo, PaymentType, PaymentDate, InternalDate, Amount) "
                + "values ('P1', 'C1', 'L1', 'IP 5', 'c', ?, ?, 19)", new Object[] {
                Utils.convertDateToLong(Utils.getDateFromTime(new Date())), Utils.convertDateToLong(new Date()) });
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState) values ('P1', 'I', 'None')");
        db.execSQL("insert into PaymentAllocation (PaymentId, DocumentId, Amount) values ('P1', 'F1', 19)");
        order("O1", 10, 3, 7.5);
        order("O2", 10, 2, 5);
        order("O3", 11, 1, 4);

        ReportsTabActivity reports = DocumentsSeed.openTab(ReportsTabActivity.class);
        FragmentTabHost tabs = (FragmentTabHost) reports.getView().findViewById(android.R.id.tabhost);

        ListView unpaid = ((ReportUnpaidInvoicesListActivity) tab(reports, tabs, 0)).getListView();
        waitForRows(unpaid, 1);
        View row = DocumentsSeed.row(unpaid, 0);
        assertEquals("Alimentara Rapsodia SRL", text(row, R.id.client_name));
        assertEquals("58", text(row, R.id.invoice_number));
        assertEquals("100.00", text(row, R.id.ballance));
        assertEquals("100.00", text(reports.getView(), R.id.total_ballance));

        Fragment orders = tab(reports, tabs, 1);
        ListView items = (ListView) orders.getView().findViewById(R.id.reports_orders_list);
        waitForRows(items, 2);
        assertEquals("Apa minerala 2L|5|12.50", line(DocumentsSeed.row(items, 0)));
        assertEquals("Paine alba 500g|1|4.00", line(DocumentsSeed.row(items, 1)));
        Spinner category = (Spinner) orders.getView().findViewById(R.id.spinnerCategory);
        category.setSelection(1);
        layout(orders.getView());
        waitForRows(items, 1);
        assertEquals("Apa minerala 2L|5|12.50", line(DocumentsSeed.row(items, 0)));

        Fragment payments = tab(reports, tabs, 2);
        ListView paid = (ListView) payments.getView().findViewById(R.id.summary_payments_list);
        waitForRows(paid, 1);
        assertEquals("IP 5", text(DocumentsSeed.row(paid, 0), R.id.report_payment_no));
        assertEquals("19.00", text(payments.getView(), R.id.total_value));

        Fragment prices = tab(reports, tabs, 3);
        ListView priceList = (ListView) prices.getView().findViewById(R.id.summary_price_list);
        waitForRows(priceList, 2);
        View water = DocumentsSeed.row(priceList, 0);
        assertEquals("Apa minerala 2L", text(water, R.id.summary_item_name));
        assertEquals("2.50", text(water, R.id.summary_item_price));
        assertEquals("2.98", text(water, R.id.summary_item_priceWithVat));
    }

    @Test
    public void theSalesReportListsTheOrdersTheBackOfficeTookOver() throws Exception {
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into Customer (ObjectId, Name) values ('C-1001', 'Alimentara Sorin SRL')");
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('CL-2001', 'C-1001', 'Magazin Centru')");
        db.execSQL("insert into Orders (ObjectId, OrderNo, CustomerId, CustomerLocationId, InternalDate, DeliveryDate, DueDays, PaymentTypeId, Amount, TotalValue, Discount) "
                + "values ('O-1', 'CIP7', 'C-1001', 'CL-2001', ?, ?, 30, 1, 36, 39.24, 0)",
                new Object[] { Utils.DBDATEFORMATEX.format(new Date()), Utils.DBDATEFORMATEX.format(new Date()) });
        db.execSQL("insert into OrderDetail (OrderDetailId, ObjectId, ItemId, MeasuringUnitId, Qty, Price, DiscountedPrice, TotalDiscount, Amount, VATAmount, TotalAmount) "
                + "values (1, 'O-1', 101, 1, 24, 1.5, 1.5, 0, 36, 3.24, 39.24)");
        db.execSQL("insert into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId) values ('O-1', 'CO', 'None', 'C-1001')");
        View sync = DocumentsSeed.openTab(SyncActivity.class).getView();
        final TextView result = (TextView) sync.findViewById(R.id.syncResult);
        sync.findViewById(R.id.btnSyncUpload).performClick();
        DocumentsSeed.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.getText().length() > 0;
            }
        });

        ReportsTabActivity reports = DocumentsSeed.openTab(ReportsTabActivity.class);
        FragmentTabHost tabs = (FragmentTabHost) reports.getView().findViewById(android.R.id.tabhost);
        Fragment sales = tab(reports, tabs, 4);
        ListView list = (ListView) sales.getView().findViewById(R.id.salesList);
        // Invoices come first: the device sent none.
        waitForAdapter(list);
        assertEquals(0, list.getCount());
        assertEquals("0.00", text(sales.getView(), R.id.total_ballance));

        ((Spinner) sales.getView().findViewById(R.id.reports_type)).setSelection(1);
        layout(sales.getView());
        waitForRows(list, 1);
        View row = DocumentsSeed.row(list, 0);
        assertEquals("CIP7", text(row, R.id.report_sales_document_no));
        assertEquals("Alimentara Sorin SRL", text(row, R.id.report_sales_customer));
        // the order's total with VAT
        assertEquals("39.24", text(sales.getView(), R.id.total_ballance));
    }

    @Test
    public void aTableauViewOpensWithTheBackOfficesTicket() throws Exception {
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_Tab_ShowReportTableau', '1'), "
                + "('Tableau_URL', 'http://tableau.local')");
        db.execSQL("insert into TableauURLS (_id, Name, Url) values (1, 'Vanzari pe zile', '{url}/trusted/{token}/views/Vanzari/Zile'), "
                + "(2, 'Vanzari pe clienti', '{url}/trusted/{token}/views/Vanzari/Clienti')");
        Params.load();

        ReportTableau tableau = DocumentsSeed.openTab(ReportTableau.class);
        Spinner views = reportSpinner(tableau);
        views.setSelection(1);
        layout(views);
        final WebView web = (WebView) tableau.getView().findViewById(R.id.webTableau);
        DocumentsSeed.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && url.endsWith("/views/Vanzari/Clienti");
            }
        });
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().matches("http://tableau\\.local/trusted/[0-9a-f-]{36}/views/Vanzari/Clienti"));
    }

    @Test
    public void aCustomReportComesAsAPdfForTheViewerAndAnUnknownOneIsRefused() throws Exception {
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into InitializationParam (ParamName, Value) values ('SFA_Tab_ShowReportTableau', '1')");
        db.execSQL("insert into CustomReports (ReportId, Name, ReportConfig) values (1, 'Incasari', ''), (99, 'Raport retras', '')");
        Params.load();

        ReportTableau tableau = DocumentsSeed.openTab(ReportTableau.class);
        Spinner views = reportSpinner(tableau);
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        views.setSelection(1);
        layout(views);
        DocumentsSeed.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        // The stand-in refuses an unknown report with an error reply: the screen says so.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertTrue(shadowOf(refused).getMessage().length() > 0);
        refused.dismiss();
        final File pdf = new File(Environment.getExternalStorageDirectory(), "SFA/raport.pdf");
        // the report opened with the screen has written it already: wait for the one chosen now,
        // so that no request is still running when the test ends and the stand-in stops
        pdf.delete();

        views.setSelection(0);
        layout(views);
        DocumentsSeed.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pdf.exists();
            }
        });
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        Intent viewer = shadowOf(tableau.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    // ---- helpers

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return Utils.DBDATEFORMATEX.format(c.getTime());
    }

    /** An invoice of L1 (state 35 = cancelled). */
    private static void invoice(String id, String no, String date, double value, int salesmanId, Integer state) {
        SFA.get().getDB().execSQL("insert into Document (ObjectId, DocumentType, DocumentNo, InternalDate, OverdueDate, CustomerId, "
                + "CustomerLocationId, SalesmanId, TotalValue, DocumentStateId) values (?, 'F', ?, ?, ?, 'C1', 'L1', ?, ?, ifnull(?, 34))",
                new Object[] { id, no, date, date, salesmanId, value, state });
    }

    /** An order of L1 taken today, one line. */
    private static void order(String id, int itemId, double qty, double amount) {
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into Orders (ObjectId, OrderNo, CustomerId, CustomerLocationId, InternalDate) values (?, ?, 'C1', 'L1', ?)",
                new Object[] { id, id, Utils.DBDATEFORMATEX.format(new Date()) });
        db.execSQL("insert into OrderDetail (ObjectId, ItemId, MeasuringUnitId, Qty, Amount) values (?, ?, 1, ?, ?)",
                new Object[] { id, itemId, qty, amount });
    }

    /** Picks a sub-tab of Rapoarte (Robolectric's tab host draws no indicators to click) and returns its fragment. */
    private static Fragment tab(ReportsTabActivity reports, FragmentTabHost tabs, int index) {
        tabs.setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = reports.getChildFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        layout(shown.getView());
        return shown;
    }

    /** The spinner of report names in the action bar. */
    private static Spinner reportSpinner(ReportTableau tableau) throws Exception {
        final View decor = tableau.getActivity().getWindow().getDecorView();
        DocumentsSeed.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner s = find(decor);
                return s != null && s.getCount() > 0;
            }
        });
        Spinner spinner = find(decor);
        layout(spinner);
        return spinner;
    }

    private static Spinner find(View v) {
        if (v instanceof Spinner)
            return (Spinner) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Spinner s = find(((ViewGroup) v).getChildAt(i));
                if (s != null)
                    return s;
            }
        return null;
    }

    /** Lays the screen out, as the next frame does on a device (spinners report their selection then). */
    private static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1024, 1600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForRows(final ListView list, final int count) throws Exception {
        DocumentsSeed.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
    }

    private static void waitForAdapter(final ListView list) throws Exception {
        DocumentsSeed.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
    }

    private static String line(View row) {
        return text(row, R.id.summary_item_name) + "|" + text(row, R.id.summary_quantity) + "|" + text(row, R.id.summary_value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
