/*
 * Shows the invoices stored on the device as a sortable, filterable list, optionally narrowed to
 * one customer location passed in the launching intent. Each resume builds a fresh
 * InvoicesListAdapter and starts a LoadInvoicesDataTask, which reads rows using the current sort
 * column and direction and then fills the adapter and the total footer. Clicking a column header
 * changes sortByParam and asc_desc and reloads. The print-all button sends each listed invoice
 * that has an order id and a zero print number to the printer class chosen in the default shared
 * preferences. Tapping a row opens either a read-only view or the editor, depending on the invoice
 * state.
 */
package com.velritia.sfa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.adapters.InvoicesListAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Invoice;
import com.velritia.sfa.printer.BluetoothPCLPrint;
import com.velritia.sfa.printer.MatrPrint;
import com.velritia.sfa.printer.PrinterDPP450;
import com.velritia.sfa.tasks.IntermecPrint;

import java.util.ArrayList;
import java.util.List;

public class InvoicesListActivity extends TListActivity implements AdapterView.OnItemClickListener {

    InvoicesListAdapter mAdapter;
    List<Invoice> invoices;
    EditText filterEditText;
    String mCustomerLocationId;
    Intent intent;
    String blockedStatus = "";

    public TextView invoiceTotalFooter;

    TextView clientHeader;
    TextView locationHeader;
    TextView orderNoHeader;
    TextView deliveryDateHeader;
    TextView totalHeader;
    TextView quantityHeader;

    Drawable ascSort;
    Drawable descSort;

    /**
     * View id of the header that currently carries the sort arrow, not a list position. onCreate
     * sets it to the delivery date header before any header listener is registered, so the -1 is
     * never looked up.
     */
    int lastIndexUsedToSort = -1;

    View.OnClickListener sortListener = new View.OnClickListener() {

        public void onClick(View v) {

            // Clears the arrow from the previously active header before the clicked one gets it.
            TextView oldSelection = (TextView) findViewById(lastIndexUsedToSort);
            oldSelection.setCompoundDrawables(null, null, null, null);

            // Direction flips only when the same header is clicked again, and a different header
            // keeps the current direction. Example: starting at date DESC, clicking date gives
            // ASC, and then clicking client keeps ASC for the client column.
            if (lastIndexUsedToSort == v.getId()) {
                asc_desc = asc_desc.equals(" ASC ") ? " DESC " : " ASC ";
            }

            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(asc_desc.equals(" ASC ") ? ascSort : descSort, null, null, null);

            // sortByParam holds an SQL ordering expression. The CASTs make document numbers and
            // totals sort as numbers, so "9" comes before "10" in ascending order instead of after
            // it as text.
            if (v.getId() == R.id.client_name_header) {
                sortByParam = "Customer.Name";
            } else if (v.getId() == R.id.client_location_header) {
                sortByParam = "CustomerLocation.SyntheticName";
            } else if (v.getId() == R.id.order_no_header) {
                sortByParam = "CAST(Document.DocumentNo AS INTEGER)";
            } else if (v.getId() == R.id.order_delivery_date_header) {
                sortByParam = "Document.InternalDate";
            } else if (v.getId() == R.id.order_value_header) {
                sortByParam = "CAST(Document.TotalValue AS FLOAT)";
            } else if (v.getId() == R.id.order_total_value_header) {
                sortByParam = "CAST(Document.TotalValue AS FLOAT)";
            }

            lastIndexUsedToSort = v.getId();
            // A fresh adapter replaces the old one. The current filter text is reapplied only
            // while the filter field is visible, because onResume hides that field when a single
            // location is given.
            mAdapter = new InvoicesListAdapter(InvoicesListActivity.this, listFilterListener);

            if (filterEditText.getVisibility() == View.VISIBLE) {
                mAdapter.filter(filterEditText.getText().toString(), true);
            }

            setListAdapter(mAdapter);
            // This total comes from the new adapter before the reload finishes, and
            // LoadInvoicesDataTask sets the footer again once the rows arrive.
            invoiceTotalFooter.setText("Total \n" + mAdapter.getTotalInvoicesValue());

            loadInvoiceList();
        }

    };

    String sortByParam;

