/*
 * Prints invoices or payment receipts on a Bluetooth printer in the background. It reads document
 * data from the local SQLite database and app parameters, then sends text, escape sequences,
 * brace-delimited commands and bitmap images over an RFCOMM socket. onPreExecute shows a progress
 * dialog and resets the byte counter. doInBackground connects, writes each requested document and
 * closes the socket. onPostExecute shows an error toast or calls back with the printed ids. Every
 * printed byte goes through the output stream field, which is assigned after the socket connects.
 */
package com.velritia.sfa.tasks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.FormatNoToTxt;
import com.velritia.sfa.controls.CustomProgressDialog;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.SalesmanInfo;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.printer.PrinterPaymentModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.acra.ACRA;

/**
 * The type picks the layout: RECEIPT prints one payment receipt per id, and any other value prints
 * invoices. params[0] holds one id or comma-separated ids, params[1] the copy count, and params[3]
 * the copies already printed, which only receipts use.
 */
public class IntermecPrint extends AsyncTask<String, Void, String> {
    private static final char ESC = 0x1B;

    public static final int RECEIPT = 1;
    public static final int INVOICE = 2;
    /**
     * Dot width of a printed line. Images are padded to this width, which gives 72 bytes per image
     * row (576 / 8), and the HLINE commands use the same length.
     */
    private static final int PRINT_WIDTH = 576;

    /**
     * Service UUID passed to both the insecure and the secure socket factory in
     * createBluetoothSocket.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final String TAG = "IntermecPrint";
    /**
     * Sent once after connecting, before the first document of the list.
     */
    private static final byte[] RESET = new byte[] { ESC, '@' };
    /**
     * Prefix written before each brace-delimited command string, such as the HLINE, AHEAD and BACK
     * commands below.
     */
    private static final byte[] EZ = new byte[] {ESC, 'E', 'Z'};

    /**
     * Font selectors written as plain text: MONO16 for the 57-column lines, MONO24 for the item
     * header and the receipt body, MONO26BOLD for titles and totals.
     */
    private final String MONO16 = String.valueOf(ESC) + "w\"";
    private final String MONO24 = String.valueOf(ESC) + "wm";
    private final String MONO26BOLD = String.valueOf(ESC) + "w+";

    /**
     * Socket output stream, assigned in doInBackground after connect and set to null after a
     * normal close. All write overloads, flush and printImage use it, so none of them may run
     * before the connection exists.
     */
    private OutputStream out;

    /**
     * Counts what the write overloads send and is logged in onPostExecute; the four-byte image
     * header that printImage writes straight to the stream is not counted.
     */
    private long mByteCount;
    private BluetoothSocket mSocket;
    private BluetoothDevice mDevice;
    private CustomProgressDialog mDialog;

    private Context mContext;
    private PrintEvents mPrintCallback;
    private int mType;
    private BluetoothAdapter mAdapter;
    private String mAddress;
    /**
     * Ids parsed from params[0] and handed to the print callback; stays null if doInBackground
     * fails before parsing them.
     */
    String[] paymentIds;

    /**
     * Only stores the arguments; the Bluetooth adapter is fetched later, in onPreExecute.
     */
    public IntermecPrint(Context context, int type, String address, PrintEvents callback) {
        mContext = context;
        mPrintCallback = callback;
        mType = type;
        mAddress = address;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread; the dialog stays up until onPostExecute dismisses it.
        mDialog = CustomProgressDialog.show(mContext);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // The enable request only starts an activity; nothing here waits for the user's answer
        // before doInBackground tries to connect.
        if(!mAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mContext.startActivity(enableBtIntent);
        }

        mByteCount = 0;
    }

