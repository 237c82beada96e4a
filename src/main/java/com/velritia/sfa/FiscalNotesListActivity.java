/*
 * Lists fiscal notes from the database, either all of them or only those of the customer location
 * passed in the launching intent. Each time the activity resumes and each time a column header is
 * clicked, it builds a new FiscalNotesListAdapter and runs LoadFiscalNotesDataTask with the
 * current sort column and direction. Text typed in the filter box is handed to the adapter. A
 * print-all button collects the listed notes that have an order id and have never been printed,
 * and sends them to a printer chosen from the preferences. Tapping a row opens either an editor or
 * a read-only viewer, depending on the note's state.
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

import com.velritia.sfa.adapters.FiscalNotesListAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FiscalNote;
import com.velritia.sfa.printer.PrinterDP05;
import com.velritia.sfa.printer.PrinterMirivoDP50;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own row click listener; the rows come from the adapter that is rebuilt on every
 * resume and every sort change.
 */
public class FiscalNotesListActivity extends TListActivity implements AdapterView.OnItemClickListener {
    FiscalNotesListAdapter mAdapter;
    EditText filterEditText;
    String mCustomerLocationId;
    public TextView invoiceTotalFooter;
    List<FiscalNote> fiscalNotes;
    Intent intent;
    /**
     * Taken from the launching intent and passed on unchanged to the editor; getStringExtra
     * returns null when the extra is absent, so this can become null.
     */
    String blockedStatus = "";

