/*
 * Shows one document read-only: a header of document, customer, location and payment fields, plus
 * a table of its line items. The document's object id comes from the "@ObjectId" intent extra.
 * onCreate fills the item table first, then the header, and then moves focus to the outer layout.
 * Both parts query the database through TCursor and escape the id as a quoted SQL literal.
 */
package com.velritia.sfa;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.adapters.TCursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class InvoiceViewActivity extends TActivity {

    private ListView detailsTable;

    /**
     * Required extra; every query in this class is filtered on it.
     */
    private String ObjectId;

    EditText invoiceSerie;
    EditText invoiceType;
    EditText invoiceNumber;
    EditText invoiceDate;
    EditText invoiceOverdueDate;
    EditText invoicePaymentType;
    EditText invoiceClientName;
    EditText invoiceClientLocation;
    EditText invoicePrintNo;
    EditText invoiceTotalValue;

    RelativeLayout bigView;

    /**
     * Parses the yyyy-MM-dd text produced by SQLite DATE().
     */
    private SimpleDateFormat mDisplayedDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Turns the parsed date back into day-month-year order for display.
     */
    private SimpleDateFormat mConvertedDisplayedDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // we set the layout
        setContentView(R.layout.invoiceviewlayout);

        // we get the objectId directly from the extras
        ObjectId = getIntent().getExtras().getString("@ObjectId");

        // we initialize the table
        detailsTable = (ListView) findViewById(R.id.invoice_table);

        // we fill the data
        fillTableData();

        fillHeaderData();

        // Requesting focus on the outer layout keeps the first EditText from taking focus when the
        // screen opens.
        findViewById(R.id.invoice_bigview).requestFocus();
    }

    /**
     * The header query joins Document with customer, location, payment type and detail rows;
     * because of the SUM and the single-id WHERE, it returns one row whose Total is the sum of the
     * line totals.
     */
    protected void fillHeaderData() {

        String headerQuery = "SELECT Document.DocumentType as InvoiceType, Document.DocumentNo as InvoiceNo, DATE(Document.InternalDate,'localtime')"
                + " as InternalDate, DATE(Document.OverdueDate,'localtime') as OverdueDate, Document.DocumentPrefix as Prefix, Customer.Name"
                + " as CustomerName, CustomerLocation.SyntheticName as CustomerLocation, PaymentType.Name as PaymentName, Document.PrintCount as PrintCount,"
                + " SUM (DocumentDetail.TotalAmount) as Total"
                + " FROM Document"
                + " LEFT JOIN Customer ON Document.CustomerId = Customer.ObjectId"
                + " LEFT JOIN CustomerLocation ON Document.CustomerLocationId = CustomerLocation.ObjectId"
                + " LEFT JOIN PaymentType ON Document.PaymentTypeId = PaymentType.PaymentTypeId"
                + " LEFT JOIN DocumentDetail ON Document.ObjectId = DocumentDetail.ObjectId"
                + " WHERE Document.ObjectId = @ObjectId";

        // The id is escaped and quoted before being substituted for the placeholder, so quotes in
        // it cannot break the statement.
        headerQuery = headerQuery.replace("@ObjectId", DatabaseUtils.sqlEscapeString(ObjectId));

        TCursor mHeaderCursor = new TCursor(headerQuery, "fillHeaderData");

        // Reads the single aggregate row; every getString below reads from it.
        mHeaderCursor.moveToFirst();

        invoiceSerie = (EditText) findViewById(R.id.invoice_header_serie);
        invoiceSerie.setText(mHeaderCursor.getString("Prefix"));

        invoiceNumber = (EditText) findViewById(R.id.invoice_header_number);
        invoiceNumber.setText(mHeaderCursor.getString("InvoiceNo"));

        invoiceDate = (EditText) findViewById(R.id.invoice_header_date);
        // If the date does not parse, the trace is printed and the field keeps its previous text.
        try {

            invoiceDate.setText("" + mConvertedDisplayedDateFormat.format(mDisplayedDateFormat.parse(mHeaderCursor.getString("InternalDate"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        invoiceType = (EditText) findViewById(R.id.invoice_header_type);
        // Type codes "F" and "BF" are matched case-insensitively and mapped to their display
        // labels, and any other code is shown as stored.
        invoiceType.setText(mHeaderCursor.getString("InvoiceType").equalsIgnoreCase("F") ? "Factura" : mHeaderCursor.getString("InvoiceType").equalsIgnoreCase("BF") ? "Bon fiscal" : mHeaderCursor.getString("InvoiceType"));

        TextView title = (TextView) findViewById(R.id.invoiceview_title_text);

        // The title reuses the type label just set, lowercased.
        title.setText("Vizualizare " + invoiceType.getText().toString().toLowerCase());

        invoicePaymentType = (EditText) findViewById(R.id.invoice_header_payment_type);
        invoicePaymentType.setText(mHeaderCursor.getString("PaymentName"));

        invoiceOverdueDate = (EditText) findViewById(R.id.invoice_header_overdue_date);
        try {

            invoiceOverdueDate.setText("" + mConvertedDisplayedDateFormat.format(mDisplayedDateFormat.parse(mHeaderCursor.getString("OverdueDate"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        invoiceClientName = (EditText) findViewById(R.id.invoice_header_client_name);
        invoiceClientName.setText(mHeaderCursor.getString("CustomerName"));

        invoiceClientLocation = (EditText) findViewById(R.id.invoice_header_client_location);
        invoiceClientLocation.setText(mHeaderCursor.getString("CustomerLocation"));

        invoicePrintNo = (EditText) findViewById(R.id.invoice_header_print_no);
        invoicePrintNo.setText(mHeaderCursor.getString("PrintCount"));

        invoiceTotalValue = (EditText) findViewById(R.id.invoice_header_total_value);
        invoiceTotalValue.setText(mHeaderCursor.getString("Total"));
    }

    /**
     * Each item row takes its discount as the price minus the discounted price with VAT removed,
     * rounded to two places; for example, price 10 with discounted price 9.52 at 19% VAT gives
     * 9.52/1.19 = 8.00, a discount of 2.00. The shown VAT percent falls back to the item's percent
     * when the detail has none.
     */
    protected void fillTableData() {

        // ItemId is aliased to _id because cursor adapters need a column of that name; the Item
        // join also matches the measuring unit.
        String dataQuery = "SELECT DocumentDetail.ItemId as _id, DocumentDetail.Qty,"
                + " DocumentDetail.Price, Round(DocumentDetail.Price - (DocumentDetail.DiscountedPrice / (1 + Item.VATPercent / 100.0)), 2) as Discount,"
                + " DocumentDetail.VATAmount as VAT, DocumentDetail.Amount, coalesce(DocumentDetail.VATPercent,Item.VATPercent) as Percent, DocumentDetail.TotalAmount as Total,"
                + " Item.Name as Name, MeasuringUnit.Name as UM FROM DocumentDetail"
                + " LEFT JOIN Item ON DocumentDetail.ItemId = Item.ItemId and DocumentDetail.MeasuringUnitId = Item.MeasuringUnitId"
                + " LEFT JOIN MeasuringUnit ON DocumentDetail.MeasuringUnitId = MeasuringUnit.MeasuringUnitId"
                + " WHERE DocumentDetail.ObjectId = " + DatabaseUtils.sqlEscapeString(ObjectId);


        Logger.logSection("InvoiceViewActivity -> fillData -> query = " + dataQuery);

        TCursor mCursor = new TCursor(dataQuery, "fillTableData");

        Logger.logSection("Number of records = " + mCursor.getCursor().getCount());

        putDataInTabel(mCursor);

    }

    /**
     * Columns in fromArray map by position to the nine view ids of the row layout, so the two
     * arrays must keep the same order and length.
     */
    protected void putDataInTabel(TCursor cursor) {

        String[] fromArray = new String[]{"Name", "UM", "Qty", "Price", "Discount", "Percent", "Amount", "VAT", "Total"};

        // A flags value of 0 means the adapter neither requeries nor registers a content observer,
        // so the table is fixed once filled.
        SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, R.layout.invoiceviewlayoutitem, cursor.getCursor(), fromArray,
                new int[]{R.id.invoice_item_name, R.id.invoice_item_um, R.id.invoice_item_qty, R.id.invoice_item_price, R.id.invoice_item_discount, R.id.invoice_item_tvapercent, R.id.invoice_item_amount, R.id.invoice_item_tva, R.id.invoice_item_total}, 0);

        detailsTable.setAdapter(mAdapter);
    }
}
