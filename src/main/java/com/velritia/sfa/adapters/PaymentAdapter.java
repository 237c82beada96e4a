/*
 * Shows each invoice of the presenter's payment model as an allocation row and turns clicks on
 * that row into changes to the payment document. getView binds a reused row through a ViewHolder
 * and then wires two checkboxes. The automatic checkbox allocates the invoice's whole open
 * balance, capped for cash payments, and the manual one defers to presenter.manualAllocation.
 * Tapping the collected value opens a NumericKeyboardDialog whose Enter handler moves money
 * between the document's unallocated amount and the invoice. These paths edit the shared document
 * and its PaymentAllocation list in place and then call notifyDataSetChanged or
 * presenter.onPaymentChanged, while setEditable switches every row between read-only and editable.
 */
package com.velritia.sfa.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.NumericKeyboardDialog;
import com.velritia.sfa.R;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.PaymentAllocation;
import com.velritia.sfa.db.PaymentAllocationDocumentInfo;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.models.payment.PaymentModel;
import com.velritia.sfa.models.payment.PaymentPresenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PaymentAdapter extends BaseAdapter {

    public static final int AUTO_SELECTED = 0;
    public static final int AUTO_STORNO_SELECTED = 1;
    public static final int MANUAL_SELECTED = 2;
    public static final int MANUAL_STORNO_SELECTED = 3;
    public static final int MANUAL = 4;
    public static final int AUTO = 5;

    /**
     * The same format both parses the invoice and due date strings and formats them back, so only
     * dates already written as day-month-year with dashes are shown; any other text ends up as an
     * empty cell.
     */
    private SimpleDateFormat mDisplayedDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private PaymentPresenter presenter;

    /**
     * Background colours for read-only and editable cells; the constructor sets the unchecked pair
     * and getView overwrites both for each row it binds, so between calls they hold the last bound
     * row's values.
     */
    int readonlyColor;
    int editColor;
    /**
     * Changed only through setEditable and false until then; when false the balance columns are
     * hidden, both checkboxes are disabled and the collected value cannot be tapped.
     */
    boolean isEditable;

    public PaymentAdapter(PaymentPresenter presenter) {
        this.presenter = presenter;
        this.readonlyColor = Color.parseColor("#DFDFDB");
        this.editColor = Color.parseColor("#FFFFFF");
    }

    @Override
    public int getCount() {
        // The presenter's invoice list is read on each call rather than cached, so the adapter
        // follows whatever list the model currently holds.
        return presenter.getModel().getInvoices().size();
    }

    @Override
    public Object getItem(int position) {
        return presenter.getModel().getInvoices().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final PaymentAllocationDocumentInfo doc = presenter.getModel().getInvoices().get(position);

        ViewHolder holder;
        // A null convertView means no row is available to reuse: inflate one and cache its views
        // in a ViewHolder; a recycled row gets its holder back from the same key.
        if (row == null) {

            LayoutInflater li = LayoutInflater.from(presenter.getContext());

            // The layout comes from a FastParams switch, and the salesman and division fields are
            // bound below only when the newer layout is in use.
            row = (LinearLayout) li.inflate((FastParams.getPAYMENT_USE_OLD_ALLOCATION_LIST_LAYOUT() ? R.layout.invoice_list_item_old : R.layout.invoice_list_item), parent, false);

            holder = new ViewHolder();

            holder.invoiceNr = (TextView) row.findViewById(R.id.item_invoice_number);
            holder.invoiceDate = (TextView) row.findViewById(R.id.item_invoice_date);
            holder.clientLocation = (TextView) row.findViewById(R.id.item_client_location);
            holder.duedate = (TextView) row.findViewById(R.id.item_deadline);
            holder.invoiceValue = (TextView) row.findViewById(R.id.item_invoice_value);
            holder.ballance = (TextView) row.findViewById(R.id.item_ballance);
            holder.lateBallance = (TextView) row.findViewById(R.id.item_late_ballance);
            holder.collectedValue = (TextView) row.findViewById(R.id.item_collected_value);
            holder.delayDays = (TextView) row.findViewById(R.id.item_delaydays);
            holder.remainingBallance = (TextView) row.findViewById(R.id.item_remaining_ballance);
            holder.salesman = (TextView) row.findViewById(R.id.item_salesman);
            holder.division = (TextView) row.findViewById(R.id.item_division);
            holder.salesmanContainer = (LinearLayout) row.findViewById(R.id.item_salesman_container);

            // The holder is stored under a key so the plain tag can carry the bound invoice, set
            // below, without losing it.
            row.setTag(R.id.view_holder, holder);
        } else {
            holder = (ViewHolder) row.getTag(R.id.view_holder);
        }

        if (!isEditable) {
            holder.ballance.setVisibility(View.GONE);
            holder.lateBallance.setVisibility(View.GONE);
            holder.remainingBallance.setVisibility(View.GONE);
        } else {
            holder.ballance.setVisibility(View.VISIBLE);
            holder.lateBallance.setVisibility(View.VISIBLE);
            holder.remainingBallance.setVisibility(View.VISIBLE);
        }

        // Checked invoices get a tinted pair of colours; both branches reset both fields so a
        // recycled row never keeps the previous row's shade.
        if (doc.getChecked()) {
            readonlyColor = Color.parseColor("#BFBFCB");
            editColor = Color.parseColor("#EDEDFF");
        } else {
            readonlyColor = Color.parseColor("#DFDFDB");
            editColor = Color.parseColor("#FFFFFF");
        }
        row.setTag(doc);

        holder.invoiceNr.setBackgroundColor(readonlyColor);
        holder.invoiceNr.setText(doc.getNumber());
        holder.invoiceDate.setBackgroundColor(readonlyColor);

        // A date that fails to parse leaves internalDate null and the cell empty; the exception is
        // only logged.
        Date internalDate = null;
        try {
            internalDate = mDisplayedDateFormat.parse(doc.getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.invoiceDate.setText(internalDate != null ? mDisplayedDateFormat.format(internalDate) : "");

        if (!FastParams.getPAYMENT_USE_OLD_ALLOCATION_LIST_LAYOUT()) {
            holder.salesmanContainer.setBackgroundColor(readonlyColor);
            holder.salesman.setText(doc.getSalesmanName());
            holder.division.setText(doc.getDivision());
        }

        holder.clientLocation.setBackgroundColor(readonlyColor);
        holder.clientLocation.setText(doc.getLocationName());
        holder.duedate.setBackgroundColor(readonlyColor);

        Date overdueDate = null;
        try {
            overdueDate = mDisplayedDateFormat.parse(doc.getOverdueDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.duedate.setText(overdueDate != null ? mDisplayedDateFormat.format(overdueDate) : "");

        holder.invoiceValue.setBackgroundColor(readonlyColor);
        holder.invoiceValue.setText(Utils.TWODFORMAT.format(doc.getTotalValue()));
        holder.ballance.setBackgroundColor(readonlyColor);
        holder.ballance.setText(Utils.TWODFORMAT.format(doc.getSold()));
        holder.lateBallance.setBackgroundColor(readonlyColor);
        holder.lateBallance.setText(Utils.TWODFORMAT.format(doc.getLateSold()));
        final double allocatedValue = doc.getAllocatedValue();
        holder.collectedValue.setText(Utils.TWODFORMAT.format(allocatedValue));
        holder.delayDays.setText(String.valueOf(doc.getOverdueDays()));
        holder.delayDays.setBackgroundColor(readonlyColor);

        // The collected value can be tapped only in edit mode and while the invoice still has an
        // open balance above zero; the tag lets valueListener find the invoice.
        if (isEditable && doc.getSold() > 0) {
            holder.collectedValue.setOnClickListener(valueListener);
            holder.collectedValue.setBackgroundColor(editColor);
        } else {
            holder.collectedValue.setOnClickListener(null);
            holder.collectedValue.setBackgroundColor(readonlyColor);
        }
        holder.collectedValue.setTag(doc);
        holder.remainingBallance.setBackgroundColor(readonlyColor);
        // Read-only mode shows what remains of the full invoice value and edit mode what remains
        // of the open balance: with total 1000, sold 400 and 150 allocated, that is 850 versus
        // 250.
        if (!isEditable) {
            holder.remainingBallance.setText(Utils.TWODFORMAT.format(doc.getTotalValue() - allocatedValue));
        } else {
            holder.remainingBallance.setText(Utils.TWODFORMAT.format(doc.getSold() - allocatedValue));
        }
        final CheckBox chkAutoAlloc = (CheckBox) row.findViewById(R.id.invoice_check);
        chkAutoAlloc.setChecked(doc.getChecked());
        if (isEditable) {
            chkAutoAlloc.setEnabled(true);
            chkAutoAlloc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Automatic allocation is refused while any invoice is manually allocated, and
                    // the click is undone by unticking the box.
                    if (!getManualChecked()) {
                        // The new state is the opposite of the invoice's stored flag, so the
                        // model, not the box, decides the toggle.
                        boolean checked = doc.getChecked() ? false : true;

                        PaymentAllocation pa = null;
                        // Finds this invoice's allocation record by document id; pa stays null if
                        // there is none.
                        for (PaymentAllocation paItem : presenter.getModel().getDocument().getPaymentAllocation()) {

                            if (TextUtils.equals(paItem.getDocumentId(), doc.getObjectId())) {
                                pa = paItem;
                                break;
                            }
                        }
                        // Checking allocates the whole open balance; unchecking gives back what
                        // was allocated, as a negative amount.
                        double allocate = (checked ? doc.getSold() : -1 * doc.getAllocatedValue());
                        // For payment type "c" the document amount may not pass 5000 after
                        // checking: with 4200 already taken and 1500 open, allocate is cut to 800
                        // and a toast is shown.
                        if (checked && presenter.getModel().getDocument().getAmount() + allocate > 5000 && "c".equals(presenter.getModel().getDocument().getPaymentType())) {
                            allocate = 5000.0 - presenter.getModel().getDocument().getAmount();
                            Toast.makeText(presenter.getContext(), "S-a depasit limita de incasare cash pentru o factura!", Toast.LENGTH_LONG).show();
                        }

                        doc.setAllocatedValue(checked ? allocate : 0.0);
                        double aditionalDocumentAmmount = allocate;

                        // Use the unallocated amount first; only the rest increases the payment amount
                        if (presenter.getModel().getDocument().getUnallocatedAmount() > 0) {
                            // With 300 unallocated and 500 to allocate, 200 is added to the amount
                            // and unallocated drops to 0; with 600 unallocated nothing is added
                            // and 100 stays. On uncheck allocate is negative, so a positive
                            // unallocated amount takes the released sum back and the amount is
                            // unchanged; otherwise the amount shrinks.
                            if (presenter.getModel().getDocument().getUnallocatedAmount() >= aditionalDocumentAmmount) {
                                aditionalDocumentAmmount = 0;
                            } else {
                                aditionalDocumentAmmount -= presenter.getModel().getDocument().getUnallocatedAmount();
                            }

                            presenter.getModel().getDocument().setUnallocatedAmount(presenter.getModel().getDocument().getUnallocatedAmount() - (allocate - aditionalDocumentAmmount));
                        }

                        // The amount is rounded to two decimals after every toggle so repeated
                        // additions and subtractions do not pile up floating-point remainders.
                        presenter.getModel().getDocument().setAmount(Utils.roundTwoDecimals(presenter.getModel().getDocument().getAmount() + aditionalDocumentAmmount));

                        // Unchecking drops the invoice's allocation record. Checking creates one
                        // if it is missing, linked to this payment and to the invoice's
                        // back-office ids, stores the amount and marks it automatic, not manual.
                        if (!checked) {
                            if (pa != null) {
                                presenter.getModel().getDocument().getPaymentAllocation().remove(pa);
                            }
                        } else {
                            if (pa == null) {
                                pa = new PaymentAllocation();
                                pa.setPaymentId(presenter.getModel().getDocument().getObjectId());
                                pa.setDocumentId(doc.getObjectId());
                                pa.setBODocumentId(doc.getBODocumentId());
                                pa.setBODocumentSiteId(doc.getBODocumentSiteId());
                                presenter.getModel().getDocument().getPaymentAllocation().add(pa);
                            }
                            pa.setAmount(allocate);
                            pa.setIsChecked(true);
                            pa.setIsManualChecked(false);
                        }

                        // The checked flag is stored only after every amount has been derived from
                        // the old state; the redraw then updates colours and totals, and the
                        // presenter receives the new amount.
                        doc.setChecked(checked);
                        notifyDataSetChanged();
                        presenter.onPaymentChanged(presenter.getModel().getDocument().getAmount());
                    } else {
                        chkAutoAlloc.setChecked(false);
                    }

                }
            });
        } else {
            chkAutoAlloc.setEnabled(false);
        }

        final CheckBox checkBoxManual = (CheckBox) row.findViewById(R.id.invoice_check_manual);
        checkBoxManual.setChecked(doc.isManualChecked());
        if (isEditable) {
            checkBoxManual.setEnabled(true);
            checkBoxManual.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Manual allocation is blocked while the model reports automatic allocation;
                    // otherwise presenter.manualAllocation applies the toggle, and its return
                    // value decides whether the box stays ticked.
                    if (presenter.getModel().getAutoChecked()) {
                        Toast.makeText(presenter.getContext(), presenter.getContext().getString(R.string.error_auto_alloc), Toast.LENGTH_SHORT).show();
                        checkBoxManual.setChecked(false);
                    } else {
                        boolean checked = doc.isManualChecked() ? false : true;
                        checkBoxManual.setChecked(presenter.manualAllocation(doc, checked, true));
                        notifyDataSetChanged();
                        presenter.onPaymentChanged(presenter.getModel().getDocument().getAmount());

                    }

                }

            });
        } else {
            checkBoxManual.setEnabled(false);
        }
        return row;
    }

    /**
     * True if at least one invoice is manually allocated; every invoice is ORed in, so an empty
     * list gives false.
     */
    public boolean getManualChecked() {
        boolean manualAlloc = false;
        for (PaymentAllocationDocumentInfo doc : presenter.getModel().getInvoices()) {
            manualAlloc |= doc.isManualChecked();
        }

        return manualAlloc;
    }

    static final double LIMIT = 0.01f;

    /**
     * Shared handler for collected-value cells; it takes the invoice from the tag set in getView
     * and the current allocation from the cell's text.
     */
    View.OnClickListener valueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter.getModel().getAutoChecked()) {
                Toast.makeText(presenter.getContext(), presenter.getContext().getString(R.string.error_auto_alloc), Toast.LENGTH_SHORT).show();
            } else {
                TextView view = (TextView) v.findViewById(R.id.item_collected_value);
                // The displayed text is the old allocation that the Enter handler later offsets
                // against the new value.
                double old = Double.parseDouble(view.getText().toString());
                final TextView textView = view;
                final PaymentAllocationDocumentInfo doc = (PaymentAllocationDocumentInfo) view.getTag();
                int[] coordinates = new int[2];
                view.getLocationOnScreen(coordinates);
                // The dialog opens at the cell's on-screen position, prefilled with the current
                // value.
                final NumericKeyboardDialog keyboard = new NumericKeyboardDialog(presenter.getContext(), coordinates[0], coordinates[1], 5
                        , presenter.getContext().getString(R.string.collected_value));
                keyboard.setDefaultValue(view.getText().toString());
                // The entry is capped at the smaller of the open balance and what this invoice
                // could reach by taking all unallocated money: with 700 open, 200 allocated and
                // 300 unallocated the cap is 500. Cash payments are also capped at 5000.
                double max = Math.min(doc.getSold(), doc.getAllocatedValue() + presenter.getModel().getDocument().getUnallocatedAmount());

                if (presenter.getModel().getDocument().isCashPayment() && max > 5000) {
                    max = 5000;
                }

                keyboard.setMaxValue(String.valueOf(max));
                keyboard.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() {
                    @Override
                    public void OnEnterClick(NumericKeyboardDialog keyboard) {
                        String allocatedValueStr = keyboard.getInputStr();
                        double newValue = Double.parseDouble(allocatedValueStr);

                        PaymentAllocation pa = null;
                        for (PaymentAllocation paItem : presenter.getModel().getDocument().getPaymentAllocation()) {

                            if (TextUtils.equals(paItem.getDocumentId(), doc.getObjectId())) {
                                pa = paItem;
                                break;
                            }
                        }

                        textView.setText(allocatedValueStr);

                        // The unallocated amount absorbs the change: raising the value from 200 to
                        // 450 lowers it by 250, and lowering the value returns the difference. The
                        // payment amount itself is not changed here.
                        presenter.getModel().getDocument().setUnallocatedAmount(presenter.getModel().getDocument().getUnallocatedAmount() - (-old + newValue));
                        doc.setAllocatedValue(Double.parseDouble(allocatedValueStr));

                        presenter.onPaymentChanged(presenter.getModel().getDocument().getAmount());

                        // A zero entry removes the allocation record; any other value creates the
                        // record if it is missing and stores the new amount. Unlike the checkbox
                        // path, no checked flags are set here.
                        if (newValue == 0) {
                            if (pa != null) {
                                presenter.getModel().getDocument().getPaymentAllocation().remove(pa);
                            }

                        } else {
                            if (pa == null) {
                                pa = new PaymentAllocation();
                                pa.setPaymentId(presenter.getModel().getDocument().getObjectId());
                                pa.setDocumentId(doc.getObjectId());
                                pa.setBODocumentId(doc.getBODocumentId());
                                pa.setBODocumentSiteId(doc.getBODocumentSiteId());
                                presenter.getModel().getDocument().getPaymentAllocation().add(pa);
                            }
                            pa.setAmount(newValue);
                        }

                    }

                    @Override
                    public void OnNextClick() {

                    }
                });

                keyboard.show();
            }
        }
    };

    class ViewHolder {
        TextView invoiceNr;
        TextView invoiceDate;
        TextView clientLocation;
        TextView duedate;
        TextView invoiceValue;
        TextView ballance;
        TextView lateBallance;
        TextView collectedValue;
        TextView delayDays;
        TextView remainingBallance;
        TextView salesman;
        TextView division;
        LinearLayout salesmanContainer;
    }

    /**
     * Redraws every row so visibility, colours and listeners match the new mode.
     */
    public void setEditable(boolean editable) {
        this.isEditable = editable;
        notifyDataSetChanged();
    }

    /**
     * Returns whole days from start to end, truncated toward zero by integer division, and 0 for a
     * null start: 36 hours apart gives 1, and an end 36 hours before the start gives -1.
     */
    public static int getDifference(Date startTime, Date endTime) {
        if (startTime == null) {
            return 0;
        }
        Calendar startDateTime = Calendar.getInstance();
        startDateTime.setTime(startTime);
        Calendar endDateTime = Calendar.getInstance();
        endDateTime.setTime(endTime);

        long milliseconds1 = startDateTime.getTimeInMillis();
        long milliseconds2 = endDateTime.getTimeInMillis();
        long diff = milliseconds2 - milliseconds1;
        return (int) (diff / (1000 * 60 * 60 * 24));
    }
}