    @Override
    protected String doInBackground(String... params) {
        String error = "";
        try {
            mDevice = mAdapter.getRemoteDevice(mAddress);
            // Discovery is cancelled before connect, because a running discovery slows Bluetooth
            // connections down.
            mAdapter.cancelDiscovery();
            mSocket = createBluetoothSocket(mDevice);
            Thread.sleep(100);
            mSocket.connect();
            Thread.sleep(200);

            out = mSocket.getOutputStream();

            // The copy count defaults to 1. A non-numeric params[1] throws NumberFormatException,
            // which the generic catch turns into the returned error text.
            int copies = 1;
            if (params.length >= 2)
                copies = Integer.parseInt(params[1]);
            if (params.length >= 3) {
            }

            int printedCopies = 0;
            if (params.length >= 4) {
                printedCopies = Integer.parseInt(params[3]);
            }

            synchronized (this) {
                write(RESET);
            }

            // Example: "12,15" gives the ids "12" and "15", printed in that order over one
            // connection; a value without commas gives a single id.
            List<String> ids = new ArrayList<>();
            if (params[0].contains(",")) {
                for (String s : params[0].split(","))
                    ids.add(s);
            } else
                ids.add(params[0]);
            paymentIds = ids.toArray(new String[ids.size()]);

            for (String invoiceId: paymentIds) {
                if (mType != RECEIPT) {
                    int noOfCopies = copies;
                    Invoice invoice = loadInvoiceData(invoiceId);
                    // A failed load stops the run at this id. Documents already sent stay printed,
                    // and finally still closes the socket.
                    if (invoice == null)
                        return "Nu s-a putut incarca factura!";

                    SharedPreferences sharedPref = PreferenceManager
                            .getDefaultSharedPreferences(mContext);

                    ArrayList<String> vanzInfo = new ArrayList<>();
                    ArrayList<String> cumpInfo = new ArrayList<>();

                    // Seller and buyer blocks are wrapped to 27 characters so they fit side by
                    // side in a 57-column line (27 + 3 spaces + 27).
                    vanzInfo.addAll(clampString(Params.getParam("SFA_SelfPartnerName", ""), 27));
                    vanzInfo.add("CIF " + Params.getParam("SFA_SelfFiscalCode", ""));
                    vanzInfo.add("RegCom " + Params.getParam("SFA_SelfTradeRegComm", ""));
                    vanzInfo.addAll(clampString(String.format("Adresa:%s %s %s", Params.getParam("SFA_SelfAddress_Line1", ""), Params.getParam("SFA_SelfAddress_Line2", ""), Params.getParam("SFA_SelfAddress_Line3", "")), 27));
                    vanzInfo.addAll(clampString("Cont: " + Params.getParam("SFA_SelfBankAccount", ""), 27));
                    vanzInfo.addAll(clampString("Banca: " + Params.getParam("SFA_SelfBankName", ""), 27));

                    cumpInfo.addAll(clampString(invoice.Client, 27));
                    cumpInfo.add("CIF " + invoice.CIFClient);
                    cumpInfo.add("RegCom " + invoice.ROClient);
                    cumpInfo.addAll(clampString("Adresa " + invoice.AdresaClient, 27));
                    cumpInfo.addAll(clampString("Cont: " + invoice.ContClient, 27));
                    cumpInfo.addAll(clampString("Banca: " + invoice.BancaClient, 27));

                    // The post-decrement runs the body exactly `copies` times. With copies 2, the
                    // first pass leaves noOfCopies at 1 and waits 5 s afterwards; the second
                    // leaves 0 and does not wait. A count of 0 or less prints no invoice.
                    while (noOfCopies-- > 0) {
                        synchronized (IntermecPrint.this) {
                            printImage(out, "dinamica_titlu.bmp", 192);
                            Thread.sleep(50);


                            write(MONO16);
                            write("Vanzator:                                     Cumparator:\n");

                            // Rows run to the length of the longer block, and the shorter side is
                            // filled with blanks. Seller lines are left-aligned and buyer lines
                            // right-aligned within their 27 columns.
                            int itemsCount = vanzInfo.size() > cumpInfo.size() ? vanzInfo.size() : cumpInfo.size();
                            for (int idx = 0; idx < itemsCount; idx++)
                                write(String.format("%s   %s\n", padRight(idx < vanzInfo.size() ? vanzInfo.get(idx) : "", ' ', 27), padLeft(idx < cumpInfo.size() ? cumpInfo.get(idx) : "", ' ', 27)));

                            write(MONO26BOLD);
                            write("           FACTURA\n");

                            write(MONO16);

                            String seria = "Seria si nr:" + invoice.Seria + "\n";
                            // Centres within 57 columns: padding to (57 - len) / 2 + len adds (57
                            // - len) / 2 leading spaces, and the trailing newline counts in len. A
                            // 21-character string gets 18 spaces.
                            write(padLeft(seria, ' ', (57 - seria.length()) / 2 + seria.length()));

                            String dataFacturii = "Data facturii:" + invoice.Data + "\n";
                            int offsetDataFact = 0;
                            // offsetDataFact is 0, so this line is centred exactly like the series
                            // line.
                            write(padLeft(dataFacturii, ' ', offsetDataFact + (57 - dataFacturii.length()) / 2 + dataFacturii.length()));

                            // VATInfo is the distinct VAT rates joined by "/" plus "%"; rates 19
                            // and 9 give "19/9%", right-padded to 9 columns.
                            String cotaTVA = padRight(invoice.VATInfo, ' ', 9);
                            String dataScadenta = invoice.DataScadenta;
                            String tipPlata = "Plata:" + invoice.TipPlata;
                            write(String.format("Cota TVA:%s Scadenta:%s %s\n", cotaTVA, dataScadenta, padLeft(tipPlata, ' ', 18)));

                            write(IntermecPrint.EZ);
                            // Full-width rule: Length576 equals PRINT_WIDTH.
                            write("{PRINT:@0,0:HLINE,Length576,Thick2|}{LP}");
                            write(MONO24);

                            write("\n\nDenumire Cant. UM  Pret net Total    TVA\n");
                            write(IntermecPrint.EZ);
                            write("{PRINT:@0,0:HLINE,Length576,Thick1|}{AHEAD:5}{LP}");
                            // write(int) sends one byte; 10 is a line feed and 13, used further
                            // down, a carriage return.
                            write(10);
                            Thread.sleep(50);

                            write(MONO16);
                            for (InvoiceItem item : invoice.Items) {
                                write(String.format("%s\n", item.Name));
                                // The figures go on a second line under the item name, indented by
                                // 10 spaces and right-aligned in their columns.
                                write(String.format("          %s  %s  %s  %s  %s\n",
                                        padLeft(item.Qtty, ' ', 8),
                                        padLeft(item.UMCode, ' ', 3),
                                        padLeft(item.Price, ' ', 9),
                                        padLeft(item.Amount, ' ', 10),
                                        padLeft(item.VAT, ' ', 9)));
                                Thread.sleep(5);
                            }
                            // keep room for at least 5 item rows
                            for (int i = invoice.Items.size(); i < 5; i++) {
                                // Two line feeds per missing row, because each item above takes
                                // two lines: its name and its figures.
                                write(10);
                                write(10);
                            }
                            // Pushes the item rows out, along with the 512 zero bytes flush()
                            // adds, before the closing rule.
                            flush();
                            write(IntermecPrint.EZ);
                            write("{PRINT:@0,0:HLINE,Length576,Thick2|}{LP}");

                            write(MONO16);

                            write(String.format("            Intocmit:%s\n", sharedPref.getString("com.velritia.sfa.SALESMAN_NAME", "")));
                            write(String.format("            CNP:%s             Total       TVA\n", padLeft(SalesmanInfo.load().CNP, ' ', 13)));
                            // Amount ends at column 47 and VAT fills the next 10 columns, under
                            // the "Total" and "TVA" headings of the line above.
                            write(String.format("%s%s\n", padLeft(invoice.Amount, ' ', 47), padLeft(invoice.VAT, ' ', 10)));
                            write("            Semnatura de primire          Total de plata \n");
                            write(MONO26BOLD);
                            write(padLeft(invoice.TotalAmount, ' ', 29));

                            write(MONO16);
                            // Numbering starts at the stored print count plus one and grows per
                            // copy, since PrintCount is incremented at the end of each copy. A
                            // stored 0 with 2 copies prints "Exemplar 1", then "Exemplar 2".
                            String exemplar = String.format(Locale.getDefault(),"Exemplar %d\n", invoice.PrintCount + 1);
                            write(padLeft(exemplar, ' ', 57));

                            write(IntermecPrint.EZ);
                            write("{BACK:50}{BACK:50}{BACK:20}{LP}");

                            Thread.sleep(50);
                            // The stamp image is placed 5 dots from the left edge, right after the
                            // BACK commands.
                            printImage(out, "stampila_dinamica.bmp", 5);
                            write(10);
                            write(13);

                            Thread.sleep(50);

                            // Only the loaded object changes here; this counter drives the
                            // Exemplar number of the next copy.
                            invoice.PrintCount++;

                            if (noOfCopies > 0)
                                Thread.sleep(5000);
                        }
                    }
                }
                else{
                    // Receipt path: all printed values come from the PrinterPaymentModel and the
                    // seller parameters, not from loadInvoiceData.
                    PrinterPaymentModel ppm = DatabaseManager.getPrinterData(invoiceId);

                    // A plain stream flush, without the 512 zero bytes that flush() would add.
                    out.flush();

                    synchronized (this) {
                        write(IntermecPrint.EZ);
                        write("{PRINT:@10,30:HLINE,Length516,Thick2|}{AHEAD:30}{LP}");
                        write(String.format("%sUnitatea: %s\n", MONO24, Params.getParam("SFA_SelfPartnerName", "")));
                        write(String.format("Reg.Com.: %s CIF: %s\n", Params.getParam("SFA_SelfTradeRegComm", ""), Params.getParam("SFA_SelfFiscalCode", "")));
                        write(String.format("Adresa: %s %s\n", Params.getParam("SFA_SelfAddress_Line2", ""), Params.getParam("SFA_SelfAddress_Line3", "")));
                        write(String.format("Telefon: %s\n\n", Params.getParam("SFA_SelfPhoneNo", "")));
                        write(String.format("%s           CHITANTA\n\n", MONO26BOLD));
                        // The date goes from the stored long through Utils.convertLongToDate and
                        // then Utils.DATEFORMAT.
                        write(String.format("%sSeria: %s Nr: %s Data: %s\n",MONO24, DatabaseManager.getPaymentPrefix(), ppm.getPaymentNo(), Utils.DATEFORMAT.format(Utils.convertLongToDate(ppm.getPaymentDate()))));
                        write(String.format("Am primit de la: %s\n", ppm.getCustomerName()));
                        write(String.format("Locatia: %s\n", ppm.getClientLocation()));
                        write(String.format("Reg.Com.: %s CIF: %s\n", ppm.getNrOrdRegCom(), ppm.getCif()));
                        write(String.format("Adresa: %s\n", ppm.getAddress()));
                        // A print count above 1 marks the receipt as a duplicate, both in this
                        // amount line and in the DUPLICAT EXEMPLAR line below.
                        write(String.format("%sSuma de: %s RON%s\n", MONO26BOLD, ppm.getPaymentAmount(), (ppm.getPrintCount() > 1 ? "(DUPLICAT)" : "")));
                        write(String.format("%s%s\n", MONO24, FormatNoToTxt.formatValues(ppm.getPaymentAmount(), true)));

                        // The paid-invoice line is printed only when that text is non-empty.
                        if (ppm.getPayedPaymentsNo().length() > 0)
                            write(String.format("%sreprez. c/v fact.: %s\n\n", MONO24, ppm.getPayedPaymentsNo()));

                        write(String.format("Nume agent: %s\n", ppm.getSalesManName()));
                        Thread.sleep(50);
                        // The stamp image is chosen by PaymentPrintHelper and placed 310 dots from
                        // the left edge.
                        printImage(out, PaymentPrintHelper.getStampFileName(), 310);
                        write(10);
                        write(IntermecPrint.EZ);
                        write("{BACK:100}{BACK:50}{LP}");
                        write(String.format("%sSemnatura agent....................\n", MONO24));
                        if (ppm.getPaymentState().equals("Rejected"))
                            write(String.format("%sANULATA\n", MONO24));

                        if (ppm.getPrintCount() > 1)
                            write(String.format("%sDUPLICAT EXEMPLAR %d\n", MONO24, printedCopies + copies));

                        write(IntermecPrint.EZ);
                        write("{AHEAD:90}");
                        write("{PRINT:@10,30:HLINE,Length516,Thick2|}{AHEAD:80}{LP}");
                        write(13);

                        Thread.sleep(50);
                    }
                }
            }
            // The final flush pads and pushes out the last document before the streams are closed.
            flush();

            Thread.sleep(50);
            // The output and input streams are closed here; the socket itself is closed in
            // finally.
            out.close();
            out = null;
            mSocket.getInputStream().close();

            // Success returns the empty string, which onPostExecute treats as no error.
            return error;
        } catch (IOException e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
            // An I/O failure returns its message, which onPostExecute shows as an error toast.
            // Other exceptions are reported and return their description, which is also shown as
            // an error.
            return e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
            // Any other failure, such as a bad number in params, becomes e.toString() and is
            // returned by the last return once finally has run.
            error = e.toString();
        } finally {
            // Runs on every exit, including the early return for a failed invoice load. It closes
            // the socket when one was created and drops the Bluetooth references.
            try {
                if (mSocket != null)
                    mSocket.close();

                mSocket = null;
                mDevice = null;
                mAdapter = null;

                try {
                    // A further 200 ms pause after closing, before the task returns.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ACRA.getErrorReporter().handleSilentException(e);
                }
                Log.i(TAG, "socket closed");
            } catch (IOException e) {
                e.printStackTrace();
                ACRA.getErrorReporter().handleSilentException(e);
            }
        }

        return error;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.i("", String.valueOf(mByteCount) + " bytes written");

        // A non-empty result shows a toast and skips the callback. The callback's success flag can
        // therefore be false only when mContext is null.
        if (mContext != null && !TextUtils.isEmpty(s))
            Toast.makeText(mContext, "Eroare: " + s, Toast.LENGTH_LONG).show();
        else if (mPrintCallback != null)
            mPrintCallback.onPrintFinished(TextUtils.isEmpty(s), paymentIds);

        try {
            // Any exception from dismissing the dialog is reported and swallowed so onPostExecute
            // completes.
            if (mDialog.isShowing() && mContext != null)
                mDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Writes 512 zero bytes, then flushes. It uses the field stream, so it is only valid between
     * the connect and the close in doInBackground.
     */
    public void flush() throws IOException {
        byte[] dummy = new byte[512];
        out.write(dummy);
        out.flush();
    }

    /**
     * All three overloads are synchronized on the task, the same monitor as the synchronized
     * blocks in doInBackground and printImage, so those blocks re-enter them freely. The string is
     * encoded with the default charset.
     */
    private synchronized void write(String string) throws IOException {
        out.write(string.getBytes());
        mByteCount += string.length();
    }

    private synchronized void write(int b) throws IOException {
        out.write(b);
        mByteCount++;
    }

    private synchronized void write(byte[] data) throws IOException {
        out.write(data);
        mByteCount += data.length;
    }

    /**
     * Loads an asset bitmap and turns it into a 1-bit dot mask shifted right by `offset` dots. It
     * then sends an ESC V command with the row count, followed by 72 bytes per row. The bitmap is
     * recycled right after conversion, so only the BitSet is used from then on.
     */
    private void printImage(OutputStream out, String fileName, int offset) throws IOException {
        byte[] command = new byte[4];
        InputStream is = mContext.getAssets().open(fileName);
        Bitmap image = BitmapFactory.decodeStream(is);
        BitmapData data = convertArgbToGrayscale(image, offset);
        image.recycle();

        // ESC V followed by the image height (big endian)
        command[0] = 0x1B;
        command[1] = 0x56;
        // Example: a 300-row image gives the bytes 0x01 and 0x2C.
        command[2] = (byte) (data.Height >> 8 & 0xff);
        command[3] = (byte) (data.Height & 0xff);
        out.write(command);

        Log.i("", command[2] + " " + command[3]);

        synchronized (this) {
            byte colorValues = 0;
            int colorValueIndex = -1;
            // The width is always PRINT_WIDTH, a multiple of 8, so each row fills exactly 72 bytes
            // and colorValueIndex is back at -1 when the row ends.
            int writeColumns = data.Width;
            for (int y = 0; y < data.Height; ++y) {
                byte[] line = new byte[72];
                int b = 0;
                // pack 8 dots per byte, most significant bit first
                for (int x = 0; x < writeColumns; ++x) {
                    ++colorValueIndex;

                    // Index y * Width + x matches the layout built by convertArgbToGrayscale; a
                    // dot at bit index 2 within its byte sets 128 >> 2 = 0x20.
                    if (data.Dots.get(y * data.Width + x))
                        colorValues |= 128 >> colorValueIndex;

                    if (colorValueIndex == 7) {
                        colorValueIndex = -1;
                        line[b++] = colorValues;
                        colorValues = 0;
                    }
                }
                // Each row is written and flushed on its own.
                write(line);
                out.flush();
            }
            out.flush();
        }
    }

    /**
     * On API 10 and later, tries the insecure RFCOMM factory through reflection. Any failure there
     * is logged and falls back to the secure factory, whose IOException propagates to
     * doInBackground.
     */
    private BluetoothSocket createBluetoothSocket(BluetoothDevice device) throws IOException {
        if(Build.VERSION.SDK_INT >= 10){
            try {
                final Method m = device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class );
                Log.i("createBluetoothSocket","insecure rfcomm connection");
                return (BluetoothSocket) m.invoke(device, MY_UUID);
            } catch (Exception e) {
                Log.e("PrinterConnection", "Could not create Insecure RFComm Connection",e);
            }
        }
        Log.i("createBluetoothSocket","secure rfcomm connection");
        return  device.createRfcommSocketToServiceRecord(MY_UUID);
    }

    /**
     * A 1-bit image: Width is the row stride in dots, Height the row count, and a set bit at y *
     * Width + x marks a dark dot.
     */
    public class BitmapData {
        public int Width;
        public int Height;
        public BitSet Dots;
    }

    /**
     * Each row of the result is PRINT_WIDTH dots wide whatever the bitmap width is, and bitmap
     * column j lands at dot offset + j of its row.
     */
    private BitmapData convertArgbToGrayscale(Bitmap bmpOriginal, int offset) {
        BitmapData result = new BitmapData();
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        result.Dots = new BitSet(height * PRINT_WIDTH);
        result.Height = height;
        result.Width = PRINT_WIDTH;

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                try {
                    int pixel = bmpOriginal.getPixel(j, i);
                    int R = (pixel >> 16) & 0xff;
                    int G = (pixel >> 8) & 0xff;
                    int B = pixel & 0xff;
                    // The weights 19, 38 and 7 sum to 64, so >> 6 gives a 0–255 weighted average,
                    // and alpha is ignored. Pure red: 255 * 19 = 4845, >> 6 = 75, below 127, so it
                    // becomes a dot; white gives 255 and no dot.
                    int gray = (R * 19 + G * 38 + B * 7) >> 6 & 0xFF;

                    if (gray < 127)
                        result.Dots.set(i * PRINT_WIDTH + offset + j);
                } catch (Exception ex) {
                    Log.e("IntermecPrint",ex.toString());
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Splits text into lines of at most `width` characters. It breaks at the last space at or
     * before index `width`, or cuts hard at `width` when there is none, and trims each remainder.
     * With width 27, a 31-character string with spaces at 10 and 21 gives its first 21 characters,
     * then the last 9. An empty string yields one empty line; str must not be null.
     */
    private ArrayList<String> clampString(String str, int width) {
        ArrayList<String> result = new ArrayList<String>();
        if (str.length() < width) {
            result.add(str);
            return result;
        }

        while (str.length() > 0) {
            if (str.length() <= width) {
                result.add(str);
                return result;
            } else {
                int spIndex = str.lastIndexOf(" ", width);
                if (spIndex == -1)
                    spIndex = width;
                result.add(str.substring(0, spIndex));
                str = str.substring(spIndex).trim();
            }
        }

        return result;
    }

    /**
     * Maps a document's payment type id to the name printed after "Plata:". Ids not listed give an
     * empty string.
     */
    private String convertToPaymentType(int id) {

        String result = "";
        switch (id) {
            case 12621:
                result = "Card";
                break;
            case 26598:
                result = "Credit comercial";
                break;
            case 12530:
                result = "Ramburs";
                break;
            case 32:
                result = "Cash";
                break;
            case -748:
                result = "Banca+Cash";
                break;
            case 33:
                result = "Banca";
                break;
            case 12531:
                result = "Virament";
                break;
            case -1871:
                result = "Stornare Card";
                break;
            case 12620:
                result = "Card si Cash";
                break;
        }
        return result;
    }

    /**
     * Never truncates: a string already at least `size` long is returned as is. A 4-character
     * value padded to 8 gets 4 leading spaces; padRight below works the same but appends.
     */
    private String padLeft(String string, char padChar, int size) {
        StringBuilder result = new StringBuilder(string);
        while (result.length() < size)
            result.insert(0, padChar);

        return result.toString();
    }

    private String padRight(String string, char padChar, int size) {
        StringBuilder result = new StringBuilder(string);
        while (result.length() < size)
            result.append(padChar);

        return result.toString();
    }

    /**
     * The amounts and dates are preformatted strings ready to print. PrintCount starts as the
     * stored count and is bumped once per printed copy.
     */
    class Invoice {
        public String Amount, VAT, Data, DataScadenta, Seria, TipPlata, TotalAmount, Client, CIFClient, ROClient, BancaClient, ContClient, AdresaClient;
        public ArrayList<InvoiceItem> Items = new ArrayList<InvoiceItem>();
        public String VATInfo;
        public int PrintCount;
    }

    /**
     * VATPercent only feeds Invoice.VATInfo; the other fields are display strings.
     */
    class InvoiceItem {
        public String Name, Qtty, Price, Amount, VAT, UMCode;
        public int VATPercent;
    }

    /**
     * Runs two queries for the document id: first the header, then the detail lines. It returns
     * null when either query finds no rows, so a document without lines fails. An SQLiteException
     * is reported, and result is returned as it stands.
     */
    private Invoice loadInvoiceData(String invoiceId) {
        Invoice result = new Invoice();
        SQLiteDatabase mDB = SFA.get().getDB();
        Cursor cusror = null;
        try {
            // Dates come out as day/month/year in local time. Each address part is added with its
            // label only when not null, so Street "Mare" with LocalNumber 5 gives " str. Mare, nr.
            // 5". The sumDoc subquery totals Amount and VAT per document, and Total is their sum.
            String query = "select strftime('%d/%m/%Y', d.InternalDate, 'localtime') as Data, strftime('%d/%m/%Y', d.OverdueDate, 'localtime') as DataScadenta, " +
                    "ifnull(d.DocumentPrefix, '') || ' ' || d.DocumentNo || ' ' || ifnull(d.DocumentSuffix, '') as Seria, d.PaymentTypeId, sumDoc.Amount, sumDoc.VATAmount, sumDoc.Total, c.Name as Client, c.ComercialRegistration as CIF, " +
                    "c.FiscalCode as RO, ifnull(c.BankName, '') as Banca, ifnull(c.BankAccount, '') as Cont, ((case when cl.Street is not null then ' str. ' || cl.Street else '' end) || " +
                    "(case when cl.LocalNumber is not null then ', nr. ' || cl.LocalNumber else '' end) || (case when cl.BuildingNumber is not null then ', bl. ' || cl.BuildingNumber else '' end) || " +
                    "(case when cl.StairNumber is not null then ', sc. ' || cl.StairNumber else '' end) || (case when cl.FloorNumber is not null then ', et. ' || cl.FloorNumber else '' end) || " +
                    "(case when cl.FlatNumber is not null then ', ap. ' || cl.FlatNumber else '' end) || (case when cl.City is not null then ', ' || cl.City else '' end)) as Adresa, " +
                    " d.PrintCount from Document d" +
                    "\tjoin Customer c on c.ObjectId = d.CustomerId" +
                    "\tjoin CustomerLocation cl on cl.ObjectId = d.CustomerLocationId" +
                    "\tjoin (select ObjectId, sum(Amount) Amount, sum(VATAmount) VATAmount, sum(Amount+VATAmount) Total from DocumentDetail group by ObjectId) as sumDoc on sumDoc.ObjectId = d.ObjectId " +
                    "where d.ObjectId = ?";

            cusror = mDB.rawQuery(query, new String[] { invoiceId });
            if (!cusror.moveToFirst())
                result = null;
            else {
                // If the joins yield several rows, the fields keep the last row's values.
                do {
                    result.Data = cusror.getString(cusror.getColumnIndexOrThrow("Data"));
                    result.DataScadenta = cusror.getString(cusror.getColumnIndexOrThrow("DataScadenta"));
                    result.Seria = cusror.getString(cusror.getColumnIndexOrThrow("Seria"));
                    result.TipPlata = convertToPaymentType(cusror.getInt(cusror.getColumnIndexOrThrow("PaymentTypeId")));
                    result.Amount = Utils.TWODDISPLAYFORMAT.format(cusror.getDouble(cusror.getColumnIndexOrThrow("Amount")));
                    result.VAT = Utils.TWODDISPLAYFORMAT.format(cusror.getDouble(cusror.getColumnIndexOrThrow("VATAmount")));
                    result.TotalAmount = Utils.TWODDISPLAYFORMAT.format(cusror.getDouble(cusror.getColumnIndexOrThrow("Total")));
                    result.Client = cusror.getString(cusror.getColumnIndexOrThrow("Client"));
                    result.CIFClient = cusror.getString(cusror.getColumnIndexOrThrow("CIF"));
                    result.ROClient = cusror.getString(cusror.getColumnIndexOrThrow("RO"));
                    result.BancaClient = cusror.getString(cusror.getColumnIndexOrThrow("Banca"));
                    result.ContClient = cusror.getString(cusror.getColumnIndexOrThrow("Cont"));
                    result.AdresaClient = cusror.getString(cusror.getColumnIndexOrThrow("Adresa"));
                    result.PrintCount = cusror.getInt(cusror.getColumnIndexOrThrow("PrintCount"));
                } while (cusror.moveToNext());
                cusror.close();

                // Lines join Item on both the item id and the unit id, so each item is read with
                // the unit it was sold in.
                cusror = mDB.rawQuery("select i.Name, mu.Code, dd.Qty, dd.DiscountedPrice, dd.Amount, dd.VATAmount, i.VATPercent from DocumentDetail dd" +
                        "\tjoin Item i on i.ItemId = dd.ItemId and i.MeasuringUnitId = dd.MeasuringUnitId" +
                        "\tjoin MeasuringUnit mu on mu.measuringUnitId = dd.MeasuringUnitId where dd.ObjectId = ?", new String[] { invoiceId });

                ArrayList<Integer> VATs = new ArrayList<Integer>();
                if (!cusror.moveToFirst())
                    result = null;
                else {
                    do {
                        InvoiceItem item = new InvoiceItem();
                        item.Name = cusror.getString(cusror.getColumnIndexOrThrow("Name"));
                        item.UMCode = cusror.getString(cusror.getColumnIndexOrThrow("Code"));
                        item.Qtty = Utils.TWODDISPLAYFORMAT.format(cusror.getDouble(cusror.getColumnIndexOrThrow("Qty")));
                        item.Price = Utils.TWODDISPLAYFORMAT.format(cusror.getDouble(cusror.getColumnIndexOrThrow("DiscountedPrice")));
                        item.Amount = Utils.TWODDISPLAYFORMAT.format(cusror.getDouble(cusror.getColumnIndexOrThrow("Amount")));
                        item.VAT = Utils.TWODDISPLAYFORMAT.format(cusror.getDouble(cusror.getColumnIndexOrThrow("VATAmount")));
                        item.VATPercent = cusror.getInt(cusror.getColumnIndexOrThrow("VATPercent"));

                        // Collects distinct rates in first-seen order: lines at 19, 9 and 19 give
                        // [19, 9].
                        if (!VATs.contains(item.VATPercent))
                            VATs.add(item.VATPercent);

                        result.Items.add(item);
                    } while (cusror.moveToNext());
                    cusror.close();

                    result.VATInfo = TextUtils.join("/", VATs) + "%";
                }
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(ex);
        }
        return result;
    }
}
