/*
 * Backs a list of invoices. The full list is kept by reference, and filter() rebuilds a filtered
 * copy, which is what getCount, getItem and getView serve to the list view. Each row shows the
 * customer and location, with the matched filter text optionally coloured, plus a status icon,
 * dates, totals, a cancel button and a print icon. Whether the cancel button and print icon appear
 * depends on sync status, cancellation, payments and print count. Cancelling writes the new state
 * to the database and to the invoice object, then redraws. Printing asks for confirmation, hands
 * the invoice to a printer class chosen from preferences, and then refreshes through the listener
 * or a redraw.
 */
package com.velritia.sfa.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Invoice;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.printer.BluetoothPCLPrint;
import com.velritia.sfa.printer.MatrPrint;
import com.velritia.sfa.printer.PrinterDPP450;
import com.velritia.sfa.tasks.IntermecPrint;
import com.velritia.sfa.tasks.PrintEvents;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvoicesListAdapter extends BaseAdapter {

    /**
     * Told when a print finishes. When it is null, refreshAdapter simply redraws this list
     * instead.
     */
    PrintListener listener;
    /**
     * Colour put in the font tag that wraps the matched filter text in customer names and
     * locations.
     */
    private String HTML_HIGHLIGHT_COLOR = "#468d25";;
    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the overdue date string in yyyy-MM-dd form for display as dd-MM-yyyy.
     * SimpleDateFormat.parse reads from the start and ignores any trailing text, such as a time
     * part.
     */
    SimpleDateFormat mFullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Activity mContext;

    private LayoutInflater mInflater;
    /**
     * Full, unfiltered list. setItems replaces it by reference, and getTotalInvoicesValue sums
     * over it.
     */
    private List<Invoice> mInvoices;
    /**
     * Subset of mInvoices that the list view shows. Row positions index into this list, not into
     * mInvoices.
     */
    private List<Invoice> mFilteredInvoices;
    private SimpleDateFormat mDisplayedDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Lower-cased filter text, or null when no filter is active. getView searches for it to find
     * the part to highlight.
     */
    private String mFilter;
    private boolean mHighlightFilter;
    /**
     * Holds the type label of the row drawn most recently. getView overwrites it before every use.
     */
    private String invoiceType = "";

    public InvoicesListAdapter(Activity context,PrintListener listener) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mInvoices = new ArrayList<Invoice>();
        mFilteredInvoices = new ArrayList<Invoice>();
        this.listener = listener;
        // Running an empty filter sets mFilter to null and makes the still-empty filtered list
        // mirror the full one.
        filter(null, false);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the filter changes the shown
        // subset.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null view means nothing can be recycled. The row is inflated once, and its children
        // are looked up once into a holder.
        if (view == null) {
            view = (LinearLayout) mInflater.inflate(R.layout.invoice_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.InvoiceClientName = (TextView) view.findViewById(R.id.invoice_client_name);
            viewHolder.RowIcon = (ImageView) view.findViewById(R.id.rowIcon);
            viewHolder.InvoiceClientLocation = (TextView) view.findViewById(R.id.invoice_client_location);
            viewHolder.InvoiceNo = (TextView) view.findViewById(R.id.invoice_no);
            viewHolder.InvoiceDeliveryDate = (TextView) view.findViewById(R.id.invoice_delivery_date);
            viewHolder.InvoiceOrderTotalValue = (TextView) view.findViewById(R.id.invoice_order_total_value);
            viewHolder.InvoiceType = (TextView) view.findViewById(R.id.invoice_type);
            viewHolder.InvoiceOverdueDate = (TextView) view.findViewById(R.id.invoice_overdue_date);
            viewHolder.InvoicePrintNo = (TextView) view.findViewById(R.id.invoice_print_no);
            viewHolder.RowPrint = (ImageView) view.findViewById(R.id.rowPrint);
            viewHolder.Cancel = (Button) view.findViewById(R.id.invoice_button_cancel);

            // The holder is stored under a keyed tag, so the row can also carry its invoice under
            // a second key at the end of this method.
            view.setTag(R.id.view_holder, viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag(R.id.view_holder);
        }

        // The position indexes the filtered list, whose size getCount reports.
        final Invoice invoice = mFilteredInvoices.get(position);

        String customerName = invoice.getCustomerName();
        // With filter "ab" and name "Xabc", filterStart is 1 and filterEnd is 3, giving X<font
        // color='#468d25'>ab</font>c. The match is found in the lower-cased name, but the slices
        // come from the original name, so its casing is kept.
        if (mFilter != null && mHighlightFilter) {
            int filterStart = customerName.toLowerCase().indexOf(mFilter);
            int filterEnd = filterStart + mFilter.length();

            if (filterStart != -1) {
                String spannableTitle = customerName.substring(0, filterStart) + "<font color='" + HTML_HIGHLIGHT_COLOR + "'>" + customerName.substring(filterStart, filterEnd) + "</font>" + customerName.substring(filterEnd);
                Log.i("SFA", spannableTitle);

                viewHolder.InvoiceClientName.setText(Html.fromHtml(spannableTitle), TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.InvoiceClientName.setText(customerName);
            }
        } else {
            viewHolder.InvoiceClientName.setText(customerName);
        }
        // isSync marks invoices already Posted or Deleted. It decides below whether the cancel
        // button shows.
        boolean isSync = false;
        String invoiceStatus = invoice.getStatus();
        if ("Posted".equals(invoiceStatus) || "Deleted".equals(invoiceStatus)) {
            isSync = true;
        }
        // A null status skips icon setting. Any unlisted non-null status gets the default invoice
        // icon.
        if (invoiceStatus != null) {
            if (invoiceStatus.equals("Rejected") || invoiceStatus.equals("Rejected")) {
                viewHolder.RowIcon.setImageResource(R.drawable.ic_delete);
            } else if (invoiceStatus.equals("Posted")) {
                viewHolder.RowIcon.setImageResource(R.drawable.ic_checkmark);
            } else if (invoiceStatus.equals("Deleted")) {
                viewHolder.RowIcon.setImageResource(R.drawable.btn_star_big_on);
            } else {
                viewHolder.RowIcon.setImageResource(R.drawable.invoice_numbers);
            }
        }

        String customerLocation = invoice.getCustomerLocationName();
        if (mFilter != null && mHighlightFilter) {
            int filterStart = customerLocation.toLowerCase().indexOf(mFilter);
            int filterEnd = filterStart + mFilter.length();

            if (filterStart != -1) {
                String spannableTitle = customerLocation.substring(0, filterStart) + "<font color='" + HTML_HIGHLIGHT_COLOR + "'>" + customerLocation.substring(filterStart, filterEnd) + "</font>" + customerLocation.substring(filterEnd);
                viewHolder.InvoiceClientLocation.setText(Html.fromHtml(spannableTitle), TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.InvoiceClientLocation.setText(customerLocation);
            }
        } else {
            viewHolder.InvoiceClientLocation.setText(customerLocation);
        }
        viewHolder.InvoiceNo.setText(String.valueOf(invoice.getInvoiceNumber()));
        // If the conversion returns null, the delivery date cell is left blank.
        Date invoiceDate = Utils.ConvertStringToDateEx(invoice.getInvoiceDate());
        viewHolder.InvoiceDeliveryDate.setText(invoiceDate != null? Utils.DATEFORMAT.format(invoiceDate) : "");
        viewHolder.InvoiceOrderTotalValue.setText(Utils.TWODFORMAT.format(invoice.getInvoiceTotalValue()));

        // Type code F, in any case, is shown as Factura. Any other code is shown as stored.
        if (invoice.getInvoiceType().equalsIgnoreCase("F")) {
            invoiceType = "Factura";
        } else {
            invoiceType = invoice.getInvoiceType();
        }

        viewHolder.InvoiceType.setText(invoiceType);

        // A parse failure is only printed and leaves d null, so the overdue cell shows empty.
        Date d = null;
        try {
            d = mFullDateFormat.parse(invoice.getInvoiceOverdueDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.InvoiceOverdueDate.setText(d != null ? mDisplayedDateFormat.format(d) : "");
        viewHolder.InvoicePrintNo.setText(String.valueOf(invoice.getInvoicePrintNo()));
        // Both controls carry the invoice as their tag, so the click handlers can tell which row
        // was clicked.
        viewHolder.RowPrint.setTag(invoice);
        viewHolder.Cancel.setTag(invoice);

        // The cancel button shows when the invoice is not yet Posted or Deleted, or is already
        // cancelled, and it also has no payment and is not Rejected. For example, a Posted invoice
        // without payment hides the button, but the same invoice in the cancelled state shows it,
        // disabled, below.
        if((!isSync || invoice.getDocumentStateId() == DatabaseManager.DOCUMENT_STATE_CANCELLED) && !invoice.hasPayment() && !"Rejected".equals(invoiceStatus)) {
            viewHolder.Cancel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.Cancel.setVisibility(View.INVISIBLE);
        }

        // Both branches set the text and the enabled flag, so a recycled row never keeps the
        // previous invoice's button state.
        if(invoice.getDocumentStateId() == DatabaseManager.DOCUMENT_STATE_CANCELLED) {
            viewHolder.Cancel.setText(mContext.getString(R.string.label_canceled));
            viewHolder.Cancel.setEnabled(false);
        } else {
            viewHolder.Cancel.setText(mContext.getString(R.string.label_cancel_button));
            viewHolder.Cancel.setEnabled(true);
        }
        viewHolder.Cancel.setOnClickListener(btnCancelClick);

        // Printing is offered only for invoices never printed, not cancelled and not Rejected.
        if (invoice.getInvoicePrintNo() == 0 && invoice.getDocumentStateId() != DatabaseManager.DOCUMENT_STATE_CANCELLED && !"Rejected".equals(invoiceStatus)){
            viewHolder.RowPrint.setVisibility(View.VISIBLE);
            viewHolder.RowPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When DatabaseManager.hasOrderId returns false, nothing prints and only a
                    // one-button notice is shown.
                    if (DatabaseManager.hasOrderId(invoice.getObjectId())) {
                        // The invoice is read back from the icon's tag, which getView sets to this
                        // row's invoice on every bind.
                        final Invoice clickedInvoice = (Invoice) v.getTag();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        Resources res = mContext.getResources();

                        builder.setMessage(res.getString(R.string.prompt_print_invoice))
                                .setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(res.getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Only the positive button prints. The object id
                                                // goes along with the invoice to printInvoice.
                                                printInvoice(clickedInvoice, clickedInvoice.getObjectId());
                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog popup = builder.create();
                        popup.show();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        Resources res = mContext.getResources();
                        builder.setMessage("Factura este sincronizata si nu poate fi tiparita din SFA")
                                .setPositiveButton(res.getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog popup = builder.create();
                        popup.show();
                    }
                }
            });
        }
        else {
            viewHolder.RowPrint.setVisibility(View.INVISIBLE);
            // The listener is cleared because rows are recycled. Otherwise a view reused from a
            // printable row would keep its print handler.
            viewHolder.RowPrint.setOnClickListener(null);
        }

        // The invoice is also stored on the row itself under invoiceKey, separate from the
        // holder's key, so code holding the row view can get its invoice.
        view.setTag(R.id.invoiceKey, invoice);
        return view;
    }

    /**
     * One listener is shared by every cancel button. It finds its invoice through the button's
     * tag, not through the row position.
     */
    View.OnClickListener btnCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.msg_cancel_invoice))
                    .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final Invoice invoice = (Invoice) v.getTag();
                            // The database is updated first, then the in-memory invoice, so the
                            // redraw shows the disabled cancelled button without reloading the
                            // list.
                            DatabaseManager.cancelDocument(invoice.getObjectId());
                            invoice.setDocumentStateId(DatabaseManager.DOCUMENT_STATE_CANCELLED);
                            notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.no), null)
                    .create();
            dialog.show();
        }
    };

    /**
     * Caches a row's child views, so getView looks each one up only once per inflated row.
     */
    static class ViewHolder {
        TextView InvoiceClientName;
        ImageView RowIcon;
        TextView InvoiceClientLocation;
        TextView InvoiceNo;
        TextView InvoiceDeliveryDate;
        TextView InvoiceOrderTotalValue;
        TextView InvoiceType;
        TextView InvoiceOverdueDate;
        TextView InvoicePrintNo;
        ImageView RowPrint;
        Button Cancel;
    }

    /**
     * Sums the full list, not the filtered one, so the total ignores the current filter. An empty
     * list gives 0 formatted through Utils.TWODFORMAT.
     */
    public String getTotalInvoicesValue() {
        double total = 0;
        for (Invoice inv : mInvoices) {
            total += inv.getInvoiceTotalValue();
        }
        return Utils.TWODFORMAT.format(total);
    }

    @Override
    public int getCount() {
        return mFilteredInvoices.size();
    }

    /**
     * Returns the live full list. Changing it does not change the shown rows until filter runs.
     */
    public List<Invoice> getInvoices() {
        return mInvoices;
    }

    @Override
    public Object getItem(int position) {
        return mFilteredInvoices.get(position);
    }

    /**
     * Rebuilds mFilteredInvoices from mInvoices. Non-blank text is lower-cased and matched as a
     * substring of the customer or location name, so "nor" keeps a location named "North". Null or
     * blank text keeps every invoice and clears mFilter. An exception stops the rebuild where it
     * reached and skips notifyDataSetChanged.
     */
    public void filter(String filter, boolean highlightFilter) {
        try {
            mFilteredInvoices.clear();
            if (filter != null && filter.trim().length() != 0) {
                mFilter = filter.toLowerCase();
                for (Invoice inv : mInvoices) {
                    if (inv.getCustomerName().toLowerCase().indexOf(mFilter) != -1 || inv.getCustomerLocationName().toLowerCase().indexOf(mFilter) != -1) {
                        mFilteredInvoices.add(inv);
                    }
                }
            } else {
                mFilter = null;
                for (Invoice inv : mInvoices) {
                    mFilteredInvoices.add(inv);
                }
            }
            // The highlight flag is stored even without a filter. getView highlights only when
            // mFilter is also non-null.
            mHighlightFilter = highlightFilter;
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Keeps the given list by reference. The previous list is emptied first, unless it is the list
     * passed in. The filter is then reset to show everything without highlighting.
     */
    public void setItems(List<Invoice> items) {
        // items must not be null, because its size is read here.
        P.ls("InvoicesListAdapter -> setItems() " + items.size());
        if (mInvoices != items)
            mInvoices.clear();
        mInvoices = items;
        notifyDataSetChanged();
        P.ls("NotifyDataSetChanged");
        // filter must run here. Without it, mFilteredInvoices would still hold the old invoices
        // and getCount would report the old size.
        filter("", false);
    }

    /**
     * When a listener is set, it does the refresh and this adapter does not redraw itself.
     * Otherwise the list is redrawn.
     */
    public void refreshAdapter() {
        if (listener != null) {
            listener.onPrintFinished();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Callback that refreshAdapter calls instead of a plain redraw when one is supplied.
     */
    public interface PrintListener {
        public void onPrintFinished();
    }

    /**
     * Chooses the print path from the invoicePrinterType preference. Only the epson and default
     * paths update the print count, and only after success. The epson path updates the invoice in
     * memory; the default path increments it in the database. The hp path refreshes straight away,
     * and the mirivo path does not refresh.
     */
    private void printInvoice(final Invoice invoice, final String invoiceId) {
        // Both settings default to empty, so a missing printer type falls through to the last
        // branch with an empty address.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String printerType = prefs.getString("invoicePrinterType", "");
        String printerMAC = prefs.getString("invoicePrintMACAddress", "");
        if (printerType.equals("epson")) {
            String objectIds[] = new String[]{invoiceId};
            new MatrPrint(mContext, objectIds, printerMAC, new MatrPrint.Callback() {
                @Override
                public void OnSuccess() {
                    invoice.setInvoicePrintNo(invoice.getInvoicePrintNo() + 1);
                    refreshAdapter();
                }
            });
        } else if (printerType.equals("hp")) {
            String objectIds[] = new String[]{invoiceId};
            new BluetoothPCLPrint(mContext, objectIds);
            refreshAdapter();
        } else if (printerType.contains("mirivo")) {
            String objectIds[] = new String[]{invoiceId};
            // Passes the same type code F that getView displays as Factura.
            new PrinterDPP450(mContext, objectIds, "F", printerMAC, null);
        } else {
            // The value 2 appears in the constructor, in the execute arguments and in
            // incrementDocumentPrintNumber.
            new IntermecPrint(mContext, 2, printerMAC, new PrintEvents() {
                @Override
                public void onPrintFinished(boolean success, String[] objectIdsPrinted) {
                    // On failure nothing is counted or refreshed, so the print icon stays
                    // available.
                    if (success) {
                        DatabaseManager.incrementDocumentPrintNumber(invoiceId, 2);
                        refreshAdapter();
                    }
                }
            }).execute(new String[]{invoiceId, "2"});
        }
    }
}