    //start sorting stuff
    TextView clientHeader, locationHeader, orderNoHeader, deliveryDateHeader, quantityHeader, totalHeader;
    /**
     * SQL ordering expression handed to the load task; header clicks replace it and it survives
     * across resumes.
     */
    String sortByParam;
    //if order is either ascending or descending
    String asc_desc;
    /**
     * The icon shown on the active header is ascSort for ascending and descSort for descending; at
     * most one header shows an icon at a time.
     */
    Drawable ascSort, descSort;
    //flag for knowing which drawable was the last used
    int lastIndexUsedToSort =-1;
    //end sorting stuff

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoices_layout);

        invoiceTotalFooter = (TextView) findViewById(R.id.invoice_total_footer);

        // Kept in a field because onResume reads the same extras again.
        intent = getIntent();
        if (intent.hasExtra("customer_location_id")) {
            mCustomerLocationId = intent.getStringExtra("customer_location_id");
        }

        blockedStatus = intent.getStringExtra("blocked_status");

        if (mCustomerLocationId != null) {
            setTitle(getString(R.string.fiscalNotes_title) + ": "
                    + DatabaseManager.getLocationNameForLocationId(mCustomerLocationId));
        } else {
            setTitle(getString(R.string.invoices_title));
        }

        filterEditText = (EditText) findViewById(R.id.filterEditText);
        filterEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                try {
                    // mAdapter is only created in onResume, so a text change before that throws
                    // here; the catch logs it and the change is dropped.
                    mAdapter.filter(s.toString(), true);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        getListView().setOnItemClickListener(this);

        // Initial order is newest first by internal date; the header icon and lastIndexUsedToSort
        // match that state, so a first click on the date header switches to ascending.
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
        deliveryDateHeader.setCompoundDrawablesWithIntrinsicBounds(asc_desc.equals(" ASC ")?ascSort:descSort,null,null,null);
        deliveryDateHeader.setOnClickListener(sortListener);
        totalHeader = (TextView) findViewById(R.id.order_total_value_header);
        totalHeader.setOnClickListener(sortListener);


        //print all fiscal notes not printed yet
        Button printAll = (Button) findViewById(R.id.invoice_printall);
        printAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> arrayList = new ArrayList<String>();
                boolean somethingToPrint = false;
                // A note qualifies when the database knows an order for its object id and its
                // stored print count, read fresh from the database rather than from the adapter,
                // is zero.
                for (int i = 0; i < mAdapter.getFiscalNotes().size(); i++) {
                    if ((DatabaseManager.hasOrderId(mAdapter.getFiscalNotes().get(i).getObjectId())) && !fiscalNoteWasPrinted(mAdapter.getFiscalNotes().get(i).getObjectId())) {
                        arrayList.add(mAdapter.getFiscalNotes().get(i).getObjectId());
                        somethingToPrint = true;
                    }
                }
                if (somethingToPrint) {
                    // Copied into a final array so the callback below can match printed ids after
                    // printing finishes.
                    final String[] invoicesToBePrinted = new String[arrayList.size()];
                    for (int count = 0; count < arrayList.size(); count++) {
                        invoicesToBePrinted[count] = arrayList.get(count);
                    }

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FiscalNotesListActivity.this);
                    String printerType=prefs.getString("fiscalNotesPrinterType", "");
                    String printerAddress=prefs.getString("fiscalNotesPrintMACAddress", "");
                    String operatorCode=prefs.getString("fiscalNotesOperatorCode", "");
                    String operatorPassword=prefs.getString("fiscalNotesOperatorPassword", "");

                    // Type, address and operator code must all be non-empty; an empty password is
                    // accepted.
                    if (!printerType.equals("") && !printerAddress.equals("") && !operatorCode.equals("")) {
                        // Only printer types containing "mirivo" are handled; any other configured
                        // type silently prints nothing.
                        Runnable afterEvent = new Runnable() {
                                @Override
                                public void run() {
                                    // Runs after printing and adds one to the in-memory print
                                    // count of every listed note whose id was sent, then redraws
                                    // the list; the database counts are not touched here.
                                    for(int i=0; i<mAdapter.getFiscalNotes().size();i++){
                                        for(int k=0;k<invoicesToBePrinted.length;k++){
                                            if(mAdapter.getFiscalNotes().get(i).getObjectId().equals(invoicesToBePrinted[k])){
                                                mAdapter.getFiscalNotes().get(i).setFiscalNotePrintNo(mAdapter.getFiscalNotes().get(i).getFiscalNotePrintNo()+1);
                                            }
                                        }
                                    }
                                    mAdapter.refreshAdapter();
                                }
                            };
                        // DP50 prints through the ECR app, as from the list rows (FiscalNotesListAdapter).
                        if (printerType.equalsIgnoreCase(getString(R.string.printer_type_mirivoDP50))) {
                            PrinterMirivoDP50.print(FiscalNotesListActivity.this, invoicesToBePrinted, printerAddress, afterEvent);
                        } else if(printerType.contains("mirivo")) {
                            new PrinterDP05(FiscalNotesListActivity.this, invoicesToBePrinted, printerAddress, operatorCode, operatorPassword, afterEvent);
                        }
                    }else{
                        Toast.makeText(FiscalNotesListActivity.this,"No printer info found, please check settings tab.",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    //end on create

    private boolean fiscalNoteWasPrinted(String objectId) {
        // A print count of zero means never printed; any other value counts as printed.
        FiscalNote fiscalNote= DatabaseManager.getFiscalNoteById(objectId);
        return fiscalNote.getFiscalNotePrintNo() != 0;
    }


    protected void onResume() {
        super.onResume();
        // When the list is scoped to one location, the filter box is hidden, and the sort listener
        // then skips re-applying the filter.
        if (intent.hasExtra("customer_location_id")) {
            mCustomerLocationId = intent.getStringExtra("customer_location_id");
            findViewById(R.id.filterEditText).setVisibility(View.GONE);
        }

        // A fresh adapter on every resume, so edits made in other screens show up once the load
        // task has filled it.
        mAdapter = new FiscalNotesListAdapter(this);
        setListAdapter(mAdapter);

        findViewById(R.id.context_layout).requestFocus();
        // Clearing the text fires the watcher, which applies an empty filter to the new adapter.
        filterEditText.setText("");
        invoiceTotalFooter.setText("Total \n" + mAdapter.getTotalInvoicesValue());

        LoadFiscalNotesDataTask loadOrdersDataTask = new LoadFiscalNotesDataTask(this, mAdapter, mCustomerLocationId, sortByParam, asc_desc);
        loadOrdersDataTask.execute();
    }

    public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
        // The adapter stores the note on each row view under this tag key.
        FiscalNote fiscalNote = (FiscalNote) view.getTag(R.id.invoiceKey);

        // Editable only if the note is not synced, has never been printed, is not cancelled and
        // its status is not "Rejected"; otherwise it opens read-only.
        if (!fiscalNote.getSync() && fiscalNote.getFiscalNotePrintNo() == 0 && (fiscalNote.getDocumentStateId() != DatabaseManager.DOCUMENT_STATE_CANCELLED) && !(fiscalNote.getStatus().equals("Rejected"))) {
            String fiscalNoteObjectId = fiscalNote.getObjectId();

            Intent intent = new Intent(this, CommandActivity.class);

            intent.putExtra("type", "fiscalNote");

            intent.putExtra("edit_fiscalNote_object_id", fiscalNoteObjectId);
            intent.putExtra("customer_name", fiscalNote.getCustomerName());
            intent.putExtra("location_id", fiscalNote.getCustomerLocationId());
            intent.putExtra("type", "fiscalNote");
            intent.putExtra("fiscalNote_id", fiscalNote.getOrderId());
            intent.putExtra("customer_location_name", fiscalNote.getCustomerLocationName());

            intent.putExtra("route_date", fiscalNote.getFiscalNoteDate());
            intent.putExtra("blocked_status", blockedStatus);
            intent.putExtra("editable", "edit");

            startActivity(intent);
        } else {
            //CLick pe notele fiscale care nu sunt editabile
            Intent intent = new Intent(this, InvoiceViewActivity.class);
            intent.putExtra("@ObjectId", fiscalNote.getObjectId());
            startActivity(intent);
        }
    }

    public void onBackPressed() {
        // When embedded in a parent activity such as a tab host, back is handled by the parent.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    //SORTING
    View.OnClickListener sortListener = new View.OnClickListener() {
        public void onClick(View v) {
            // lastIndexUsedToSort must always be the id of a header in this layout, or this lookup
            // returns null.
            TextView oldSelection = (TextView) findViewById(lastIndexUsedToSort);
            oldSelection.setCompoundDrawables(null, null, null, null);
            // Clicking the active header flips the direction; clicking another header keeps it.
            // Example: DESC by date, click client gives DESC by name, click client again gives ASC
            // by name.
            if (lastIndexUsedToSort == v.getId()) {
                asc_desc = asc_desc.equals(" ASC ") ? " DESC " : " ASC ";
            }
            TextView tv = (TextView) v;
            tv.setCompoundDrawablesWithIntrinsicBounds(asc_desc.equals(" ASC ") ? ascSort : descSort, null, null, null);

            if (v.getId() == R.id.client_name_header) {
                sortByParam = "Customer.Name";
            } else if (v.getId() == R.id.client_location_header) {
                sortByParam = "CustomerLocation.SyntheticName";
            } else if (v.getId() == R.id.order_no_header) {
                // The cast makes the order numeric, so note 10 sorts after note 9 instead of after
                // note 1.
                sortByParam = "CAST(Document.DocumentNo AS INTEGER)";
            } else if (v.getId() == R.id.order_delivery_date_header) {
                sortByParam = "Document.InternalDate";
            } else if (v.getId() == R.id.order_value_header) {
                sortByParam = "CAST(Document.TotalValue AS FLOAT)";
            } else if (v.getId() == R.id.order_total_value_header) {
                sortByParam = "CAST(Document.TotalValue AS FLOAT)";
            }
            lastIndexUsedToSort = v.getId();

            // The sort runs in the query, so a new adapter is filled in the new order, with the
            // current filter applied again when the box is visible.
            mAdapter = new FiscalNotesListAdapter(FiscalNotesListActivity.this);
            if (filterEditText.getVisibility() == View.VISIBLE) {
                mAdapter.filter(filterEditText.getText().toString(), true);
            }
            setListAdapter(mAdapter);

            invoiceTotalFooter.setText("Total \n" + mAdapter.getTotalInvoicesValue());
            LoadFiscalNotesDataTask loadOrdersDataTask = new LoadFiscalNotesDataTask(FiscalNotesListActivity.this, mAdapter, mCustomerLocationId, sortByParam, asc_desc);
            loadOrdersDataTask.execute();
        }
    };

}
