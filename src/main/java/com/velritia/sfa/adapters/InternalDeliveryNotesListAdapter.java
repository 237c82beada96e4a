/*
 * Shows internal delivery notes as list rows and lets the user print or cancel each one. A caller
 * hands in the full list with setItems; filter copies the matching notes into a second list, which
 * getCount, getItem and getView read, so rows always reflect the last filter. getView fills a
 * recycled row from a ViewHolder and decides from the note's status, document state and print
 * count whether the print icon and cancel button appear. Print goes through a confirmation dialog
 * and then to printInvoice, which picks the printer from shared preferences. Cancel marks the note
 * cancelled in the database and in memory, then redraws.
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
import com.velritia.sfa.db.InternalDeliveryNote;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.printer.PrinterDPP450;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter over two lists: the full set from setItems and the filtered view that drives the rows.
 */
public class InternalDeliveryNotesListAdapter extends BaseAdapter {

    /**
     * May be null; refreshAdapter then falls back to a plain redraw.
     */
    PrintListener listener;

    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the overdue date string, which must be in yyyy-MM-dd form.
     */
    SimpleDateFormat mFullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shows the parsed overdue date as dd-MM-yyyy.
     */
    private SimpleDateFormat mDisplayedDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private String HTML_HIGHLIGHT_COLOR = "#468d25";
    private LayoutInflater mInflater;
    private Activity mContext;
    /**
     * Rebuilt by filter on each call; getCount, getItem and getView index into this list.
     */
    private List<InternalDeliveryNote> mFilteredInternalDeliveryNotes;
    private List<InternalDeliveryNote> mInternalDeliveryNotes;
    /**
     * Lower-cased search text, or null when no filter is active; getView matches it against
     * lower-cased names.
     */
    private String mFilter;
    private boolean mHighlightFilter;
    private String invoiceType = "";

    /**
     * Both lists start empty, so the adapter shows no rows until setItems is called.
     */
    public InternalDeliveryNotesListAdapter(Activity context, PrintListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mInternalDeliveryNotes = new ArrayList<>();
        mFilteredInternalDeliveryNotes = new ArrayList<>();
        this.listener = listener;

        filter(null, false);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, not a note identifier, so it changes
        // whenever the filter changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = (LinearLayout) mInflater.inflate(R.layout.internal_delivery_note_item, parent, false);

            holder = new ViewHolder();
            holder.InvoiceClientName = (TextView) convertView.findViewById(R.id.invoice_client_name);
            holder.RowIcon = (ImageView) convertView.findViewById(R.id.rowIcon);
            holder.InvoiceClientLocation = (TextView) convertView.findViewById(R.id.invoice_client_location);
            holder.InvoiceNo = (TextView) convertView.findViewById(R.id.invoice_no);
            holder.InvoiceDeliveryDate = (TextView) convertView.findViewById(R.id.invoice_delivery_date);
            holder.InvoiceOrderTotalValue = (TextView) convertView.findViewById(R.id.invoice_order_total_value);
            holder.InvoiceOverdueDate = (TextView) convertView.findViewById(R.id.invoice_overdue_date);
            holder.InvoicePrintNo = (TextView) convertView.findViewById(R.id.invoice_print_no);
            holder.RowPrint = (ImageView) convertView.findViewById(R.id.rowPrint);
            holder.Cancel = (Button) convertView.findViewById(R.id.invoice_button_cancel);

            // Stored under a resource key so the view's other tag, invoiceKey, can hold the note.
            convertView.setTag(R.id.view_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.view_holder);
        }

        final InternalDeliveryNote internalDeliveryNote = mFilteredInternalDeliveryNotes.get(position);


