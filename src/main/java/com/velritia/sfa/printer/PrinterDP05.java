/*
 * Prints a batch of stored fiscal notes as receipts on a Bluetooth fiscal printer through the
 * DP25ROU driver. Construction starts the work at once: doJob shows a blocking progress dialog and
 * runs establishBluetoothConnection on a background thread. That method opens an RFCOMM socket,
 * wraps its streams in the driver and reads the tax rates. It then opens, fills, totals and closes
 * one receipt per note. Each printer step goes through execPrinterFunction by name, sharing one
 * JSONArray whose slot 0 holds the current parameters and one JSONObject that gathers results and
 * the last "error". Failures show as toasts on the UI thread, and a failed note's receipt is
 * cancelled before the loop moves on.
 */
package com.velritia.sfa.printer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.Toast;

import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FiscalNote;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.Utils;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;
import com.mirivo.fiscalprinter.rou.DP25ROU;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Activity subclass whose constructor does all the work; the Activity base supplies
 * runOnUiThread for the dialog, the toasts and mAfterEvent.
 */
public class PrinterDP05 extends Activity {

    /**
     * Tag string to be used into logging service.
     */
    public static final String TAG = "MirivoDP05";

    /**
     * Request code for picking a device.
     */
    private static final int REQUEST_GET_DEVICE = 0;

    /**
     * Written by the worker thread while connecting and set to null by closeBluetoothConnection;
     * null means no open socket.
     */
    private BluetoothSocket mBluetoothSocket;
    /**
     * Stays null until initPrinter succeeds, and every command method below dereferences it, so
     * commands may run only after a connection.
     */
    private DP25ROU printer = null;
    /**
     * Set true only after the driver is built, and back to false only when a socket close
     * succeeds; the print phase runs only while it is true.
     */
    private boolean mIsConnected = false;
    private Context mContext;
    /**
     * Optional callback posted to the UI thread once for each note whose receipt closes
     * successfully; null disables it.
     */
    private Runnable mAfterEvent;
    /**
     * Ids of the notes to print, handled in array order; each id gets its own receipt and its own
     * failure toast.
     */
    private String[] mFiscalNoteIds;
    private String mOperatorCode, mOperatorPassword;

    /**
     * Stores the arguments and starts connecting and printing at once, so no setup can follow
     * construction; the caller learns the outcome only through toasts and mAfterEvent.
     */
    public PrinterDP05(Context context, String[] iFiscalNoteIds, String printerAddress,
                       String operatorCode, String password, Runnable afterEvent) {
        mContext = context;
        mFiscalNoteIds = iFiscalNoteIds;
        mOperatorCode = operatorCode;
        mOperatorPassword = password;
        mAfterEvent = afterEvent;
        establishBluetoothConnection(printerAddress);
    }