    /**
     * Holds either " ASC " or " DESC " including the surrounding spaces, and every equality check
     * here compares against exactly those strings.
     */
    String asc_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoices_layout);

        invoiceTotalFooter = (TextView) findViewById(R.id.invoice_total_footer);
        intent = getIntent();
        // Without this extra, mCustomerLocationId stays null, the title omits a location name and
        // the load task is given a null id.
        if (intent.hasExtra("customer_location_id")) {
            mCustomerLocationId = intent.getStringExtra("customer_location_id");
        }
        // getStringExtra yields null when the extra is absent. The value is only forwarded to the
        // editor in onItemClick.
        blockedStatus = intent.getStringExtra("blocked_status");

        if (mCustomerLocationId != null) {
            setTitle(getString(R.string.invoices_title) + ": " + DatabaseManager.getLocationNameForLocationId(mCustomerLocationId));
        } else {
            setTitle(getString(R.string.invoices_title));
        }

        filterEditText = (EditText) findViewById(R.id.filterEditText);
        filterEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mAdapter is first created in onResume, so a text change that arrives before that
                // point ends in this catch instead of stopping the activity.
                try {
                    mAdapter.filter(s.toString(), true);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        getListView().setOnItemClickListener(this);

        // The initial order is descending internal date, matching the arrow drawn on the delivery
        // date header below.
        asc_desc = " DESC ";
        sortByParam = "Document.InternalDate";

        ascSort = ContextCompat.getDrawable(this, R.drawable.sort_down);
        descSort = ContextCompat.getDrawable(this, R.drawable.sort_up);

        lastIndexUsedToSort = R.id.order_delivery_date_header;
        clientHeader = (TextView) findViewById(R.id.client_name_header);
        clientHeader.setOnClickListener(sortListener);
        locationHeader = (TextView) findViewById(R.id.client_location_header);
        locationHeader.setOnClickListener(sortListener);
        orderNoHeader = (TextView) findViewById(R.id.order_no_header);
        orderNoHeader.setOnClickListener(sortListener);

        deliveryDateHeader = (TextView) findViewById(R.id.order_delivery_date_header);
        deliveryDateHeader.setCompoundDrawablesWithIntrinsicBounds(asc_desc.equals(" ASC ") ? ascSort : descSort, null, null, null);
        deliveryDateHeader.setOnClickListener(sortListener);
        totalHeader = (TextView) findViewById(R.id.order_total_value_header);
        totalHeader.setOnClickListener(sortListener);

        Button printAll = (Button) findViewById(R.id.invoice_printall);
        printAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the list of ids to print by walking the adapter's current invoice list.
                ArrayList<String> objectIds = new ArrayList<String>();

                boolean somethingToPrint = false;
                for (int i = 0; i < mAdapter.getInvoices().size(); i++) {

                    // An invoice is queued only if DatabaseManager.hasOrderId accepts its object
                    // id and its stored print number is still zero, so invoices that were already
                    // printed are skipped.
                    if (DatabaseManager.hasOrderId(mAdapter.getInvoices().get(i).getObjectId())) {
                        if (!invoiceWasPrinted(mAdapter.getInvoices().get(i).getObjectId())) {
                            objectIds.add(mAdapter.getInvoices().get(i).getObjectId());
                            somethingToPrint = true;
                        }
                    }
                }

                if (somethingToPrint) {
                    // The printer classes take a String array, so the ids are copied into one in
                    // the same order.
                    String[] invoiceStoBePrinted = new String[objectIds.size()];
                    for (int count = 0; count < objectIds.size(); count++) {
                        invoiceStoBePrinted[count] = objectIds.get(count);
                    }
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InvoicesListActivity.this);
                    String printerType = prefs.getString("invoicePrinterType", "");
                    String printerAddress = prefs.getString("invoicePrintMACAddress", "");

                    // The printer class is chosen from the stored type. "mirivo" matches by
                    // substring, and any other value, including an unset one, goes to
                    // IntermecPrint with the ids joined by commas.
                    if (printerType.equals("epson")) {
                        new MatrPrint(InvoicesListActivity.this, invoiceStoBePrinted, printerAddress, null);
                    } else if (printerType.equals("hp")) {
                        new BluetoothPCLPrint(InvoicesListActivity.this, invoiceStoBePrinted);
                    } else if (printerType.contains("mirivo")) {
                        new PrinterDPP450(InvoicesListActivity.this, invoiceStoBePrinted, "F", printerAddress, null);
                    } else {
                        new IntermecPrint(InvoicesListActivity.this, 2, printerAddress, null).execute(TextUtils.join(",", invoiceStoBePrinted));
                    }
                    // The list is reloaded right after the print job is created, whichever printer
                    // type was chosen.
                    loadInvoiceList();

                } else {
                    Toast.makeText(InvoicesListActivity.this, "Nimic de tiparit!", Toast.LENGTH_SHORT).show();
                }
                // refreshAdapter runs in both branches, including when nothing was queued.
                mAdapter.refreshAdapter();
            }
        });

    }

    /**
     * A new task is built on every call because an AsyncTask instance can run only once. Each task
     * captures the adapter, location id and sort settings current at the time of the call.
     */
    private void loadInvoiceList() {
        LoadInvoicesDataTask loadOrdersDataTask = new LoadInvoicesDataTask(InvoicesListActivity.this, mAdapter, mCustomerLocationId, sortByParam, asc_desc);
        loadOrdersDataTask.execute();
    }

    /**
     * Returns true when the stored invoice has a nonzero print number. It reads the database copy
     * rather than the row held by the list.
     */
    private boolean invoiceWasPrinted(String objectId) {
        Invoice invoice = DatabaseManager.getInvoiceById(objectId);
        return (!(invoice.getInvoicePrintNo() == 0));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The location id is read again on every resume. When it is present, the filter field is
        // hidden so the list stays tied to that location.
        if (intent.hasExtra("customer_location_id")) {
            mCustomerLocationId = intent.getStringExtra("customer_location_id");
            findViewById(R.id.filterEditText).setVisibility(View.GONE);
        }

        // Each resume starts from a new adapter, so rows changed in the editor or by printing come
        // from a fresh load.
        mAdapter = new InvoicesListAdapter(this, listFilterListener);
        setListAdapter(mAdapter);

        // Moves focus onto the surrounding layout before the filter is cleared.
        findViewById(R.id.context_layout).requestFocus();
        // Clearing the filter fires afterTextChanged, which applies an empty filter to the adapter
        // just created.
        filterEditText.setText("");

        invoiceTotalFooter.setText("Total \n" + mAdapter.getTotalInvoicesValue());

        loadInvoiceList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Invoice invoice = (Invoice) view.getTag(R.id.invoiceKey);

        // An invoice opens read-only when it is synced, has been printed, is cancelled, has a
        // payment or has the status "Rejected". Only invoices with none of these open in
        // CommandActivity for editing.
        if (invoice.getSync() || invoice.getInvoicePrintNo() != 0 || invoice.getDocumentStateId() == DatabaseManager.DOCUMENT_STATE_CANCELLED || invoice.hasPayment() || invoice.getStatus().equals("Rejected")) {
            Intent intent = new Intent(InvoicesListActivity.this, InvoiceViewActivity.class);
            intent.putExtra("@ObjectId", invoice.getObjectId());
            startActivity(intent);
        } else {
            // The editor receives the invoice, customer, location, date and blocked status so it
            // can open this invoice in edit mode.
            String invoiceObjectId = invoice.getObjectId();
            Intent intent = new Intent(InvoicesListActivity.this, CommandActivity.class);
            intent.putExtra("type", "invoice");
            intent.putExtra("edit_invoice_object_id", invoiceObjectId);
            intent.putExtra("customer_name", invoice.getCustomerName());
            intent.putExtra("location_id", invoice.getCustomerLocationId());
            intent.putExtra("type", "invoice");
            intent.putExtra("invoice_id", invoice.getOrderId());
            intent.putExtra("customer_location_name", invoice.getCustomerLocationName());
            intent.putExtra("route_date", invoice.getInvoiceDate());
            intent.putExtra("blocked_status", blockedStatus);
            intent.putExtra("editable", "edit");
            startActivity(intent);
        }


    }

    public void onBackPressed() {

        // When this activity runs inside a parent activity, Back is handed to the parent.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Passed to every InvoicesListAdapter created here. When the adapter reports a finished print,
     * the list is reloaded with the current sort settings.
     */
    InvoicesListAdapter.PrintListener listFilterListener = new InvoicesListAdapter.PrintListener() {

        @Override
        public void onPrintFinished() {
            loadInvoiceList();
        }
    };
}
