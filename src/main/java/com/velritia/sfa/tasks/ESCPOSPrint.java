/*
 * Prints payment receipts on a Bluetooth printer in the background. The constructor picks the
 * printer dialect from the "PrinterType" preference, and onPreExecute shows a progress dialog and
 * requests Bluetooth if it is off. doInBackground connects over RFCOMM and resets the printer,
 * then for each comma-separated id loads the payment from DatabaseManager and writes text, a stamp
 * image and signature lines in that dialect's commands. onPostExecute shows the error text as a
 * toast, or passes success and the ids to the PrintEvents callback. Text and most commands go
 * through the synchronized write overloads, which add up mByteCount for the final log.
 */
package com.velritia.sfa.tasks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velritia.sfa.adapters.FormatNoToTxt;
import com.velritia.sfa.controls.CustomProgressDialog;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.printer.PrinterPaymentModel;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.UUID;

public class ESCPOSPrint extends AsyncTask<String, Void, String> {

    private static final String TAG = "IntermecPrint";

    private Context mContext;
    private PrintEvents mPrintCallback;
    /**
     * Document kind, RECEIPT or INVOICE. doInBackground produces output only for RECEIPT, so any
     * other value connects and disconnects without printing.
     */
    private int mType;
    private CustomProgressDialog mDialog;
    private String mAddress;
    /**
     * Printer dialect set in the constructor. An unknown or missing preference leaves it at the
     * int default 0, which is INTERMEC.
     */
    public int type;

    private BluetoothSocket mSocket;
    private OutputStream out;
    private InputStream in;
    private BluetoothAdapter mAdapter;
    private BluetoothDevice mDevice;


    private String stampFileName;
    /**
     * Reset in onPreExecute and logged in onPostExecute. Raw writes to the stream, such as the
     * flush padding and the Sunphor image bands, are not counted.
     */
    private long mByteCount;

    private static final UUID MY_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int INTERMEC = 0;
    public static final int SUNPHOR = 1;
    public static final int REGO = 2;

    public static final int RECEIPT = 1;
    public static final int INVOICE = 2;

    private final static int REQUEST_ENABLE_BT = 100;

    /**
     * Dots per row in the Intermec bitmap; 576 / 8 gives the 72 bytes per row that
     * printImageIntermec packs.
     */
    private final static int PRINT_WIDTH = 576;

    private final static char ESC = 0x1B;

    private final String MONO24 = ESC + "wm";
    private final String MONO26BOLD = ESC + "w+";

    private final static byte[] SELECT_FONT = new byte[] { 0x1B, 'w' };
    /**
     * ESC @, the ESC/POS initialize command, sent once right after connecting.
     */
    private final static byte[] RESET = new byte[] { 0x1B, '@' };
    private final static byte[] EZ = new byte[] {ESC, 'E', 'Z'};

    private final String SUN_LARGE = Utils.getAsciiString( new byte[] {  });
    private final String SUN_LARGE_BOLD = Utils.getAsciiString( new byte[] {  });

    public ESCPOSPrint(final Context context, int type, String address, PrintEvents callback) {
        mContext = context;
        mPrintCallback = callback;
        mType = type;
        mAddress = address;

        String printerType = PreferenceManager.getDefaultSharedPreferences(mContext).getString("PrinterType", "");

        if( printerType.equals("intermec")) {
            this.type = INTERMEC;
        } else if( printerType.equals("sunphor")) {
            this.type = SUNPHOR;
        } else if( printerType.equals("rego")) {
            this.type = REGO;
        }

        // Read once per task; an empty name makes doInBackground skip the stamp image.
        stampFileName = PaymentPrintHelper.getStampFileName();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog = CustomProgressDialog.show(mContext);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // startActivity returns at once, so doInBackground runs even if Bluetooth has not been
        // enabled yet.
        if (!mAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mContext.startActivity(enableBtIntent);
        }

        mByteCount = 0;
    }

    /**
     * Filled by doInBackground and passed to the callback in onPostExecute, which AsyncTask runs
     * after doInBackground returns, so the list is complete by then.
     */
    ArrayList<String> ids = new ArrayList<>();