        // Customer Name
        String customerName = internalDeliveryNote.getCustomerName();
        if (mFilter != null && mHighlightFilter) {
            // For example, name "Acme Store" with filter "store" gives start 5 and end 10, so
            // "Store" is wrapped in a green font tag and rendered as HTML.
            int start = customerName.toLowerCase().indexOf(mFilter);
            int end = start + mFilter.length();

            if (start != -1) {
                String spannableTitle = customerName.substring(0, start)
                        + "<font color='" + HTML_HIGHLIGHT_COLOR + "'>"
                        + customerName.substring(start, end) + "</font>"
                        + customerName.substring(end);
                Log.i("SFA", spannableTitle);
                holder.InvoiceClientName.setText(Html.fromHtml(spannableTitle),
                        TextView.BufferType.SPANNABLE);
            } else {
                holder.InvoiceClientName.setText(customerName);
            }
        } else {
            holder.InvoiceClientName.setText(customerName);
        }
        // Draw an icon to indicate status

        boolean isSync = false;
        String invoiceStatus = internalDeliveryNote.getStatus();

        // Posted and Deleted notes count as synced; this later hides the cancel button unless the
        // note is already cancelled.
        if ("Posted".equals(invoiceStatus) || "Deleted".equals(invoiceStatus))
            isSync = true;


        // A null status sets no image here.
        if (invoiceStatus != null) {
            if (invoiceStatus.equals("Rejected")
                    || invoiceStatus.equals("Rejected"))
                holder.RowIcon.setImageResource(R.drawable.ic_delete);
            else {
                if (invoiceStatus.equals("Posted"))
                    holder.RowIcon.setImageResource(R.drawable.ic_checkmark);
                else if (invoiceStatus.equals("Deleted"))
                    holder.RowIcon.setImageResource(R.drawable.btn_star_big_on);
                else
                    holder.RowIcon.setImageResource(R.drawable.invoice_numbers);
            }
        }


        // Customer location
        String locationName = internalDeliveryNote.getCustomerLocationName();
        if (mFilter != null && mHighlightFilter) {
            int start = locationName.toLowerCase().indexOf(mFilter);
            int end = start + mFilter.length();

            if (start != -1) {
                String spannableTitle = locationName.substring(0, start)
                        + "<font color='" + HTML_HIGHLIGHT_COLOR + "'>"
                        + locationName.substring(start, end) + "</font>"
                        + locationName.substring(end);
                holder.InvoiceClientLocation.setText(Html.fromHtml(
                        spannableTitle), TextView.BufferType.SPANNABLE);
            } else {
                holder.InvoiceClientLocation.setText(locationName);
            }
        } else {
            holder.InvoiceClientLocation.setText(locationName);
        }

        holder.InvoiceNo.setText(String.valueOf(internalDeliveryNote.getInternalDeliveryNoteNumber()));

        // Uses the shared Utils parser and date format; an unparseable date shows an empty string.
        Date date = Utils.ConvertStringToDateEx(internalDeliveryNote.getInternalDeliveryNoteDate());
        holder.InvoiceDeliveryDate
                .setText(date != null ? Utils.DATEFORMAT.format(date) : "");

        holder.InvoiceOrderTotalValue.setText(Utils.TWODFORMAT.format(internalDeliveryNote.getInternalDeliveryNoteTotalValue()));

