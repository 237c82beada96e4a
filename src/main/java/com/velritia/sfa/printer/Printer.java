/*
 * Prints payments over Bluetooth on a Zebra printer from an Activity. The constructor starts a
 * search task that either checks the saved printer address or lists bonded Zebra devices; a second
 * task then prints each payment id on the chosen device and reports the outcome to a PrintEvents
 * listener. Both inner tasks share the outer progress dialog: the search task opens it and a later
 * step closes it. performPrint does the blocking work: it picks a stamp bitmap by partner name,
 * opens the connection, sends one label per payment and overlays the stamp.
 */
package com.velritia.sfa.printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.tasks.PrintEvents;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.acra.ACRA;

public class Printer {
    /**
     * Passed to PrinterFactory.getConfigLabel for each payment; nothing in this class changes it
     * from 1.
     */
    int copies = 1;
    /**
     * Created in AsynchronousPrintingTask.onPreExecute. It is dismissed when printing ends, when
     * no printer is found or when the selection list is cancelled.
     */
    protected ProgressDialog progressDialog;
    Activity activity;
    boolean isBordereauSample = false;


    PrintEvents onTaskCompletedListener;


    /**
     * doPrintLogic runs before the listener and flag are stored. This works because execute is
     * called on the UI thread, so onPostExecute and the later background print can read these
     * fields only after the constructor has returned.
     */
    public Printer(Activity activity, String[] paymentObjectId, PrintEvents callback, boolean isBordereauSample) {
        this.activity = activity;
        doPrintLogic(paymentObjectId, callback);
        onTaskCompletedListener = callback;
        this.isBordereauSample = isBordereauSample;
    }


    public Printer(Activity activity, String[] paymentObjectId) {
        this(activity, paymentObjectId, null, false);
    }

