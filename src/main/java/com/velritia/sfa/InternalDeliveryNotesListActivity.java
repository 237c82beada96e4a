/*
 * Lists internal delivery notes, either for every customer or for one customer location passed in
 * the intent, and lets the user sort, filter, open and batch-print them. Each sort change or
 * resume builds a new list adapter and starts a background load that uses the current sortByParam
 * and asc_desc. The column headers share one click listener, which toggles the direction and moves
 * the sort arrow between headers. The print-all button prints only documents with a zero print
 * count and then reloads the list so the print counts are current.
 */
package com.velritia.sfa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.adapters.InternalDeliveryNotesListAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.InternalDeliveryNote;
import com.velritia.sfa.db.Invoice;
import com.velritia.sfa.printer.PrinterDPP450;

import java.util.ArrayList;
import java.util.List;

public class InternalDeliveryNotesListActivity extends TListActivity implements AdapterView.OnItemClickListener {

    /**
     * Set only when the intent carries "customer_location_id"; null means the list covers all
     * locations.
     */
    String mCustomerLocationId;
    InternalDeliveryNotesListAdapter mAdapter;
    /**
     * Passed on unchanged to the edit screen in onItemClick.
     */
    String blockedStatus = "";
    /**
     * View id of the header that currently shows the sort arrow, so the next header click can
     * clear it.
     */
    int lastIndexUsedToSort = -1;
    EditText filterEditText;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_delivery_notes_layout);
        invoiceTotalFooter = (TextView) findViewById(R.id.invoice_total_footer);
        // Kept in a field because onResume reads the same extras again.
        intent = getIntent();

        if (intent.hasExtra("customer_location_id")) {
            mCustomerLocationId = intent.getStringExtra("customer_location_id");
        }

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

                try {

                    // The filter text is applied on every edit, including the reset to an empty
                    // string in onResume.
                    mAdapter.filter(s.toString(), true);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        getListView().setOnItemClickListener(this);

        // Defaults to newest first by internal date, which matches the arrow placed on the
        // delivery date header below.
        asc_desc = " DESC ";
        sortByParam = "Document.InternalDate";

        ascSort = ContextCompat.getDrawable(this, R.drawable.sort_down);
        descSort = ContextCompat.getDrawable(this, R.drawable.sort_up);

        // Must name the header that gets the initial arrow, since sortListener clears the drawable
        // on this id first.
        lastIndexUsedToSort = R.id.order_delivery_date_header;

        clientHeader = (TextView) findViewById(R.id.client_name_header);
        clientHeader.setOnClickListener(sortListener);

        locationHeader = (TextView) findViewById(R.id.client_location_header);
        locationHeader.setOnClickListener(sortListener);

        orderNoHeader = (TextView) findViewById(R.id.order_no_header);
        orderNoHeader.setOnClickListener(sortListener);

        deliveryDateHeader = (TextView) findViewById(R.id.order_delivery_date_header);
        deliveryDateHeader.setCompoundDrawablesWithIntrinsicBounds((asc_desc.equals(" ASC ") ? ascSort : descSort), null, null, null);
        deliveryDateHeader.setOnClickListener(sortListener);

        totalHeader = (TextView) findViewById(R.id.order_total_value_header);
        totalHeader.setOnClickListener(sortListener);

        Button printAll = (Button) findViewById(R.id.invoice_printall);

        printAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ArrayList<String> orderIds = new ArrayList<String>(); // we keep an array list with all invoiceIds that are not printed

                boolean somethingToPrint = false; // flag to check if there are any invoices to print

                // The print candidates come from the adapter's current list, so only notes that
                // are loaded and pass the filter are considered.
                for (int i = 0; i < mAdapter.getInternalDeliveryNotes().size(); i++) {

                    // if there is such an orderId in the orders table and if the order wasn't previously printed

                    if (DatabaseManager.hasOrderId(mAdapter.getInternalDeliveryNotes().get(i).getObjectId()) && (!invoiceWasPrinted(mAdapter.getInternalDeliveryNotes().get(i).getObjectId()))) {

                        orderIds.add(mAdapter.getInternalDeliveryNotes().get(i).getObjectId());

                        somethingToPrint = true;

                    }
                }

                if (somethingToPrint) {

                    //feed the invoiceIds into a String[]

                    String[] invoicesToBePrinted = new String[orderIds.size()];
                    // The printer takes a String[], so the collected ids are copied across in
                    // order.
                    for (int i = 0; i < orderIds.size(); i++) {

                        invoicesToBePrinted[i] = orderIds.get(i);
                    }
                    // check what printer is set
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InternalDeliveryNotesListActivity.this);

                    // With no saved printer type the default is an empty string, which does not
                    // contain the matching text and so prints nothing.
                    String printerTypeName = prefs.getString("invoicePrinterType", "");
                    String printerAddress = prefs.getString("invoicePrintMACAddress", "");

                    // Only a printer type name containing "mirivo" prints; any other setting still
                    // reloads the list but prints nothing.
                    if (printerTypeName.contains("mirivo")) {

                        new PrinterDPP450(InternalDeliveryNotesListActivity.this, invoicesToBePrinted, "AI", printerAddress, null);
                    }

                    // The list is reloaded whether or not a matching printer was found.
                    loadInvoiceList(); // we reload the invoices to calculate the new values
                } else {

                    // Shown when no note both exists as an order and has a zero print count.
                    Toast.makeText(InternalDeliveryNotesListActivity.this, "Nimic de tiparit!", Toast.LENGTH_SHORT).show();
                }
                // Runs on both branches, after the reload has been started.
                mAdapter.refreshAdapter();
            }
        });
    }

    View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clears the arrow from the previously sorted header before the clicked header
            // receives it.
            TextView oldSelection = (TextView) findViewById(lastIndexUsedToSort);

            oldSelection.setCompoundDrawables(null, null, null, null);

            // Clicking the same header again flips the direction, while a different header keeps
            // the current one; for example, from DESC on date, a click on the client header sorts
            // by name DESC, and a second click makes it ASC.
            if (lastIndexUsedToSort == v.getId()) {

                asc_desc = asc_desc.equals(" ASC ") ? " DESC " : " ASC ";
            }

            // set sort icon

            TextView tv = (TextView) v;
            tv.setCompoundDrawablesWithIntrinsicBounds((asc_desc.equals(" ASC ") ? ascSort : descSort), null, null, null);

            // set sort parameter

            if (v.getId() == R.id.client_name_header) {
                sortByParam = "Customer.Name";
            } else if (v.getId() == R.id.client_location_header) {
                sortByParam = "CustomerLocation.SyntheticName";
            } else if (v.getId() == R.id.order_no_header) {
                // The number is cast so that "10" sorts after "9" rather than between "1" and "2".
                sortByParam = "CAST(Document.DocumentNo AS INTEGER)";
            } else if (v.getId() == R.id.order_delivery_date_header) {
                sortByParam = "Document.InternalDate";
            } else if (v.getId() == R.id.order_value_header) {
                sortByParam = "CAST(Document.TotalValue AS FLOAT)";
            } else if (v.getId() == R.id.order_total_value_header) {
                sortByParam = "CAST(Document.TotalValue AS FLOAT)";
            }

            lastIndexUsedToSort = v.getId();
            // A fresh adapter is built for each sort; the filter is reapplied only when the filter
            // box is visible, because onResume hides it for a single location.
            mAdapter = new InternalDeliveryNotesListAdapter(InternalDeliveryNotesListActivity.this, listFilterListener);
            if (filterEditText.getVisibility() == View.VISIBLE) {

                mAdapter.filter(filterEditText.getText().toString(), true);
            }
            setListAdapter(mAdapter);

            // The footer reads the total from the new adapter right away, before the reload task
            // below runs.
            invoiceTotalFooter.setText("Total \n" + mAdapter.getTotalInvoicesValue()); // set new total
            loadInvoiceList(); // reload the list with the new sort order
        }
    };

    /**
     * Starts the load task with the adapter and the current location, sort column and direction;
     * the adapter passed in is the one the task fills.
     */
    private void loadInvoiceList() {

        LoadInternalDeliveryNotesDataTask loadDeliveryNotesDataTask = new LoadInternalDeliveryNotesDataTask(InternalDeliveryNotesListActivity.this, mAdapter, mCustomerLocationId, sortByParam, asc_desc);
        loadDeliveryNotesDataTask.execute();
    }

    /**
     * A document counts as printed when its invoice print count is non-zero.
     */
    private boolean invoiceWasPrinted(String invoiceId) {

        boolean wasPrinted = false;

        // get printCount

        Invoice invoiceToBeChecked = DatabaseManager.getInvoiceById(invoiceId);

        if (invoiceToBeChecked.getInvoicePrintNo() != 0) {

            wasPrinted = true;
        }
        return wasPrinted;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A location-scoped list hides the filter box, so sortListener skips reapplying the filter
        // in that case.
        if (intent.hasExtra("customer_location_id")) {
            mCustomerLocationId = intent.getStringExtra("customer_location_id");

            findViewById(R.id.filterEditText).setVisibility(View.GONE);

        }
        // The adapter is rebuilt on every resume so that changes made in opened screens show up.
        mAdapter = new InternalDeliveryNotesListAdapter(this, listFilterListener);

        setListAdapter(mAdapter);
        findViewById(R.id.context_layout).requestFocus();
        // Clearing the text fires afterTextChanged, which resets the new adapter's filter to
        // empty.
        filterEditText.setText("");
        invoiceTotalFooter.setText("Total \n" + mAdapter.getTotalInvoicesValue());

        loadInvoiceList();
    }

    /**
     * When a print started from the adapter finishes, the list is reloaded so that print counts
     * and totals refresh.
     */
    InternalDeliveryNotesListAdapter.PrintListener listFilterListener = new InternalDeliveryNotesListAdapter.PrintListener() {
        @Override
        public void onPrintFinished() {
            loadInvoiceList();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row view carries its note under the invoiceKey tag.
        InternalDeliveryNote invoice = (InternalDeliveryNote) view.getTag(R.id.invoiceKey);

        // Only unsynced, never-printed notes that are not cancelled or "Rejected" open in the edit
        // screen; all others open read-only.
        if (!invoice.getSync() && invoice.getInternalDeliveryNotePrintNo() == 0 && invoice.getDocumentStateId() != DatabaseManager.DOCUMENT_STATE_CANCELLED && !invoice.getStatus().equals("Rejected")) {
            String invoiceObjectId = invoice.getObjectId();
            Intent intent = new Intent(InternalDeliveryNotesListActivity.this, CommandActivity.class);
            intent.putExtra("type", "internalDeliveryNote");
            intent.putExtra("edit_internalDeliveryNote_object_id", invoiceObjectId);
            intent.putExtra("customer_name", invoice.getCustomerName());
            intent.putExtra("location_id", invoice.getCustomerLocationId());
            intent.putExtra("type", "internalDeliveryNote");
            intent.putExtra("internalDeliveryNote_id", invoice.getOrderId());
            intent.putExtra("customer_location_name", invoice.getCustomerLocationName());
            intent.putExtra("route_date", invoice.getInternalDeliveryNoteDate());
            intent.putExtra("blocked_status", blockedStatus);
            intent.putExtra("editable", "edit");
            startActivity(intent);
        } else {
            // The read-only screen needs only the object id, under the key "@ObjectId".
            Intent intent = new Intent(InternalDeliveryNotesListActivity.this, InvoiceViewActivity.class);
            intent.putExtra("@ObjectId", invoice.getObjectId());
            startActivity(intent);
        }

    }

    public TextView invoiceTotalFooter;

    List<Invoice> invoices;

    TextView clientHeader;

    TextView locationHeader;

    TextView orderNoHeader;

    TextView deliveryDateHeader;

    TextView quantityHeader;

    TextView totalHeader;

    /**
     * SQL expression used as the ORDER BY column, set by sortListener.
     */
    String sortByParam;

    Drawable ascSort;

    Drawable descSort;

    /**
     * Holds " ASC " or " DESC " with the surrounding spaces, and every comparison in this class
     * uses those exact strings.
     */
    String asc_desc;

    @Override
    public void onBackPressed() {

        // When hosted inside a parent activity, the back press goes to the parent so that the
        // parent decides what closes.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

}
