/*
 * Binds payment rows from a database cursor into list items, showing a state icon, the formatted
 * date and amount, a readable payment type, and print and delete buttons whose availability
 * depends on payment state, print count and two settings. bindView stores a PaymentTag on each row
 * and on its delete button, which onClick and deleteReceiver read later to learn which payment to
 * print or delete. Filtering goes through applyFilters, whose string is handed to
 * runQueryOnBackgroundThread as the query condition, and deleting a payment reruns that filter for
 * the adapter's customer. A successful print refreshes the hosting activity's list.
 */
package com.velritia.sfa.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.PaymentsListActivity;
import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.tasks.PaymentPrintHelper;
import com.velritia.sfa.tasks.PrintEvents;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PaymentsListAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    public static List<BluetoothDevice> zebraDevices;
    public static Set<BluetoothDevice> allBTDevices;

    String customerId;
    private SimpleDateFormat mDisplayedDateFormat = new SimpleDateFormat(
            "dd-MM-yyyy", Locale.getDefault());
    String mCustomerObjectId;
    /**
     * Parallel to PAYMENT_TYPE_ID: the same index pairs a stored code with its label, so "k" at
     * index 2 maps to "CEC" at index 2.
     */
    private static final String[] PAYMENT_TYPE = {"<Toate>", "Chitanta", "CEC",
            "Ordin de plata", "Bilet la ordin",};
    private static final String[] PAYMENT_TYPE_ID = {"a", "c", "k", "o", "t",};
    private boolean blockPrintingPayments;
    private Activity activity;

    public PaymentsListAdapter(Activity context, Cursor c, String[] from,
                               int[] to, String customerId) {
        super(context, R.layout.payment_item, c, from, to, 0);
        this.activity = context;
        this.customerId = customerId;
        // Read once here, so a change to this setting takes effect only for adapters built
        // afterwards.
        blockPrintingPayments = Params.getBooleanParam("SFA_BlockPrintingPayments", false);
    }

    @Override
    public Object getItem(int index) {
        // Returns the payment's ObjectId string rather than the cursor row, so callers get an id
        // they can use directly.
        Cursor cursor = (Cursor) super.getItem(index);
        String objectId = cursor.getString(cursor.getColumnIndex("ObjectId"));

        return objectId;
    }

    @Override
    public void bindView(View view, Context arg1, Cursor cursor) {
        super.bindView(view, arg1, cursor);

        String objectState = cursor.getString(cursor
                .getColumnIndex("ObjectState"));
        String pbObjectState = cursor.getString(cursor
                .getColumnIndex("PaymentBordereauObjectState"));
        String objectMessage = cursor.getString(cursor
                .getColumnIndex("Message"));

        // The date is stored as a long and turned into a Date through Utils.convertLongToDate
        // before it is formatted.
        long dateString = cursor.getLong(cursor
                .getColumnIndex("PaymentDate"));
        // Posted and Deleted payments count as synchronised, and that blocks deletion further
        // down.
        boolean isSync = false;
        if (objectState.equals("Posted") || objectState.equals("Deleted"))
            isSync = true;

        ImageView rowIcon = view.findViewById(R.id.rowIcon);
        if (objectState != null) {
            if (objectState.equals("Rejected")
                    || objectState.equals("Rejected"))
                rowIcon.setImageResource(R.drawable.ic_delete);
            else if (objectState.equals("Posted"))
                rowIcon.setImageResource(R.drawable.ic_checkmark);
            else if (objectState.equals("Deleted"))
                rowIcon.setImageResource(R.drawable.btn_star_big_on);
            else rowIcon.setImageResource(R.drawable.invoice_numbers);
        }

        TextView pd = (TextView) view.findViewById(R.id.paymentDate);
        // Shown as two-digit day, two-digit month and four-digit year, separated by dashes.
        pd.setText(mDisplayedDateFormat.format(com.velritia.sfa.db.Utils.convertLongToDate(dateString)));

        TextView paymentValueTextView = (TextView) view
                .findViewById(R.id.paymentValue);
        paymentValueTextView.setText(Utils.TWODDISPLAYFORMAT.format(cursor
                .getDouble(cursor.getColumnIndex("Amount"))));

        TextView paymentTypeTextView = (TextView) view
                .findViewById(R.id.paymentType);
        // Reads the raw payment code that super.bindView put into this view. It must run before
        // the loop below replaces the code with its label.
        String paymentType = paymentTypeTextView.getText().toString();

        ImageButton printButton = (ImageButton) view
                .findViewById(R.id.print);
        // Because && binds tighter than ||, the button shows for a "c" payment when printing is
        // not blocked, or when it is blocked and neither the payment nor its bordereau is Deleted.
        if (paymentType.equals("c") && (!blockPrintingPayments || blockPrintingPayments //if print payments isn't blocked or payment is not deleted
                && !TextUtils.equals(pbObjectState, "Deleted") && !TextUtils.equals(objectState, "Deleted"))) {
            printButton.setOnClickListener(this);
            printButton.setVisibility(View.VISIBLE);
        } else {
            printButton.setOnClickListener(null);
            printButton.setVisibility(View.INVISIBLE);
        }

        // A code missing from PAYMENT_TYPE_ID leaves the raw code on screen.
        for (int idx = 0; idx < PAYMENT_TYPE_ID.length; idx++) {
            if (PAYMENT_TYPE_ID[idx].equals(paymentType))
                paymentTypeTextView.setText(PAYMENT_TYPE[idx]);
        }

        // A new tag is built on every bind, so a recycled row never keeps the previous payment's
        // id.
        PaymentTag tag = new PaymentTag(cursor.getString(cursor
                .getColumnIndex("ObjectId")),
                cursor.getString(cursor.getColumnIndex("ObjectState")));

        tag.message = objectMessage;

        // getColumnIndexOrThrow fails at once if the cursor lacks these columns, instead of
        // reading with index -1.
        tag.printCount = cursor.getInt(cursor.getColumnIndexOrThrow("PrintCount"));
        tag.paymentType = cursor.getString(cursor.getColumnIndexOrThrow("PaymentType"));

        ImageButton delete = (ImageButton) view.findViewById(R.id.delete);
        // There are three cases. The button is hidden when removal is turned off, shown but
        // disabled for a synced or already printed payment (for example printCount 1), and enabled
        // otherwise.
        if (!FastParams.getPAYMENTS_CAN_BE_REMOVED()) {
            delete.setVisibility(View.GONE);
        } else if (isSync || tag.printCount != 0) {
            delete.setVisibility(View.VISIBLE);
            delete.setEnabled(false);
        } else {
            delete.setVisibility(View.VISIBLE);
            delete.setEnabled(true);
            // The click handler reads the payment through this tag, via deleteReceiver.
            delete.setTag(tag);
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteReceiver(v);
                }
            });
        }

        // onClick finds the payment through this row tag, reached from the print button's parent.
        view.setTag(tag);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.print) {
            // This depends on the print button's direct parent being the row view that bindView
            // tagged.
            PaymentTag tag = (PaymentTag) ((View) v.getParent()).getTag();
            PrintEvents pevent = new PrintEvents() {
                @Override
                public void onPrintFinished(boolean success, String[] printedObjectIds) {
                    if (success) {
                        ((PaymentsListActivity) activity).refreshList();
                    }
                }
            };
            PaymentPrintHelper.print(activity, tag.getObjectId(), pevent, 1);
        }
    }

    public void applyFilters(String filter) {
        getFilter().filter(filter);
        Log.i("FILTER", filter);
    }

    /**
     * Carries a row's id and state to the click handlers. printCount starts at 0 and paymentType
     * at "c" until bindView or the caller overwrites them.
     */
    public static class PaymentTag {
        String objectId;
        String uowState;
        public String message;
        public int printCount;
        public String paymentType;

        public PaymentTag(String id, String state) {
            objectId = id;
            uowState = state;
            printCount = 0;
            paymentType = "c";
        }

        public String getUowState() {
            return uowState;
        }

        public String getObjectId() {
            return objectId;
        }

    }

    /**
     * Expects the view's tag to be a PaymentTag, as bindView sets on the enabled delete button.
     * After the user confirms, it deletes the payment unless a payment bordereau already exists
     * for it.
     */
    public void deleteReceiver(View vi) {
        final PaymentTag tag = (PaymentTag) vi.getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();
        builder.setMessage(
                res.getString(R.string.prompt_remove_item_from_command))
                .setNegativeButton(res.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(res.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // A payment already on a bordereau is kept, and the user only gets
                                // an information dialog.
                                if (DatabaseManager.paymentBordereauExists(tag.getObjectId())) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(activity.getString(R.string.payment_bordereau_exists))
                                            .setCancelable(false)
                                            .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    DatabaseManager.deletePaymentById(tag.getObjectId());
                                    // Reruns the query for this customer so that the deleted row
                                    // disappears from the cursor.
                                    applyFilters(" p.CustomerId='" + customerId + "' ");
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }

                            }
                        });

        AlertDialog popup = builder.create();
        popup.show();

    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Runs the filter string as the payment query condition. The constraint must not be null,
        // since toString is called on it.
        Cursor c = DatabaseManager.getPaymentsCursor(constraint.toString()).getCursor();
        return c;
    }
}