    /**
     * The logic behind printer
     */
    public void doPrintLogic(String[] paymentObjectId, PrintEvents callback) {
        // With Bluetooth off nothing is started and only an alert is shown, so no listener is
        // called on that path.
        if (PrinterFactory.isBTOn()) {
            // An empty saved address makes the task search all bonded devices instead of checking
            // one.
            String printerAddress = PreferenceManager.getDefaultSharedPreferences(activity).getString("printMACAddress", "");
            if (!TextUtils.isEmpty(printerAddress)) {
                /**
                 * check if printer availble
                 */
                new AsynchronousPrintingTask(activity.getString(R.string.checkPrinter), printerAddress, activity, paymentObjectId).execute();
            } else {
                /**
                 * check if printer availble in list
                 */
                new AsynchronousPrintingTask(activity.getString(R.string.findPrintes), null, activity, paymentObjectId).execute();
            }
        } else {
            //Alert that BT is OFF
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.enableBlueTooth));
            builder.setPositiveButton(R.string.ok, null);
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /*
     * Metoda care realizeza printul efectiv
     * */
    public boolean performPrint(String MACAddress, String paymentObjectId[], Context context) {

        BluetoothConnectionInsecure thePrinterConn = null;

        int overlayWidth = 0;
        int overlayHeight = 0;
        Bitmap noImage = null;

        try {
            // The partner name is lower-cased so the matches ignore case. The longer name is
            // tested before the shorter name it contains; in the other order it would get the
            // shorter name's stamp. Any other name gets the default stamp.
            String salesParnerName = com.velritia.sfa.db.Params.getParam("SFA_SelfPartnerName", "").toLowerCase();
            if (salesParnerName.contains("nordis b&c")) {
                noImage = BitmapFactory.decodeStream(SFA.get().getAssets().open("stampila_sorlamd.bmp"));
            } else if (salesParnerName.contains("nordis")) {
                noImage = BitmapFactory.decodeStream(SFA.get().getAssets().open("stampila_sorla.bmp"));
            } else if (salesParnerName.contains("veltra")) {
                noImage = BitmapFactory.decodeStream(SFA.get().getAssets().open("stampila_caroli.bmp"));
            } else if (salesParnerName.contains("brevia")) {
                noImage = BitmapFactory.decodeStream(SFA.get().getAssets().open("stampila_sergiana.bmp"));
            } else if (salesParnerName.contains("dorvan trading")) {
                noImage = BitmapFactory.decodeStream(SFA.get().getAssets().open("stampila_slik_impex.bmp"));
            } else {
                noImage = BitmapFactory.decodeStream(SFA.get().getAssets().open("stampila.bmp"));
            }
            // The size is kept for placing the stamp later. The image is saved to storage because
            // printImage below prints from a file path, not from this bitmap.
            if (noImage != null) {

                overlayWidth = noImage.getWidth();
                overlayHeight = noImage.getHeight();
                PrinterFactory.saveToSdCard(noImage, "stampila.bmp");
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e1);
        }
        // Becomes false when the printer object cannot be created or a payment throws; the first
        // failure skips the remaining payments.
        boolean isReachable = true;
        try {

            thePrinterConn = new BluetoothConnectionInsecure(MACAddress);
            thePrinterConn.open();
            ZebraPrinter printer = null;
            if (thePrinterConn.isConnected()) {

                try {

                    printer = ZebraPrinterFactory.getInstance(thePrinterConn);


                } catch (Exception e) {
                    e.printStackTrace();
                    isReachable = false;
                    printer = null;
                    ACRA.getErrorReporter().handleSilentException(e);

                }
            }

            if (isReachable) {
                try {
                    for (String aPaymentObjectId : paymentObjectId) {
                        PrinterFactory printerFactory = new PrinterFactory();
                        String template = context.getString(R.string.paymentPrintTemplateText);
                        // The resource text's placeholders are filled from the
                        // SFA_PaymentPrintTemplate parameter, with {NEWLINE} becoming CR LF and
                        // {SPACE} a tab.
                        template = template.replace("{PAYMENT_TEXT}", com.velritia.sfa.db.Params.getParam("SFA_PaymentPrintTemplate", ""));
                        template = template.replace("{NEWLINE}", "\r\n");
                        template = template.replace("{SPACE}", "\t");

                        // The label bytes are written raw to the connection, one document per
                        // payment id.
                        byte[] configLabel = PrinterFactory.getConfigLabel(printer, aPaymentObjectId, template, copies, isBordereauSample);
                        thePrinterConn.write(configLabel);

                        if (noImage != null) {
                            // x is 572 minus the stamp width minus 50, so a 200-wide stamp starts
                            // at 322; y is the printed box height minus the stamp height minus 95.
                            printer.printImage(Environment.getExternalStorageDirectory() + "/SFA/" + "stampila.bmp", (572 - overlayWidth - 50), printerFactory.getPrintedBoxHeight() - overlayHeight - 95);
                        }
                        try {
                            // Waits 1.8 seconds after each payment before the next one is sent; an
                            // interrupt only cuts the wait short.
                            Thread.sleep(1800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ACRA.getErrorReporter().handleSilentException(e);
                    isReachable = false;
                }
            }

            if (thePrinterConn.isConnected()) {
                thePrinterConn.close();
            }
        } catch (Exception e) {
            // If the connection constructor itself failed, thePrinterConn is null and this close
            // throws, which the inner catch only logs.
            try {
                thePrinterConn.close();
            } catch (Exception e1) {
                e1.printStackTrace();
                ACRA.getErrorReporter().handleSilentException(e1);
            }
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
            return false;
        }
        return isReachable;
    }

    /**
     * Runs performPrint off the UI thread; items holds the MAC address of the chosen printer.
     */
    class printAsync extends AsyncTask<Void, Integer, Boolean> {
        String items;
        String[] paymentObjId;
        Activity activity;
        PrintEvents onTaskCompletedListener;

        public printAsync(String items, String[] paymentObjId, Activity activity, PrintEvents onTaskCompletedListener) {

            this.items = items;
            this.paymentObjId = paymentObjId;
            this.activity = activity;
            this.onTaskCompletedListener = onTaskCompletedListener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            return performPrint(items, paymentObjId, activity);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The listener gets the print result with the same payment ids; the spinner from the
            // search task is closed afterwards.
            if (onTaskCompletedListener != null) {
                //If null, we do not care about success/fail.
                onTaskCompletedListener.onPrintFinished(result, paymentObjId);
            }
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Finds the printer to use. onPreExecute shows a non-cancelable spinner and reads the
     * Bluetooth devices, doInBackground reduces them to a MAC list and a result code, and
     * onPostExecute prints directly, asks the user to choose or reports that none was found.
     */
    class AsynchronousPrintingTask extends AsyncTask<Void, Integer, String> {

        protected Set<BluetoothDevice> allBTDevices;
        protected boolean isZebra;
        CharSequence[] items;
        protected List<String> itemsMAC;
        protected List<BluetoothDevice> zebraDevices;
        protected String progressTitle;
        protected String oldMacAddress;
        protected Activity activity;
        protected String[] paymentObjId;

        public AsynchronousPrintingTask(String progressTitle, String oldMacAddress, Activity activity, String[] paymentObjId) {
            this.progressTitle = progressTitle;
            this.oldMacAddress = oldMacAddress;
            this.activity = activity;
            this.paymentObjId = paymentObjId;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(progressTitle);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Created before doInBackground runs so that a valid saved address can be added to it.
            itemsMAC = new ArrayList<String>();
            allBTDevices = PrinterFactory.getAllBTDevices();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            // isZebra stays false when no address was saved, so the check below treats a missing
            // address and a non-Zebra saved address alike, as a full scan.
            if (oldMacAddress == null) {
                zebraDevices = PrinterFactory.getAllZebraDevices(allBTDevices);
            } else {
                isZebra = PrinterFactory.isZebraPrinter(oldMacAddress);
                //if printer was found also then go on
                if (!isZebra) {
                    zebraDevices = PrinterFactory.getAllZebraDevices(allBTDevices);
                } else {
                    itemsMAC.add(oldMacAddress);
                }

            }
            if (oldMacAddress == null || !isZebra) {
                // Both lists come from zebraDevices, and the selection dialog maps a tapped
                // position in items to the same position in itemsMAC, so the two must keep the
                // same order.
                itemsMAC = PrinterFactory.getDeviceMACs(zebraDevices);
                // names for the selection dialog, built once the devices are known
                items = PrinterFactory.getDeviceNames(zebraDevices);
            }
            // For example, a saved address that is a Zebra printer gives one MAC and "onePrinter";
            // a scan that finds three Zebra devices gives "morePrinters".
            if (itemsMAC == null || itemsMAC.size() == 0) {
                return "noPrinter";
            } else if (itemsMAC.size() == 1) {

                return "onePrinter";
            } else {
                return "morePrinters";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("noPrinter")) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.pairAPrinter));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Reports failure with null payment ids to the outer Printer's listener.
                        if (onTaskCompletedListener != null) {
                            onTaskCompletedListener.onPrintFinished(false, null);
                        }
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();

            } else if (result.equals("onePrinter")) {

                // Prints on the only candidate without asking; the spinner stays up until
                // printAsync finishes.
                new printAsync(itemsMAC.get(0), paymentObjId, activity, onTaskCompletedListener).execute();
            } else if (result.equals("morePrinters")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.selectAPrinter));
                // Choosing an entry closes the list and prints on the MAC at that index, leaving
                // the spinner shown until printAsync ends.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        new printAsync(itemsMAC.get(item), paymentObjId, activity, onTaskCompletedListener).execute();

                    }
                });
                // Dismissing the list without a choice closes the spinner and tells the caller
                // that printing did not happen.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (onTaskCompletedListener != null) {
                            onTaskCompletedListener.onPrintFinished(false, null);
                        }
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();

            }
        }
    }

    /**
     * The listener is copied into printAsync when that task is created, so a change after that
     * point does not reach that print run.
     */
    public void setOnTaskCompleted(PrintEvents onTaskCompletedListener) {
        this.onTaskCompletedListener = onTaskCompletedListener;
    }


}