    /**
     * Takes the socket out of the field before closing it, so a second call, such as the finally
     * after a print run, finds null and does nothing. A failing close is only logged and leaves
     * mIsConnected unchanged.
     */
    private synchronized void closeBluetoothConnection() {
        BluetoothSocket bluetoothSocket = mBluetoothSocket;
        mBluetoothSocket = null;
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
                mIsConnected = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is set after the driver constructor returns, so if that constructor throws the flag
     * stays false and the caller closes the socket.
     */
    private void initPrinter(InputStream inputStream, OutputStream outputStream)
            throws FiscalPrinterException, IllegalArgumentException, IOException {
        printer = new DP25ROU(inputStream, outputStream);
        mIsConnected = true;
    }

    /**
     * Builds and shows the dialog on the UI thread, then runs the job on a new thread so Bluetooth
     * I/O stays off the UI thread. The finally dismisses the dialog even when the job throws, and
     * because the dialog cannot be cancelled it stays up until the job ends.
     */
    private void doJob(final Runnable job, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog dialog = new ProgressDialog(mContext);
                dialog.setTitle("Please wait");
                dialog.setMessage(message);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            job.run();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Runs entirely on the worker thread started by doJob. Each of the three phases (connect,
     * init, print) returns early with a toast on failure, and only the print phase sits in a try
     * whose finally closes the socket.
     */
    private void establishBluetoothConnection(final String address) {
        doJob(new Runnable() {
            public void run() {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);

                // Universally Unique Identifier for Serial Port Profile
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                InputStream inputStream;
                OutputStream outputStream;
                try {
                    // The socket is stored in the field before connect so that
                    // closeBluetoothConnection can release it if connect or a stream lookup
                    // throws.
                    mBluetoothSocket = btDevice.createRfcommSocketToServiceRecord(uuid);
                    mBluetoothSocket.connect();
                    inputStream = mBluetoothSocket.getInputStream();
                    outputStream = mBluetoothSocket.getOutputStream();
                } catch (final IOException e) {
                    e.printStackTrace();
                    closeBluetoothConnection();
                    runOnUiThread(new Runnable(){
                        public void run() {
                            Toast.makeText(mContext,
                                    "Print failed (cash register not found).\n" + e.getLocalizedMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                try {
                    initPrinter(inputStream, outputStream);
                } catch (final Exception e) {
                    e.printStackTrace();
                    closeBluetoothConnection();
                    runOnUiThread(new Runnable(){
                        public void run() {
                            Toast.makeText(mContext,
                                    "Print failed (initPrinter).\n" + e.getLocalizedMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                if (mIsConnected) {
                    try {
                        JSONObject serverResponse = new JSONObject();
                        JSONArray jsonArrParams = new JSONArray();
                        /*-
                         * get Tax groups and IDs
                         */
                        boolean success;
                        // The parameter array is still empty here; getTaxRates ignores it and
                        // copies every value the printer reports into serverResponse.
                        success = execPrinterFunction("getTaxRates", jsonArrParams, serverResponse);
                        if (!success) {
                            final String err = (String) serverResponse.get("error");
                            runOnUiThread(new Runnable(){
                                public void run() {
                                    Toast.makeText(mContext,
                                            "Print failed (getTaxRates).\n" + err, Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        // Maps each numeric rate to the last character of its key, which is later
                        // sent as taxGroup; for example, a key ending in "B" with value 9.0 maps
                        // 9.0 to "B". Values that getDouble cannot read are logged and skipped,
                        // and if two keys share a rate, the one read last wins.
                        final HashMap<Double, String> taxRates = new HashMap();
                        Iterator EntriesIt = serverResponse.keys();
                        while (EntriesIt.hasNext()) {
                            String keyValue = (String) EntriesIt.next();
                            try {
                                taxRates.put(serverResponse.getDouble(keyValue), keyValue.substring(keyValue.length()-1));
                            } catch (org.json.JSONException jsonEx) {
                                jsonEx.printStackTrace();
                            }
                        }
                        // Cancels any receipt left open on the device before the first note; the
                        // result is ignored because there may be nothing to cancel.
                        execPrinterFunction("cancelFiscalReceipt", jsonArrParams, serverResponse);
                        for (int i = 0; i < mFiscalNoteIds.length; i++) {
                            // Every step below overwrites slot 0 of the shared jsonArrParams, so
                            // each command reads only the parameters built just before it.
                            final FiscalNote fiscalNote = DatabaseManager.getFiscalNoteById(mFiscalNoteIds[i]);
                            DatabaseManager.fillFiscalNoteDetails(fiscalNote, null);
                            // The operator code is inserted unquoted, so it must already be valid
                            // JSON text, while the password goes through JSONObject.quote. A build
                            // error is only logged, leaving whatever slot 0 held before.
                            try {
                                /*-
                                * Open fiscal receipt
                                */
                                jsonArrParams.put(0, new JSONObject(String.format(
                                    "{ operatorCode: %s, operatorPassword: %s, tillNumber: 1 }",
                                    mOperatorCode, JSONObject.quote(mOperatorPassword))));
                            } catch (org.json.JSONException jsonEx) {
                                jsonEx.printStackTrace();
                            }
                            success = execPrinterFunction("openFiscalReceipt", jsonArrParams, serverResponse);
                            if (!success) {
                                // The error text is read before cancelling because a failing
                                // cancel would overwrite "error" in the shared response.
                                final String err = (String) serverResponse.get("error");
                                execPrinterFunction("cancelFiscalReceipt", jsonArrParams, serverResponse);
                                runOnUiThread(new Runnable(){
                                    public void run() {
                                        Toast.makeText(mContext,
                                                "Print failed (openFiscalReceipt).\n" + err, Toast.LENGTH_LONG).show();
                                    }
                                });
                                // Skips only this note; later notes are still printed.
                                continue;
                            }
                            // - Add receipt items
                            String productName = "";
                            // Names longer than 22 characters continue on the second text row; for
                            // example, a 30-character name sends characters 0 to 21 as textRow1
                            // and the last 8 as textRow2. The tax group is found by exact Double
                            // equality with the VAT percent. Price uses TWODDISPLAYFORMAT,
                            // quantity uses %f, and the discount is the negated total discount.
                            for (int j = 0; j < fiscalNote.getInvoiceItems().size(); j++) {
                                try {
                                    productName = fiscalNote.getInvoiceItems().get(j).getName();
                                    // Product text is quoted so that apostrophes in names keep the JSON valid
                                    jsonArrParams.put(0, new JSONObject(String.format(
                                        "{ textRow1:%s, textRow2: %s, taxGroup: '%s', price: %s, quantity: %f, discount: %s }",
                                        JSONObject.quote((productName.length() > 22) ? productName.substring(0, 22) : productName),
                                        JSONObject.quote((productName.length() > 22) ? productName.substring(22) : ""),
                                        taxRates.get(fiscalNote.getInvoiceItems().get(j).getVATPercent()),
                                        Utils.TWODDISPLAYFORMAT.format(fiscalNote.getInvoiceItems().get(j).getPriceWithVAT()),
                                        fiscalNote.getInvoiceItems().get(j).getQuantity(),
                                        Utils.TWODDISPLAYFORMAT.format(0 - fiscalNote.getInvoiceItems().get(j).getTotalDiscount()))));
                                } catch (org.json.JSONException jsonEx) {
                                    // Any failure while building an item's parameters marks the
                                    // note as failed, so nothing more is sold on this receipt.
                                    addError(serverResponse, jsonEx);
                                    success = false;
                                } catch (Exception ex) {
                                    addError(serverResponse, ex);
                                    success = false;
                                }
                                // Once success is false, the remaining items are skipped without
                                // being sent, and the else branch below cancels the receipt. A
                                // note with no items keeps the true from openFiscalReceipt and
                                // goes straight to total.
                                success = success ? execPrinterFunction("sellItem", jsonArrParams, serverResponse) : false;
                            }
                            if (success) {
                                try {
                                    // Payment type id 32 sends paidMode "P" and any other id sends
                                    // "N"; the note number goes on the second text row, and amount
                                    // is passed as 0.
                                    jsonArrParams.put(0, new JSONObject(String.format(
                                        "{ textRow1: 'Multumim pentru cumparaturi!', textRow2: 'Nr bon: %s', paidMode: '%s', amount: 0 }",
                                        fiscalNote.getFiscalNoteNumber(),
                                        (fiscalNote.getPaymentTypeId() == 32) ? "P" : "N")));
                                } catch (org.json.JSONException jsonEx) {
                                    jsonEx.printStackTrace();
                                }
                                // The result of total decides whether the receipt is closed or
                                // cancelled.
                                success = execPrinterFunction("total", jsonArrParams, serverResponse);
                            } else {
                                final String err = (String) serverResponse.get("error");
                                execPrinterFunction("cancelFiscalReceipt", jsonArrParams, serverResponse);
                                runOnUiThread(new Runnable(){
                                    public void run() {
                                        Toast.makeText(mContext,
                                                "Print failed (sellItem).\n" + err, Toast.LENGTH_LONG).show();
                                    }
                                });
                                continue;
                            }
                            if (success) {
                                // Only a successful close counts the note as printed: its print
                                // number rises by one and mAfterEvent is posted, once per note.
                                if (execPrinterFunction("closeFiscalReceipt", jsonArrParams, serverResponse)) {
                                    DatabaseManager.incrementDocumentPrintNumber(mFiscalNoteIds[i], 1);
                                    if (mAfterEvent != null) {
                                        runOnUiThread(mAfterEvent);
                                    }
                                } else {
                                    final String err = (String) serverResponse.get("error");
                                    execPrinterFunction("cancelFiscalReceipt", jsonArrParams, serverResponse);
                                    runOnUiThread(new Runnable(){
                                        public void run() {
                                            Toast.makeText(mContext,
                                                    "Print failed (closeFiscalReceipt).\n" + err, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else {
                                final String err = (String) serverResponse.get("error");
                                execPrinterFunction("cancelFiscalReceipt", jsonArrParams, serverResponse);
                                runOnUiThread(new Runnable(){
                                    public void run() {
                                        Toast.makeText(mContext,
                                                "Print failed (total).\n" + err, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } catch (final Exception ex) {
                        // Catches anything the per-step checks do not handle, such as runtime
                        // exceptions from the database calls, and stops the remaining notes; the
                        // finally then closes the socket.
                        ex.printStackTrace();
                        runOnUiThread(new Runnable(){
                            public void run() {
                                Toast.makeText(mContext,
                                        "Print failed.\n" + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    } finally {
                        closeBluetoothConnection();
                    }
                }
            }
        }, "Printing...");
    }

    /**
     * Dispatches a step by name, and an unknown name does nothing and returns true. A
     * FiscalPrinterException, JSONException, IllegalArgumentException or IOException stores its
     * message as "error" and returns false. Any other exception propagates to the caller.
     */
    private boolean execPrinterFunction(String functionName, JSONArray data, JSONObject response)
    {
        boolean result = true;
        try {
            if (functionName.equals("getPrinterInfo")) {
                getPrinterInfo(response);
            } else if (functionName.equals("printNonFiscal")) {
                printNonFiscal(data, response);
            } else if (functionName.equals("openFiscalReceipt")) {
                openFiscalReceipt(data, response);
            } else if (functionName.equals("closeFiscalReceipt")) {
                closeFiscalReceipt(data, response);
            } else if (functionName.equals("sellItem")) {
                sellItem(data, response);
            } else if (functionName.equals("subTotal")) {
                subTotal(data, response);
            } else if (functionName.equals("total")) {
                total(data, response);
            } else if (functionName.equals("cancelFiscalReceipt")) {
                cancelFiscalReceipt(data, response);
            } else if (functionName.equals("getTaxRates")) {
                getTaxRates(data, response);
            }
        } catch (FiscalPrinterException e) {
            addError(response, e);
            result = false;
        } catch (JSONException e) {
            addError(response, e);
            result = false;
        } catch (IllegalArgumentException e) {
            addError(response, e);
            result = false;
        } catch (IOException e) {
            addError(response, e);
            result = false;
        }
        return result;
    }

    /**
     * Copies every key of the driver's response into serverResponse unchanged; a value that put
     * rejects is logged and skipped rather than failing the call. The parameter array is unused.
     */
    private void getTaxRates(JSONArray jsonArrParams, JSONObject serverResponse)
            throws FiscalPrinterException, IllegalArgumentException, IOException {
        FiscalResponse resp = printer.command97Variant0Version0();
        for (String key : resp.getKeys()) {
            try {
                serverResponse.put(key, resp.get(key));
            } catch (org.json.JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        }
    }

    /**
     * Overwrites any earlier "error" value, so after several failures the shared response holds
     * only the last message.
     */
    private void addError(JSONObject serverResponse, Exception e) {
        try {
            serverResponse.put("error", e.getLocalizedMessage());
        } catch (org.json.JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
        e.printStackTrace();
    }

    /**
     * Always returns true; the dispatcher ignores the value and treats only a thrown exception as
     * failure.
     */
    private boolean getPrinterInfo(JSONObject serverResponse) throws JSONException {
        serverResponse.put("serialNo", printer.getSerialNumber());
        serverResponse.put("modelType", printer.getModelType());
        serverResponse.put("deviceName", printer.getDeviceName());
        return true;
    }

    /**
     * Sends command38, then command42 once per array entry in order with that entry as a string,
     * then command39. An exception partway through skips the rest, including command39.
     */
    private void printNonFiscal(JSONArray jsonArrParams, JSONObject serverResponse)
            throws FiscalPrinterException, JSONException, IllegalArgumentException, IOException {
        printer.command38Variant0Version0();
        for (int i = 0; i < jsonArrParams.length(); i++) {
            String textRow = jsonArrParams.getString(i);
            printer.command42Variant0Version0(textRow);
        }
        printer.command39Variant0Version0();
    }

    /**
     * Slot 0 must hold an object or getJSONObject throws; missing fields reach the driver as empty
     * strings through tryGet.
     */
    private void openFiscalReceipt(JSONArray jsonArrParams, JSONObject serverResponse)
            throws FiscalPrinterException, JSONException, IllegalArgumentException, IOException {
        JSONObject jsonObj = jsonArrParams.getJSONObject(0);
        String operatorCode = tryGet(jsonObj, "operatorCode");
        String operatorPassword = tryGet(jsonObj, "operatorPassword");
        String tillNumber = tryGet(jsonObj, "tillNumber");
        printer.command48Variant0Version0(operatorCode, operatorPassword, tillNumber);
    }

    /**
     * The parameters and response are unused; only the driver call matters, and its exceptions
     * reach the dispatcher.
     */
    private void closeFiscalReceipt(JSONArray jsonArrParams, JSONObject serverResponse)
            throws FiscalPrinterException, JSONException, IllegalArgumentException, IOException {
        printer.command56Variant0Version0();
    }

    /**
     * Also used after a failed step, where its own failure only overwrites "error" after the
     * caller has already read it.
     */
    private void cancelFiscalReceipt(JSONArray jsonArrParams, JSONObject serverResponse)
            throws FiscalPrinterException, JSONException, IllegalArgumentException, IOException {
        printer.command60Variant0Version0();
    }

    /**
     * Reads four fields from slot 0, with missing ones as empty strings, and passes them as text
     * to command53Variant0Version4.
     */
    private void total(JSONArray jsonArrParams, JSONObject serverResponse)
            throws FiscalPrinterException, JSONException, IllegalArgumentException, IOException {
        JSONObject jsonObj = jsonArrParams.getJSONObject(0);
        String textRow1 = tryGet(jsonObj, "textRow1");
        String textRow2 = tryGet(jsonObj, "textRow2");
        String paidMode = tryGet(jsonObj, "paidMode");
        String amount = tryGet(jsonObj, "amount");
        printer.command53Variant0Version4(textRow1, textRow2, paidMode, amount);
    }

    /**
     * A non-empty percent wins over absoluteSum, and with both empty the plain variant is sent;
     * for example, {percent: "5", absoluteSum: "2"} calls Version1.
     */
    private void subTotal(JSONArray jsonArrParams, JSONObject serverResponse)
            throws FiscalPrinterException, JSONException, IllegalArgumentException, IOException {
        JSONObject jsonObj = jsonArrParams.getJSONObject(0);
        String percent = tryGet(jsonObj, "percent");
        String absoluteSum = tryGet(jsonObj, "absoluteSum");
        if (!percent.isEmpty()) {
            printer.command51Variant0Version1(percent);
        } else if (!absoluteSum.isEmpty()) {
            printer.command51Variant0Version2(absoluteSum);
        } else {
            printer.command51Variant0Version0();
        }
    }

    /**
     * Returns an empty string for an absent key or when getString throws, so callers never see
     * null or need to handle JSONException per field.
     */
    private String tryGet(JSONObject json, String attr) {
        String result = "";
        if (json.has(attr)) {
            try {
                result = json.getString(attr);
            } catch (org.json.JSONException jsonEx) {
            }
        }
        return result;
    }

    /**
     * Only the exact text "0.0" as discount selects the variant without a discount argument; any
     * other text, such as "-5.00", goes to the discount variant. Price, quantity and discount stay
     * strings as the caller formatted them.
     */
    private void sellItem(JSONArray jsonArrParams, JSONObject serverResponse)
            throws FiscalPrinterException, IllegalArgumentException, IOException, org.json.JSONException
    {
        JSONObject jsonObj = jsonArrParams.getJSONObject(0);
        String textRow1 = tryGet(jsonObj, "textRow1");
        String textRow2 = tryGet(jsonObj, "textRow2");
        String taxGroup = tryGet(jsonObj, "taxGroup");
        String price = tryGet(jsonObj, "price");
        String quantity = tryGet(jsonObj, "quantity");
        String discount = tryGet(jsonObj, "discount");
        if (discount.equals("0.0")) {
            printer.command49Variant0Version14(textRow1, textRow2, taxGroup, price, quantity);
        } else {
            printer.command49Variant1Version14(textRow1, textRow2, taxGroup, price, quantity, discount);
        }
    }
}