    @Override
    protected String doInBackground(String... params) {
        // Carries error text back to onPostExecute; it stays empty when no exception was caught.
        String pdfData = "";

        try {
            mDevice = mAdapter.getRemoteDevice(mAddress);
            mAdapter.cancelDiscovery();

            mSocket = createBluetoothSocket(mDevice);
            Thread.sleep(100);

            mSocket.connect();
            Thread.sleep(200);

            out = mSocket.getOutputStream();
            // params[1] only feeds the duplicate counter below and does not repeat the receipt. A
            // non-numeric value throws NumberFormatException, which the generic catch turns into
            // the error text.
            int copies = 1;
            if(params.length >= 2) {
                copies = Integer.parseInt(params[1]);
            }

            synchronized (this) {
                write(RESET);
            }

            // For example "12,15" yields ids 12 and 15. Entries are not trimmed, so "12, 15" gives
            // " 15".
            if( params[0].contains(",") ) {
                for (String s : params[0].split(",") ) {
                    ids.add( s ) ;
                }
            } else {
                ids.add(params[0]);
            }


            // Plain (pf) and bold (mf) font prefixes placed in front of text; Sunphor and Rego
            // swap in their own pair.
            String pf = MONO24;
            String mf = MONO26BOLD;

            if(type == SUNPHOR || type == REGO) {
                pf = SUN_LARGE;
                mf = SUN_LARGE_BOLD;
            }

            String space ="           ";

            if(type == SUNPHOR)
                space ="                    ";

            for (String id : ids) {

                if( mType == RECEIPT ) {
                    PrinterPaymentModel ppm = DatabaseManager.getPrinterData(id);

                    boolean isDuplicate = ppm.getPrintCount() > 0;

                    out.flush();

                    // The write overloads also lock on this, and Java monitors are reentrant, so
                    // the nesting cannot deadlock and each receipt goes out without interleaving
                    // from other callers on this object.
                    synchronized (this) {

                        if (type == REGO)
                            write( new byte[] {  });

                        // Intermec draws a horizontal rule with its brace commands. Other printers
                        // get ESC L, which selects ESC/POS page mode until ESC FF prints the page
                        // at the end of the receipt.
                        if (type == INTERMEC) {
                            write(EZ);
                            write("{PRINT:@10,30:HLINE,Length516,Thick2|}{AHEAD:30}{LP}");
                        } else {
                            write(0x1B, 0x4C);
                        }

                        write(String.format("%sUnitatea: %s\n", pf, Params.getParam("SFA_SelfPartnerName", "")));
                        write(String.format("Reg.Com.: %s CIF: %s\n"
                                , Params.getParam("SFA_SelfTradeRegComm", "")
                                , Params.getParam("SFA_SelfFiscalCode", "")));
                        write(String.format("Adresa: %s %s\n", Params.getParam("SFA_SelfAddress_Line2", ""), Params.getParam("SFA_SelfAddress_Line3", "")));
                        write(String.format("Telefon: %s\n\n", Params.getParam("SFA_SelfPhoneNo", "")));
                        write(String.format("%s%sCHITANTA\n\n", space, mf));

                        write(String.format("%sSeria: %s Nr: %s Data: %s\n",
                                pf,
                                DatabaseManager.getPaymentPrefix(),
                                ppm.getPaymentNo(),
                                Utils.DATEFORMAT.format(Utils.convertLongToDate(ppm.getPaymentDate()))));

                        write(String.format("Am primit de la: %s%s%s\n",
                                mf,
                                ppm.getCustomerName(),
                                pf));
                        write(String.format("Locatia: %s\n", ppm.getClientLocation()));
                        write(String.format("Reg.Com.: %s CIF: %s\n"
                                , ppm.getNrOrdRegCom()
                                , ppm.getCif()));
                        write(String.format("Adresa: %s\n", ppm.getAddress()));
                        write(String.format("%sSuma de: %s RON%s\n", mf, ppm.getPaymentAmount(), isDuplicate ? "(DUPLICAT)" : ""));
                        write(String.format("%s%s\n", pf,
                                FormatNoToTxt.formatValues(ppm.getPaymentAmount(), true)));
                        if (ppm.getPayedPaymentsNo().length() > 0) {
                            write(String.format("%sreprez. c/v fact.: %s%s%s\n\n", pf, mf,
                                    ppm.getPayedPaymentsNo(), pf));
                        }
                        write(String.format("Nume agent: %s\n\n", ppm.getSalesManName()));

                        Thread.sleep(50);


                        // Intermec gets the stamp as a packed bitmap shifted 310 dots right;
                        // Sunphor and Rego get ESC * bands.
                        if (!TextUtils.isEmpty(stampFileName)) {
                            if (type == INTERMEC)
                                printImageIntermec(out, stampFileName, 310);
                            else printImageSunphor(out, stampFileName, type);
                        }

                        if (type == INTERMEC) {
                            write(EZ);
                            write("{BACK:100}{BACK:50}{LP}");
                        }
                        write(String.format("%sSemnatura agent.................%s\n", pf, type == REGO ? "" : "..."));

                        // Only receipts printed before get this line, and "(DUPLICAT)" after the
                        // amount. The number adds copies to the stored count, so getPrintCount 1
                        // with copies 1 prints EXEMPLAR 2.
                        if (isDuplicate)
                            write(String.format("%sDUPLICAT EXEMPLAR %d\n", mf, ppm.getPrintCount() + copies));

                        if (type == INTERMEC) {
                            write(EZ);
                            write("{AHEAD:90}");
                            write("{PRINT:@10,30:HLINE,Length516,Thick2|}{AHEAD:80}{LP}");

                        } else {
                            write(new byte[]{});
                            // ESC FF prints the page-mode buffer opened by ESC L at the top of the
                            // receipt.
                            write(27, 12);
                        }
                        // Carriage return, then flush() pushes 512 zero bytes and flushes the
                        // stream.
                        write(13);
                        flush();

                        Thread.sleep(50);
                    }

                }
            }
            flush();
            Thread.sleep(50);

            out.close();
            out = null;

            mSocket.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
            pdfData = e.getMessage();

        } catch (Exception e){
            e.printStackTrace();
            pdfData = e.toString();
        }finally {
            // Runs on success and failure alike. It closes the socket if one was created, drops
            // the device and adapter references and pauses 200 ms.
            try {
                if (mSocket != null)
                    mSocket.close();
                mSocket = null;
                mDevice = null;
                mAdapter = null;

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "socket closed");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return pdfData;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        Log.i("", String.valueOf(mByteCount) + " bytes written");


        // A non-empty result with a live context shows a toast and skips the callback. Otherwise
        // the callback gets success when the result is empty, together with all parsed ids.
        if( mContext != null && !TextUtils.isEmpty(result)){
            Toast.makeText(mContext, "Eroare: " + result, Toast.LENGTH_LONG).show();
        } else if(mPrintCallback != null) {
            mPrintCallback.onPrintFinished(TextUtils.isEmpty(result), ids.toArray(new String[0]));
        }

        try {
            if(mDialog.isShowing() && mContext != null)
                mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes 512 zero bytes before flushing; these bytes bypass mByteCount.
     */
    public void flush() throws IOException {
        byte[] tmp = new byte[512];
        out.write(tmp);
        out.flush();
    }

    /**
     * Encodes with the platform default charset. The count adds s.length(), a number of chars,
     * which matches the byte count only for single-byte text.
     */
    private synchronized void write(String s) throws IOException {
        out.write(s.getBytes());
        mByteCount += s.length();
    }

    private synchronized void write(int b) throws IOException {
        out.write(b);
        mByteCount += 1;
    }

    /**
     * Each value goes out as its low byte. For example, write(0x1d, 0x4c, 255, 0) sends four bytes
     * and adds 4 to mByteCount.
     */
    private synchronized void write(int... params) throws IOException {
        for (int i = 0; i < params.length; i++) {
            out.write(params[i]);
        }
        mByteCount += params.length;
    }

    private synchronized void write(byte[] b) throws IOException {
        out.write(b);
        mByteCount += b.length;
    }

    private synchronized void write(byte[] b, int offset, int length) throws IOException {
        out.write(b, offset, length);
        mByteCount += length;
    }

    /**
     * Converts the asset image to one-bit rows of PRINT_WIDTH dots shifted by XOffset. It packs
     * eight dots per byte with the leftmost in the high bit, writes and flushes one 72-byte row at
     * a time, then sends a line feed and pauses 500 ms.
     */
    private void printImageIntermec(OutputStream out, String name, int XOffset) throws IOException, InterruptedException {
        Bitmap image = BitmapFactory.decodeStream(mContext.getAssets().open(name));
        BitmapData buffer = convertArgbToGrayscale(image, XOffset);
        image.recycle();

        final byte[] imageHeader = {};
        out.write(imageHeader);

        synchronized (this) {
            int outputIndex = -1;
            byte outputByte = 0;

            int height = buffer.Height;
            int outputArraySize = 72;
            // outputIndex and outputByte persist across rows. Width is 576, a multiple of 8, so
            // every row ends on a full byte and the next row starts with both reset.
            for ( int i = 0; i < height; i++ ) {
                byte[] outputArray = new byte[outputArraySize];
                int outputArrayIndex = 0;

                // X coord
                for ( int j = 0; j < buffer.Width; j++ ) {

                    outputIndex++;

                    // set the bit of the current byte for a black dot
                    if ( buffer.Dots.get(i * buffer.Width + j) ) {
                        // Dots at positions 0 and 2 of a byte give 0x80 | 0x20 = 0xA0.
                        outputByte |= (byte)( 1 << 7 - outputIndex );
                    }

                    // if we have added max 8 pixels, we need to add current output byte to output array and set variables for next byte
                    if ( outputIndex == 7 ) {
                        outputIndex = -1;
                        outputArray[outputArrayIndex] = outputByte;
                        outputArrayIndex++;
                        outputByte = 0;
                    }
                }

                write(outputArray);
                out.flush();

            }

            out.flush();

        }

        out.write(10);
        Thread.sleep(500);
    }

    /**
     * Sends the asset image as ESC * mode 33 (24-dot double density) bands, each 24 dots high. A
     * band is a header, three bytes per column and a line feed, and a pixel counts as dark when
     * its red channel is under 200.
     */
    private void printImageSunphor(OutputStream mOstream, final String filename, int type) throws IOException, InterruptedException {
        Bitmap bitmap = BitmapFactory.decodeStream(mContext.getAssets().open(filename));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int lineH = 24;

        if (type == REGO)
            mOstream.write(new byte[]{});

        // GS L with 255, 0 sets a 255-dot left margin for Sunphor.
        if (type == SUNPHOR) {
            mOstream.write(new byte[]{});
            write(0x1d, 0x4c, 255, 0);
        }

        // Five header bytes, width * 3 column bytes and a final line feed. A 200-dot-wide image
        // gives 606 bytes, and a 50-row image needs ceil(50 / 24) = 3 bands.
        byte[] data = new byte[width * 3 + 6];
        int lenZ = data.length;
        Double value = new Double(Integer.toString(lineH));
        double imgHeight = Math.ceil(height / value);

        data[0] = 0x1b; // ESC * : bit image command
        data[1] = '*';
        data[2] = 0x21;
        // column count, low and high byte
        data[3] = (byte) (width & 0xff);
        data[4] = (byte) ((width & 0xff00) >> 8);

        data[lenZ - 1] = (byte) 0x0a;// line feed

        BufferedOutputStream bmStrem = null;

        // Only flushed, never closed, because closing a BufferedOutputStream also closes mOstream.
        bmStrem = new BufferedOutputStream(mOstream, 1024);

        for (int i = 0; i < imgHeight; ++i) {
            for (int j = 0; j < width; ++j) {
                int starti = i * lineH;
                int endi = (i + 1) * lineH;

                // starti is a multiple of 24, so z % 8 is the bit position within the band's byte.
                // z < height stops the last partial band at the image edge and leaves the rest of
                // that band blank.
                for (int z = starti; z < endi && z < height; z++) {
                    if (Color.red(bitmap.getPixel(j, z)) < 200) {
                        // three bytes per column, top dot in the high bit
                        data[(z - starti) / 8 + 5 + j * 3] += Math.pow(2, 7 - z % 8);
                    }
                }
            }
            bmStrem.write(data);
            bmStrem.flush();
            // Clears the column bytes but keeps the header and the trailing line feed for the next
            // band.
            for (int clearIt = 5; clearIt < data.length - 1; clearIt++)
                data[clearIt] = 0;

            if (type == SUNPHOR)
                Thread.sleep(750);
        }

        bitmap.recycle();

        write( new byte[] { });
    }

    /**
     * On API 10 and newer, tries createInsecureRfcommSocketToServiceRecord through reflection. Any
     * failure, from a missing method to an invocation error, is logged and falls back to the
     * secure createRfcommSocketToServiceRecord.
     */
    private BluetoothSocket createBluetoothSocket(final BluetoothDevice device) throws IOException {
        BluetoothSocket res;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                final Method m = device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
                Log.i("createBluetoothSocket", "insecure rfcomm connection");
                return (BluetoothSocket) m.invoke(device, MY_UUID);
            } catch (Exception e) {
                Log.e("PrinterConnection","Could not create Insecure RFComm Connection",e);
            }
        }

        Log.i("createBluetoothSocket", "secure rfcomm connection");
        res = device.createRfcommSocketToServiceRecord(MY_UUID);

        return res;
    }

    /**
     * Sets dot (h, Xoffset + w) in a PRINT_WIDTH-wide set for each dark pixel. Xoffset plus the
     * image width must stay within 576, or dots land on the next row. If getPixel throws, the rows
     * finished so far are returned.
     */
    private BitmapData convertArgbToGrayscale(Bitmap bmpOriginal, int Xoffset)
    {
        BitmapData result = new BitmapData();

        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();

        result.Dots = new BitSet(height * PRINT_WIDTH);
        result.Height = height;
        result.Width = PRINT_WIDTH;

        for(int h = 0; h < height; h++) {
            for(int w = 0; w < width; w++) {
                try {
                    int pixel = bmpOriginal.getPixel(w, h);
                    int R = ((pixel >> 16) & 0xFF);
                    int G = ((pixel >> 8) & 0xFF);
                    int B = ((pixel) & 0xFF);

                    // weighted luminance, weights sum to 64
                    int grey = (R * 19 + G * 38 + B * 7) >> 6 & 0xFF;

                    boolean isBlack = grey < 127;

                    if (isBlack)

                        result.Dots.set(h * PRINT_WIDTH + Xoffset + w);
                } catch (Exception e) {
                    Log.e(TAG , e.toString());
                    return result;

                }
            }
        }

        return result;
    }

    /**
     * Maps a numeric payment type code to its label; any unlisted code gives an empty string.
     */
    private String convertToPaymentType(int type) {
        String result;
        switch (type) {
            case 32://20h
                result = "Cash";
                break;
            case 12530:
                result = "Ramburs";
                break;
            case 12531:
                result = "Virament";
                break;
            case 33: //21h
                result = "Banca";
                break;
            case 26598: //67E6h
                result = "Credit comercial";
                break;
            case -1871:
                result = "Stornare Card";
                break;
            case 12620:
                result = "Card si Cash";
                break;
            case 12621:
                result = "Card";
                break;
            case -748: //FD14h
                result = "Banca+Cash";
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    /**
     * Dots is row-major: the dot at row r, column c is bit r * Width + c.
     */
    public class BitmapData
    {
        public BitSet Dots;
        public int Height;
        public int Width;
    }


    class Invoice {
        public String Client;
        public String ROClient;
        public String CIFClient;
        public String BancaClient;
        public String ContClient;
        public String AdresaClient;
        public String Amount;
        public String TotalAmount;
        public String VAT;
        public String VATInfo;
        public String Seria;
        public String Data;
        public String DataScadenta;
        public String TipPlata;
        public int PrintCount;

        public ArrayList<InvoiceItem> Items = new ArrayList<>();

        public Invoice() {}
    }

    class InvoiceItem {
        public String Name;
        public String Qtty;
        public String UMCode;
        public String Amount;
        public int VATPercent;
        public String Price;
        public String VAT;
    }
}