        // Reset so that a failed parse below leaves null and the overdue field shows empty, not
        // the delivery date.
        date = null;
        try {
            // Text in yyyy-MM-dd form is redisplayed in dd-MM-yyyy form; a parse failure only logs
            // the stack trace.
            date = mFullDateFormat.parse(internalDeliveryNote.getInternalDeliveryNoteOverdueDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.InvoiceOverdueDate.setText(date != null ? mDisplayedDateFormat.format(date) : "");
        holder.InvoicePrintNo.setText(String.valueOf(internalDeliveryNote.getInternalDeliveryNotePrintNo()));
        // Both controls carry the note so their click listeners can recover it from the clicked
        // view.
        holder.RowPrint.setTag(internalDeliveryNote);
        holder.Cancel.setTag(internalDeliveryNote);

        // The cancel button is hidden for synced notes that are not cancelled and for rejected
        // notes. Cancelled notes keep it visible but disabled, so the "cancelled" label shows.
        if ((isSync == true && internalDeliveryNote.getDocumentStateId() != DatabaseManager.DOCUMENT_STATE_CANCELLED) || "Rejected".equals(invoiceStatus))
            holder.Cancel.setVisibility(View.INVISIBLE);
        else
            holder.Cancel.setVisibility(View.VISIBLE);

        if (internalDeliveryNote.getDocumentStateId() == DatabaseManager.DOCUMENT_STATE_CANCELLED) {
            holder.Cancel.setText(mContext.getString(R.string.label_canceled));
            holder.Cancel.setEnabled(false);
        } else {
            holder.Cancel.setText(mContext.getString(R.string.label_cancel_button));
            holder.Cancel.setEnabled(true);
        }

        // One shared listener serves all rows; it finds the note through the button's tag.
        holder.Cancel.setOnClickListener(btnCancelClick);

        // Print is offered only when the note was never printed (print number 0), is not cancelled
        // and is not rejected.
        if (internalDeliveryNote.getInternalDeliveryNotePrintNo() == 0 && internalDeliveryNote.getDocumentStateId() != DatabaseManager.DOCUMENT_STATE_CANCELLED && !"Rejected".equals(invoiceStatus)) {
            holder.RowPrint.setVisibility(View.VISIBLE);

            holder.RowPrint.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // Only notes that the database still links to an order can be printed; others
                    // get a message with a single dismiss button.
                    if (DatabaseManager.hasOrderId(internalDeliveryNote.getObjectId())) {
                        final InternalDeliveryNote invoice = (InternalDeliveryNote) v.getTag();

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        Resources res = mContext.getResources();
                        builder.setMessage(res.getString(R.string.prompt_print_invoice)).setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The note is taken from the view's tag, set above, so it is the
                                // note of the row as bound at click time.
                                printInvoice(invoice, invoice.getObjectId());

                                dialog.dismiss();
                            }
                        });

                        AlertDialog popup = builder.create();
                        popup.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        Resources res = mContext.getResources();

                        builder.setMessage("Factura este sincronizata si nu poate fi tiparita din SFA").setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

                        AlertDialog popup = builder.create();
                        popup.show();
                    }
                }
            });
        } else {
            // The listener is cleared as well as hidden, so a recycled row cannot print a note it
            // no longer shows.
            holder.RowPrint.setVisibility(View.INVISIBLE);
            holder.RowPrint.setOnClickListener(null);
        }

        // Lets callers find a row's note, for example in item click handlers.
        convertView.setTag(R.id.invoiceKey, internalDeliveryNote);
        return convertView;
    }

    /**
     * Sums the full list, not the filtered one, so the total ignores the current search; formatted
     * with two decimals.
     */
    public String getTotalInvoicesValue() {
        double totalInvoicesValue = 0.0;
        for (InternalDeliveryNote i : mInternalDeliveryNotes) {
            totalInvoicesValue += i.getInternalDeliveryNoteTotalValue();
        }
        return Utils.TWODFORMAT.format(totalInvoicesValue);
    }

    @Override
    public int getCount() {
        return mFilteredInternalDeliveryNotes.size();
    }

    /**
     * Returns the adapter's own list reference, so changes by the caller affect the rows after the
     * next filter call.
     */
    public List<InternalDeliveryNote> getInternalDeliveryNotes() {
        return mInternalDeliveryNotes;
    }

    @Override
    public Object getItem(int position) {
        return mFilteredInternalDeliveryNotes.get(position);
    }

    /**
     * Rebuilds the filtered list from the full list and redraws.
     */
    public void filter(String filter, boolean highlightFilter) {
        try {
            mFilteredInternalDeliveryNotes.clear();

            // Null or blank text shows every note and clears mFilter, which also turns
            // highlighting off in getView.
            if (filter == null || filter.trim().length() == 0) {
                mFilter = null;
                for (InternalDeliveryNote i : mInternalDeliveryNotes) {
                    mFilteredInternalDeliveryNotes.add(i);
                }
            } else {
                // Case-insensitive substring match against customer name or location name; a note
                // matching either is kept.
                mFilter = filter.toLowerCase();
                for (InternalDeliveryNote i : mInternalDeliveryNotes) {
                    if (i.getCustomerName().toLowerCase().indexOf(mFilter) != -1
                            || i.getCustomerLocationName().toLowerCase()
                            .indexOf(mFilter) != -1) {

                        mFilteredInternalDeliveryNotes.add(i);
                    }
                }
            }

            mHighlightFilter = highlightFilter;

            // Skipped when an exception is thrown above, which the empty catch silently discards.
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Adopts the caller's list as the full list; if it is a different list, the old one is cleared
     * first.
     */
    public void setItems(List<InternalDeliveryNote> items) {
        P.ls("InvoicesListAdapter -> setItems() " + items.size());
        if (mInternalDeliveryNotes != items)
            mInternalDeliveryNotes.clear();
        mInternalDeliveryNotes = items;
        notifyDataSetChanged();
        P.ls("NotifyDataSetChanged");
        // An empty filter copies every note into the filtered list and turns highlighting off, so
        // any earlier search is dropped.
        filter("", false);
    }

    /**
     * Asks for confirmation; on "yes" it cancels in the database first, then updates the in-memory
     * note so the redraw shows the disabled "cancelled" button without reloading.
     */
    View.OnClickListener btnCancelClick = new View.OnClickListener() {
        public void onClick(final View v) {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setMessage(
                            mContext.getString(R.string.msg_cancel_invoice))
                    .setPositiveButton(mContext.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    InternalDeliveryNote in = (InternalDeliveryNote) v.getTag();
                                    DatabaseManager.cancelDocument(in.getObjectId());

                                    in.setDocumentStateId(DatabaseManager.DOCUMENT_STATE_CANCELLED);
                                    notifyDataSetChanged();
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.no), null)
                    .create();
            alertDialog.show();
        }
    };

    /**
     * Caches the row's child views so getView looks them up only when a row is first inflated.
     */
    static class ViewHolder {
        TextView InvoiceClientName;
        TextView InvoiceClientLocation;
        TextView InvoiceNo;
        TextView InvoiceDeliveryDate;
        TextView InvoiceOverdueDate;
        TextView InvoicePrintNo;
        TextView InvoiceOrderTotalValue;
        ImageView RowPrint;
        TextView InvoiceType;
        Button Cancel;
        ImageView RowIcon;
    }

    /**
     * When a listener was given, the redraw is left to it; otherwise the adapter redraws itself.
     */
    public void refreshAdapter() {
        if (this.listener != null) {
            listener.onPrintFinished();
        }else notifyDataSetChanged();
    }

    /**
     * Reads the printer type and address from default shared preferences; both default to empty
     * strings.
     */
    private void printInvoice(InternalDeliveryNote invoice, String invoiceId) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        String printerType = prefs.getString("invoicePrinterType", "");
        String printerAddress = prefs.getString("invoicePrintMACAddress", "");
        // Only printer types whose name contains "mirivo" trigger a print. Any other stored type,
        // or an empty preference, does nothing and gives no feedback.
        if (printerType.contains("mirivo")) {

            // Construction alone is the whole print call here; the object is not kept and no
            // result comes back to this adapter.
            new PrinterDPP450(mContext, new String[]{invoiceId}, "AI",
                    printerAddress, null);
        }

    }

    /**
     * Implemented by the host so it can refresh after printing; refreshAdapter calls it.
     */
    public interface PrintListener {
        void onPrintFinished();
    }
}
