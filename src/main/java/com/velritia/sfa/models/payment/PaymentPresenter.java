/*
 * Drives the payment document screen: it checks a payment before saving, offers to print a cash
 * receipt before closing, and loads the customer's invoices so the collected amount can be split
 * across them. Validation and closing run as chains of events, where a handler starts a sub-event,
 * such as a yes/no dialog or the Bluetooth enable request, and decides again once that sub-event
 * has answered. The model's document and its invoice list are shared by every method. Each
 * invoice's allocated value, the document's allocated total and the document's PaymentAllocation
 * rows are kept in step by resetAllocationValues and manualAllocation. refreshList reloads the
 * invoices, clears every allocation and sets the amount back to zero.
 */
package com.velritia.sfa.models.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Payment;
import com.velritia.sfa.db.PaymentAllocation;
import com.velritia.sfa.db.PaymentAllocationDocumentInfo;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._Entity;
import com.velritia.sfa.model.EventBus;
import com.velritia.sfa.model.SyncPresenter;
import com.velritia.sfa.model.events.BeforeCloseActivityEvent;
import com.velritia.sfa.model.events.ValidateDocumentEvent;
import com.velritia.sfa.printer.PrinterFactory;
import com.velritia.sfa.tasks.PaymentPrintHelper;
import com.velritia.sfa.tasks.PrintEvents;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PaymentPresenter extends SyncPresenter<PaymentModel> {

    /**
     * Cap used twice: once against a cash payment's amount plus the same-day total from the
     * database, and once as the most that a single invoice can take in a cash allocation.
     */
    public static final double DAILY_LIMIT = 5000d;

    public PaymentPresenter(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        // Add and edit mode get their own titles, and every other mode gets the view title; all
        // three add the customer and location names.
        return model.isAddMode() ?
                context.getString(R.string.add_new_payment_title) + ": " + model.getDocument().getCustomerName() + " - " + model.getDocument().getLocationName() :
                model.isEditMode() ?
                        context.getString(R.string.edit_payment_title) + ": " + model.getDocument().getCustomerName() + " - " + model.getDocument().getLocationName() :
                        context.getString(R.string.view_payment_title) + ": " + model.getDocument().getCustomerName() + " - " + model.getDocument().getLocationName();
    }

    @Override
    protected String getSaveConfirmationMessage(){
        // A document that already has an object id gets the plain edit message, while any other
        // document gets a message that shows the amount with two decimals.
        return ((model.getDocument().getObjectId() != null) ?
                        context.getString(R.string.save_edit_payment_confirmation) :
                        String.format(
                                context.getString(R.string.save_payment_confirmation),
                                Utils.TWODDISPLAYFORMAT.format(model.getDocument().getAmount()))
        );
    }

    public void onEvent(ValidateDocumentEvent event){


        // Checks run in a fixed order and the first failure stops the save. These are an existing
        // bordereau for the payment date, an empty payment number, an amount of zero or less, a
        // negative unallocated amount, a positive unallocated amount the user declines, and the
        // cash daily limit.
        if(DatabaseManager.paymentBordereauExists(model.getDocument().getPaymentDate())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.payment_borderea_already_exists))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
            event.respondToCaller(false);
            return;
        }
        else if(TextUtils.isEmpty(model.getDocument().getPaymentNumber())){
            Toast.makeText(context, "Trebuie completat numarul de incasare!", Toast.LENGTH_SHORT).show();
            event.respondToCaller(false);
            return;
        }
        else if (model.getDocument().getAmount() <= 0){
            Toast.makeText(context, "Suma incasata trebuie sa fie pozitiva si mai mare ca 0!", Toast.LENGTH_LONG).show();
            event.respondToCaller(false);
            return;
        }
        else if (model.getDocument().getUnallocatedAmount() < 0){
            Toast.makeText(context, "Suma ramasa de alocat este negativa!", Toast.LENGTH_LONG).show();
            event.respondToCaller(false);
            return;
        }
        else if(model.getDocument().getUnallocatedAmount() > 0){

            // The first pass asks the user and returns; when the handler runs again with the
            // sub-event completed, a "no" answer rejects the save and a "yes" answer lets the
            // remaining checks run.
            if(!event.isCompleted(ValidatePaymentEvent.class)){
                validateUnallocatedAmount(event.triggerEvent(ValidatePaymentEvent.class));
                return;
            }
            else{
                if(!event.getResponseFrom(ValidatePaymentEvent.class)){
                    event.respondToCaller(false);
                    return;
                }
            }
        }
        if(TextUtils.equals(model.getDocument().getPaymentType(),"c")){ // cash

            double val = calculateLimit();

            // Example: a 1200 cash payment when the same customer, location, date and type already
            // total 4000 gives 5200, which is above 5000, so the save is rejected.
            if ((model.getDocument().getAmount() + val) > DAILY_LIMIT)
            {
                Toast toast = Toast.makeText(context, "Limita admisa de " + (int) DAILY_LIMIT + " de ron a fost depasita", Toast.LENGTH_LONG);

                toast.show();
                event.respondToCaller(false);
                return;
            }

        }
        super.onEvent(event);
    }

    private double calculateLimit() {
        String objectIds = model.getDocument().getObjectId();

       // The payment date goes in as a long, and the document's own object id is passed along with
       // the customer, location and payment type.
       double value = DatabaseManager.getPaymentValues(
               model.getDocument().getCustomerId(),
               model.getDocument().getLocationId(),
               Utils.convertDateToLong(model.getDocument().getPaymentDate()),
               model.getDocument().getPaymentType(),
               objectIds);
       return value;
    }

    public void validateUnallocatedAmount(final ValidatePaymentEvent event){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();
        // "Yes" answers true, so the save continues with the amount left unallocated, while "no"
        // answers false and stops it.
        builder.setMessage(res.getString(R.string.payment_unallocated_amount))
                .setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                        event.respondToCaller(false);

                    }
                })
                .setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        event.respondToCaller(true);
                    }
                });
        AlertDialog popup = builder.create();
        popup.show();




    }

    public void onEvent(BeforeCloseActivityEvent event){

        // Closing waits for the print step, and it goes ahead only after the print event answers
        // true.
        if(!event.isCompleted(PrintPaymentEvent.class)){
            onEvent(event.triggerEvent(PrintPaymentEvent.class));
        }
        else{
            if(!event.getResponseFrom(PrintPaymentEvent.class))
            {
                event.respondToCaller(false);
            }
            else{
                super.onEvent(event);
            }
        }
    }

    public void onEvent(PrintPaymentEvent event){

        // This branch runs when the event comes back after printPayment asked to turn Bluetooth on
        // and the user agreed; a null response is treated as not agreed.
        if(event.bluetoothOpenRequested
                && event.bluetoothOpenResponseReceived!=null
                && event.bluetoothOpenResponseReceived){

            printPayment(event);
        }
        else if(model.getDocument().isCashPayment() && FastParams.getASK_TO_PRINT_PAYMENT()){

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The amount is inserted with %s, so it shows as the raw double and not in the
            // two-decimal format.
            builder.setMessage(String.format("%s %s Ron?", context.getString(R.string.wishToPrint), model.getDocument().getAmount()));

            builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    printPayment(event);
                }
            });
            builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    event.respondToCaller(true);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else{
            event.respondToCaller(true);
        }

    }

    public void printPayment(final PrintPaymentEvent event){

        // With Bluetooth on, the receipt is printed once and the event is answered from the print
        // callback.
        if(PrinterFactory.isBTOn()){

            PrintEvents pevent = new PrintEvents(){

                @Override
                public void onPrintFinished(boolean success, String[] orderIds){
                    if(success){
                        event.respondToCaller(true);
                    }
                    else{
                        event.respondToCaller(true);
                    }

                }

            };
            PaymentPrintHelper.print((Activity)getContext(), model.getDocument().getObjectId(), pevent, 1);
        }
        else{
            // The first time Bluetooth is found off, the event is flagged, parked on the EventBus
            // and the system enable prompt is started with request code 99. If Bluetooth is still
            // off on a later pass, the event answers true so the screen can close without
            // printing.
            if (!event.bluetoothOpenRequested) {
                event.bluetoothOpenRequested = true;
                EventBus.setPausedEvent(event);
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(enableBtIntent, 99);
            }
            else{
                event.respondToCaller(true);
            }
        }

    }


    // Reloads the invoice list when the customer or location of a new payment changes
    Observer entityPaymentObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            _Entity.EntityArgs args = ((_Entity.EntityArgs)data);
            // Changes are ignored for documents that are not new, and also until both customer and
            // location are filled.
            if((args.getFieldId() == 3145728 || args.getFieldId() == 402653184) && model.getDocument().isNew()){

                if(!TextUtils.isEmpty(model.getDocument().getCustomerId())
                        && !TextUtils.isEmpty(model.getDocument().getLocationId()))
                    refreshList();

            }
        }
    };
    @Override
    protected void onDocumentUnloaded()
    {
        // The observer is added when a document loads and removed here, so a document that has
        // been unloaded no longer triggers refreshList on this presenter.
        model.getDocument().deleteObserver(entityPaymentObserver);
        super.onDocumentUnloaded();

    }
    @Override
    protected void onDocumentLoaded()
    {
        model.getDocument().addObserver(entityPaymentObserver);
        super.onDocumentLoaded();
    }

    @Override
    protected void onDocumentInitialized(){
        super.onDocumentInitialized();

        boolean showOnlyMine = false;

        // When invoices of all agents may be shown, bit 1 of the default filter forces own-only
        // and bit 2 defers to the user preference, with bit 1 checked first. Example: a value of 3
        // gives own-only; a value of 2 reads the preference; a value of 0 shows all. When invoices
        // of all agents may not be shown, the filter is always own-only.
        if (FastParams.getINVOICES_SHOW_FOR_ALL_AGENTS() ) {

            if((FastParams.getPAYMENT_FILTERS_DEFAULT() & 1) == 1)
                showOnlyMine = true;
            else if ((FastParams.getPAYMENT_FILTERS_DEFAULT() & 2) == 2)
                showOnlyMine = Utils.getBooleanPreference(context, "USETT_PAYMENT_INVOICE_SHOW_ONLY_MINE");

        } else {
            showOnlyMine = true;
        }

        model.getDocument().setAllocationFilterByOwn(showOnlyMine);

        refreshList();
    }

    /**
     * The total balance is the plain sum of the invoice balances, credits included. Example: 100
     * and -20 give 80.
     */
    public void setInvoices(ArrayList<PaymentAllocationDocumentInfo> invoices){
        model.setInvoices(invoices);
        double totalBallance = 0d;
        for(PaymentAllocationDocumentInfo doc : invoices){
            totalBallance += doc.getSold();
        }
        model.getDocument().setTotalBallance(totalBallance);
        notifyInvoicesListChanged();

    }
    public void clearInvoices(){
        model.setInvoices(new ArrayList<PaymentAllocationDocumentInfo>());
        model.getDocument().setTotalBallance(0d);
        model.getDocument().setAllocatedAmount(0d);
        notifyInvoicesListChanged();
    }


    /**
     * Every invoice is zeroed and unmarked and loses its allocation row, if it has one. The amount
     * is then set to collectedValue, and the list-changed event is posted twice, once directly and
     * once through onPaymentChanged.
     */
    public void resetAllocationValues(double collectedValue){
        model.getDocument().setAmount(collectedValue);
        model.getDocument().setAllocatedAmount(0d);
        for(PaymentAllocationDocumentInfo doc : model.getInvoices()){
            doc.setAllocatedValue(0d);
            doc.setChecked(false);
            doc.setManualChecked(false);


            PaymentAllocation pa = null;

           for(PaymentAllocation p : model.getDocument().getPaymentAllocation())
           {
               if(TextUtils.equals(p.getDocumentId(), doc.getObjectId()))
               {
                   pa = p;
                   break;
               }
           }

            if(pa!=null)
                model.getDocument().getPaymentAllocation().remove(pa);
        }
        notifyInvoicesListChanged();
        onPaymentChanged(model.getDocument().getAmount());
    }

    /**
     * Invoices are allocated in list order, each taking as much as is still unallocated, so
     * earlier invoices are filled first.
     */
    public void allocate(double collectedValue){

        resetAllocationValues(collectedValue);

        for(PaymentAllocationDocumentInfo doc : getModel().getInvoices()){

            manualAllocation(doc, true, false);

        }

        onPaymentChanged(collectedValue);


    }

    /**
     * Returns false only when a checked invoice with a positive balance finds nothing left to
     * allocate. Example for a checked invoice: unallocated 300 against a balance of 500 allocates
     * 300; unallocated 800 against 500 allocates 500; a cash payment against a balance of 7000,
     * with 8000 unallocated, is capped at 5000.
     */
    public boolean manualAllocation(PaymentAllocationDocumentInfo doc, boolean checked, boolean showWarnings) {

        PaymentAllocation pa = null;
        for(PaymentAllocation p : getModel().getDocument().getPaymentAllocation()){

            if(TextUtils.equals(p.getDocumentId(), doc.getObjectId())){
                pa = p;
                break;
            }
        }
        double allocate = 0;

        if (checked) {
            // initial subtract the amount that was allocated previously

            getModel().getDocument().setAllocatedAmount(getModel().getDocument().getAllocatedAmount() - doc.getAllocatedValue());
            doc.setAllocatedValue(0d);

            if (getModel().getDocument().getUnallocatedAmount() == 0d && doc.getSold() > 0) {
                if(showWarnings)
                    Toast.makeText(getContext(), "Suma ramasa de alocat e 0!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (getModel().getDocument().getUnallocatedAmount() < doc.getSold() && doc.getSold() > 0) {
                allocate = getModel().getDocument().getUnallocatedAmount();
            } else {
                allocate = doc.getSold();
            }

        } else {
            /*
            if doc has negative ballance and some invoices carry a positive allocation, drop every allocation
            * */

            if(doc.getSold() < 0){
                // Unchecking a credit invoice while positive allocations exist clears all of them,
                // together with their PaymentAllocation rows.
                boolean hasPositiveBallance = false;
                for(PaymentAllocationDocumentInfo d : getModel().getInvoices()){
                    if(d.getAllocatedValue() > 0){
                        hasPositiveBallance = true;
                        break;
                    }
                }
                if(hasPositiveBallance){
                    for(PaymentAllocationDocumentInfo d : getModel().getInvoices()){
                        d.setManualChecked(false);
                        d.setAllocatedValue(0d);
                        for(PaymentAllocation p : getModel().getDocument().getPaymentAllocation()){
                            if(TextUtils.equals(p.getDocumentId(), d.getObjectId())){
                                getModel().getDocument().getPaymentAllocation().remove(p);
                                break;
                            }
                        }

                    }

                    getModel().getDocument().setAllocatedAmount(0d);
                }

            }
            // Unchecking gives back whatever the invoice currently holds. If the credit case above
            // has just cleared everything, that value is already 0.
            allocate = -1 * doc.getAllocatedValue();
        }

        if(allocate> DAILY_LIMIT && getModel().getDocument().isCashPayment()){
            allocate = DAILY_LIMIT;
            if(showWarnings)
                Toast.makeText(getContext(), "S-a depasit limita de incasare cash pentru o factura!", Toast.LENGTH_LONG).show();
        }


        // The total is rounded to two decimals on every change, so repeated adds and subtracts of
        // doubles do not drift.
        getModel().getDocument().setAllocatedAmount(Utils.roundTwoDecimals(getModel().getDocument().getAllocatedAmount() + allocate));
        doc.setAllocatedValue(checked ? allocate : 0d);
        doc.setManualChecked(checked);

        if (!checked) {
            if (pa != null)
                getModel().getDocument().getPaymentAllocation().remove(pa);
        } else {
            if (pa == null) {
                pa = new PaymentAllocation();
                pa.setPaymentId(getModel().getDocument().getObjectId());
                pa.setDocumentId(doc.getObjectId());
                pa.setBODocumentId(doc.getBODocumentId());
                pa.setBODocumentSiteId(doc.getBODocumentSiteId());
                getModel().getDocument().getPaymentAllocation().add(pa);
            }

            // A new row takes the payment's object id, the invoice id and the back-office ids. A
            // new or existing row then gets the final (possibly capped) amount and is marked
            // manual.
            pa.setAmount(allocate);
            pa.setIsChecked(false);
            pa.setIsManualChecked(true);
            // A new pa is added to the list once when created, so each document keeps one entry.
        }
        return true;

    }

    private void notifyInvoicesListChanged() {
        EventBus.get().post(new OnInvoicesListChangedEvent());
    }

    public int getSalesmanId(){
        // Gives -1 when no salesman id has been stored.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("com.velritia.sfa.SALESMAN_ID", -1);
    }

    public void refreshList(){

        String locationId = null;
        // The location is passed to the query only when the "current location" option is selected;
        // for any other option it stays null.
        if(getModel().getAllocationType() == R.id.current_location){
            locationId = getModel().getDocument().getLocationId();
        }

        ArrayList<PaymentAllocationDocumentInfo> invoices = new ArrayList<PaymentAllocationDocumentInfo>();

        // With no customer the list stays empty. An existing payment passes its id and a new one
        // passes null. The salesman filter becomes -1 when the list is not limited to own
        // invoices.
        if(!TextUtils.isEmpty(getModel().getDocument().getCustomerId()))
            invoices = DatabaseManager.getInvoices(
                    getModel().getDocument().isNew() ? null : getModel().getDocument().getObjectId(),
                    getModel().getDocument().getCustomerId(),
                    locationId,
                    getModel().getDocument().getAllocationFilterByOwn() ? getSalesmanId() : -1,
                    getModel().getAllocationType() != R.id.all_locations,
                    !isReadOnly(),
                    getModel().getDocument().isCashPayment());

        // Allocations are cleared before the new list is installed, so no allocation row stays
        // tied to an invoice from the old list.
        resetAllocationValues(0d);

        setInvoices(invoices);
        onPaymentChanged(0d);

    }

    public void onPaymentChanged(double collectedValue){

        // Sets the document amount and posts the list-changed event, so the screen redraws the
        // amount and the allocations together.
        getModel().getDocument().setAmount(collectedValue);
        EventBus.get().post(new OnInvoicesListChangedEvent());

    }


}
