/*
 * Finds paired Bluetooth devices that accept a Zebra SDK connection and builds printable labels
 * for a payment. For CPCL printers, prepareTextToPrint fills a text template from a
 * PrinterPaymentModel loaded by payment id, keeps or strips marker-delimited blocks, wraps marked
 * text at ROW_CHARS_SIZE characters, and writes the label heights last, from the final line count.
 * The static tabelSizeCount is shared state: prepareTextToPrint resets it and finally sets it,
 * getFieldToReplace adds to it, and getPrintedBoxHeight reads whatever the last label left there.
 * Helpers cover hex output, string wrapping, saving a bitmap as a JPEG and date formatting with
 * month abbreviations.
 */
package com.velritia.sfa.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.velritia.sfa.P;
import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.FormatNoToTxt;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterFactory {
    /**
     * Maximum characters per printed line; getFieldToReplace passes it to wrapText as the wrap
     * width.
     */
    public static final int ROW_CHARS_SIZE = 39;
    public static final int ROW_HEIGHT = 30;     // row height in dots
    public static final int TABEL_SIZE = 30;

    /**
     * Line count of the last built label, used for the height placeholders and by
     * getPrintedBoxHeight; it is static, so every caller sees the same value.
     */
    public static int tabelSizeCount = 0;

    /**
     * Returns true when Bluetooth is enabled, and also when the device reports no default adapter
     * at all.
     */
    public static boolean isBTOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || adapter.isEnabled();
    }

    /**
     * Returns the paired devices of the default adapter.
     */
    public static Set<BluetoothDevice> getAllBTDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.getBondedDevices();
    }

    /**
     * Keeps each paired device for which isZebraPrinter can open a connection; if an exception
     * escapes the loop the result is null rather than a partial list, so callers must handle null.
     */
    public static List<BluetoothDevice> getAllZebraDevices(Set<BluetoothDevice> allBT) {
        List<BluetoothDevice> zebraDevices = new ArrayList<>();
        try {
            for (BluetoothDevice device : allBT) {
                if (isZebraPrinter(device.getAddress())) {
                    zebraDevices.add(device);
                }
            }
        } catch (Exception e) {
            zebraDevices = null;
        }
        return zebraDevices;
    }

    /**
     * Probes each device again with isZebraPrinter, so a printer that stopped answering since
     * getAllZebraDevices is dropped here; null or empty input gives an empty array.
     */
    public static CharSequence[] getDeviceNames(List<BluetoothDevice> zebraDevices) {
        ArrayList<String> devs = new ArrayList<>();
        if (zebraDevices != null && zebraDevices.size() > 0) {
            for (BluetoothDevice device : zebraDevices) {
                if (isZebraPrinter(device.getAddress())) {
                    devs.add(device.getName());
                }
            }
        }
        // Convert the list to the needed array
        return devs.toArray(new CharSequence[devs.size()]);
    }

    /**
     * Probes separately from getDeviceNames, so the names and the MAC list can differ in length if
     * a device stops answering between the two calls; null or empty input gives an empty list.
     */
    public static List<String> getDeviceMACs(List<BluetoothDevice> zebraDevices) {
        List<String> devs = new ArrayList<>();
        if (zebraDevices != null && zebraDevices.size() > 0) {
            for (BluetoothDevice device : zebraDevices) {
                if (isZebraPrinter(device.getAddress())) {
                    devs.add(device.getAddress());
                }
            }
        }
        return devs;
    }

    /**
     * A device counts as a Zebra printer only if an insecure Bluetooth connection to its address
     * opens without an exception; the connection is closed in both outcomes, and a failing close
     * after a failed open is only printed.
     */
    public static boolean isZebraPrinter(String deviceMACAddress) {
        boolean isZebra = false;
        BluetoothConnectionInsecure zpc = new BluetoothConnectionInsecure(deviceMACAddress);
        try {
            zpc.open();
            isZebra = true;
            zpc.close();
        } catch (Exception e) {
            try {
                zpc.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return isZebra;
    }

    /**
     * Picks the payload by the printer's control language: ZPL printers get a fixed test label,
     * CPCL printers get the filled payment template as UTF-8 bytes, and any other language yields
     * null.
     */
    public static byte[] getConfigLabel(ZebraPrinter printer, String paymentObjectId, String paymentPrintText, int copies, boolean isBordereauSample) throws UnsupportedEncodingException {
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();

        byte[] configLabel = null;
        if (printerLanguage == PrinterLanguage.ZPL) {
            configLabel = "^XA^FO17,16^GB379,371,8^FS^FT65,255^A0N,135,134^FDTEST^FS^XZ".getBytes();
        } else if (printerLanguage == PrinterLanguage.CPCL) {
            configLabel = prepareTextToPrint(paymentPrintText, paymentObjectId, copies, isBordereauSample).getBytes("UTF-8");
        }
        return configLabel;
    }

    /**
     * Renders each byte as two lower-case hex digits, high nibble first, e.g. bytes {0x0A, (byte)
     * 0xFF} give "0aff"; null input returns null.
     */
    public static String toHexString(byte[] bytes) {

        if (bytes == null)
            return null;

        StringBuffer sb = new StringBuffer();
        for (int iter = 0; iter < bytes.length; iter++) {
            // Masking with 0xf0 before the shift keeps the sign bits of a negative byte out of the
            // high nibble.
            byte high = (byte) ((bytes[iter] & 0xf0) >> 4);
            byte low = (byte) (bytes[iter] & 0x0f);
            sb.append(nibble2char(high));
            sb.append(nibble2char(low));
        }
        return sb.toString();
    }

    /**
     * Maps 0-9 to '0'-'9' and 10-15 to 'a'-'f', using only the low four bits of its argument.
     */
    private static char nibble2char(byte b) {
        byte nibble = (byte) (b & 0x0f);
        if (nibble < 10) {
            return (char) ('0' + nibble);
        }
        return (char) ('a' + nibble - 10);
    }

    /**
     * Builds the CPCL label text for one payment: fills placeholders from the database record,
     * keeps or removes conditional blocks, wraps marked text, and writes the label heights last,
     * once the final line count is known. String.replace changes every occurrence of a placeholder
     * word anywhere in the template.
     */
    public static String prepareTextToPrint(String paymentPrintText, String paymentObjectId, int copies, boolean isBordereauSample) {
        // Reset here because getFieldToReplace adds to this counter while the wrap regions are
        // processed.
        tabelSizeCount = 0;
        String cpclConfigLabel = paymentPrintText;
        PrinterPaymentModel ppm = DatabaseManager.getPrinterData(paymentObjectId);
        // A record that has been printed before, i.e. with a print count above zero, is printed as
        // a duplicate.
        boolean duplicate = ppm.getPrintCount() > 0;
        cpclConfigLabel = cpclConfigLabel.replace("PaymentNo", ppm.getPaymentNo());
        cpclConfigLabel = cpclConfigLabel.replace("PaymentPrefix", DatabaseManager.getPaymentPrefix());
        cpclConfigLabel = cpclConfigLabel.replace("PaymentDate", formatShortDateForPrint(Utils.convertLongToDate(ppm.getPaymentDate())));
        cpclConfigLabel = cpclConfigLabel.replace("CustomerName", ppm.getCustomerName());
        cpclConfigLabel = cpclConfigLabel.replace("NrOrdRegCom", ppm.getNrOrdRegCom());
        cpclConfigLabel = cpclConfigLabel.replace("CodFiscalCIF", ppm.getCif());
        cpclConfigLabel = cpclConfigLabel.replace("CustomerLocationAddress", ppm.getAddress());
        cpclConfigLabel = cpclConfigLabel.replace("CustomerLocationName", ppm.getClientLocation());
        String paymentAmountField = FormatNoToTxt.formatValues(ppm.getPaymentAmount(), false);
        P.ls(ppm.getPaymentAmount());
        P.ls(paymentAmountField);
        // The paid-invoices suffix is appended only when the count is present and not "0", e.g.
        // the amount text followed by " reprez. c/v fac.: 3".
        if (!TextUtils.isEmpty(ppm.getPayedPaymentsNo()) && !ppm.getPayedPaymentsNo().equals("0")) {
            paymentAmountField = paymentAmountField + " reprez. c/v fac.: " + ppm.getPayedPaymentsNo();
        }
        // The block patterns use .*? without DOTALL, so each marked block must close on the line
        // where it opens; the BS and DI patterns also allow one line break right after the start
        // marker.
        if (!ppm.getPaymentState().equals("Rejected")) {
            cpclConfigLabel = cpclConfigLabel.replaceAll("\\{STARTREJECTED\\}.*?\\{ENDREJECTED\\}", "");
        } else {
            cpclConfigLabel = cpclConfigLabel.replace("{STARTREJECTED}", "").replace("{ENDREJECTED}", "");
        }

        //today's date de printare
        cpclConfigLabel = cpclConfigLabel.replace("{PRINTDATE}", PrinterFactory.formatDateForPrint(new Date()));

        //formatare bordereaux
        if (!isBordereauSample) {
            cpclConfigLabel = cpclConfigLabel.replaceAll("\\{STARTBS\\}\\r?\\n?.*?\\{ENDBS\\}", "");
        } else {
            cpclConfigLabel = cpclConfigLabel.replace("{STARTBS}", "").replace("{ENDBS}", "");
        }
        //formatare duplicat
        if (duplicate) {
            // The number printed is the stored count plus the copies being printed now, e.g. a
            // count of 2 and 1 copy give 3.
            cpclConfigLabel = cpclConfigLabel.replace("{DUPLICATE_NO}", String.format("%d", ppm.getPrintCount() + copies));
            // The original print date is the earliest LongData1 among the DocumentEvent rows for
            // this payment; a value of zero or less leaves the placeholder empty.
            Long originalPrintDate = DatabaseUtils.longForQuery(SFA.get().getDB(), "select min(LongData1) from DocumentEvent where DocumentObjectId = ?", new String[]{paymentObjectId});
            if (originalPrintDate > 0) {
                cpclConfigLabel = cpclConfigLabel.replace("{ORIGINALPRINTDATE}", PrinterFactory.formatDateForPrint(Utils.convertLongToDate(originalPrintDate)));
            } else {
                cpclConfigLabel = cpclConfigLabel.replace("{ORIGINALPRINTDATE}", "");
            }
            cpclConfigLabel = cpclConfigLabel.replace("{STARTDI}", "").replace("{ENDDI}", "");
        } else {
            cpclConfigLabel = cpclConfigLabel.replaceAll("\\{STARTDI\\}\\r?\\n?.*?\\{ENDDI\\}", "");
        }

        // These substitutions, like all the ones above, run before wrapping, so wrap regions
        // receive the filled-in values.
        cpclConfigLabel = cpclConfigLabel.replace("PaymentAmount", paymentAmountField);
        cpclConfigLabel = cpclConfigLabel.replace("SalesManName", ppm.getSalesManName());
        cpclConfigLabel = cpclConfigLabel.replace("SelfPhoneNo", ppm.getSelfPhoneNo());

        P.ls("----------------------------");
        P.ls(cpclConfigLabel);
        P.ls("----------------------------");
        // Each {STARTWRAPTEXT}...{ENDWRAPTEXT} region on one line is replaced by its content,
        // wrapped at ROW_CHARS_SIZE characters with CRLF between the lines.
        Pattern p = Pattern.compile("\\{STARTWRAPTEXT\\}.*?\\{ENDWRAPTEXT\\}");
        Matcher m = p.matcher(cpclConfigLabel);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Backslashes are doubled because appendReplacement treats a backslash in the
            // replacement text as an escape.
            String s = m.group(0).replace("{STARTWRAPTEXT}", "").replace("{ENDWRAPTEXT}", "").replace("\\", "\\\\");
            m.appendReplacement(sb, getFieldToReplace("", s));
        }
        m.appendTail(sb);
        cpclConfigLabel = sb.toString();

        // The counter is recomputed from every CRLF in the finished label, which replaces the
        // increments made by getFieldToReplace.
        tabelSizeCount = Utils.countMatches(cpclConfigLabel, "\r\n");

        // Uses 30 dots per row, e.g. 10 line breaks give a firstLabelHeight of 360 and a
        // secondLabelHeight of 330; the first label gets one extra row.
        cpclConfigLabel = cpclConfigLabel.replace("firstLabelHeight", String.valueOf(((tabelSizeCount + 1) * 30) + 30));
        cpclConfigLabel = cpclConfigLabel.replace("secondLabelHeight", String.valueOf((tabelSizeCount * 30) + 30));

        P.ls(cpclConfigLabel);
        P.ls("----------------------------");
        return cpclConfigLabel;
    }

    /**
     * Reads the static counter left by the most recent prepareTextToPrint, so the result reflects
     * that label rather than this instance.
     */
    public int getPrintedBoxHeight() {
        return (tabelSizeCount * 30) + 30;
    }


    /**
     * Concatenates label and content, wraps the result at ROW_CHARS_SIZE and joins the lines with
     * CRLF, adding one to tabelSizeCount for each extra line. If both arguments are null the
     * result is "", but a single null argument becomes the text "null".
     */
    public static String getFieldToReplace(String label, String content) {
        if (label == null && content == null) return "";
        StringBuilder sb = new StringBuilder("");
        String[] wrappedText = wrapText(label + content, ROW_CHARS_SIZE);
        for (String line : wrappedText) {
            if (sb.length() > 0) {
                sb.append("\r\n");
            }
            sb.append(line);
        }
        tabelSizeCount = tabelSizeCount + wrappedText.length - 1;
        return sb.toString();
    }

    /**
     * Breaks text into lines of at most maxLineLength characters, cutting at the last space or
     * comma at or before that position. Null gives an empty array, and a non-positive length
     * returns the text unchanged. Example: "abc def ghi" with a length of 5 gives "abc ", "def ",
     * "ghi".
     */
    public static String[] wrapText(String text, int maxLineLength) {
        if (text == null) return new String[0];
        if (maxLineLength <= 0) return new String[]{text};

        if (text.length() > maxLineLength) {
            ArrayList<String> res = new ArrayList<>(text.length() / maxLineLength + 1);
            StringBuilder sb = new StringBuilder(text);
            int idx;
            while (sb.length() > 0) {
                if (sb.length() <= maxLineLength) {
                    res.add(sb.toString());
                    break;
                }
                idx = maxLineLength;
                // charAt(maxLineLength) stays in range because this loop runs only while the
                // buffer is longer than maxLineLength.
                while (idx > 0 && sb.charAt(idx) != ' ' && sb.charAt(idx) != ',') {
                    idx--;
                }
                // With no space or comma after position 0, the whole remainder becomes one line,
                // even though it is longer than the limit.
                if (idx == 0) {
                    res.add(sb.toString());
                    break;
                }
                // A break at a space keeps the space at the end of the line, while a break at a
                // comma ends the line before the comma; in both cases the delete below removes
                // everything through the break character.
                if (sb.charAt(idx) != ' ') {
                    res.add(sb.substring(0, idx));
                } else {
                    res.add(sb.substring(0, idx + 1));
                }

                sb = sb.delete(0, idx + 1);
            }
            return res.toArray(new String[res.size()]);
        }
        return new String[]{text};
    }


    /**
     * Splits value into pieces of at most maxWidth characters, cutting at the last space at or
     * before maxWidth, or exactly at maxWidth when there is no space, and trims each remainder.
     * Empty or null gives an empty list. Example: "hello world" with a width of 8 gives "hello"
     * and "world".
     */
    public static ArrayList<String> clampString(String value, int maxWidth) {
        ArrayList<String> res = new ArrayList<>();
        int idx = 0;

        if (!TextUtils.isEmpty(value)) {
            if (value.length() < maxWidth) {
                res.add(value);
            } else {
                while (value.length() > 0) {
                    if (value.length() <= maxWidth) {
                        res.add(value);
                        break;
                    }

                    idx = value.lastIndexOf(" ", maxWidth);
                    if (idx == -1) {
                        idx = maxWidth;
                    }
                    res.add(value.substring(0, idx));
                    value = value.substring(idx).trim();

                }
            }
        }
        return res;
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to an SFA folder under external storage, creating
     * the folder if needed; file and I/O errors are logged and not thrown.
     */
    public static void saveToSdCard(Bitmap bm, String image_name) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        String sfa_path = extStorageDirectory + "/SFA";
        File folder = new File(Environment.getExternalStorageDirectory() + "/SFA");
        if (!folder.exists()) {
            folder.mkdir();
        }
        File file = new File(sfa_path, "/" + image_name);
        OutputStream outStream;
        try {
            outStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            P.ls(" Image Saved to SD");
            P.ls("height = " + bm.getHeight() + ", width = " + bm.getWidth());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            P.ls("FileNotFoundException: " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            P.ls("IOException: " + e.toString());
        }
    }

    /**
     * Formats the date with Utils.DATEFORMATPRINT, then turns the numeric month into an
     * abbreviation.
     */
    public static String formatDateForPrint(Date date) {
        String printDate = Utils.DATEFORMATPRINT.format(date);
        return formatMonth(printDate);
    }

    /**
     * Same as formatDateForPrint, but with Utils.SHORTDATEFORMATPRINT.
     */
    public static String formatShortDateForPrint(Date date) {
        String printDate = Utils.SHORTDATEFORMATPRINT.format(date);
        return formatMonth(printDate);
    }

    /**
     * A month is replaced only when it appears between slashes, e.g. "/03/" becomes "/Mar/"; text
     * without that shape is returned unchanged.
     */
    private static String formatMonth(String date) {
        return date.replace("/01/", "/Ian/")
                .replace("/02/", "/Feb/")
                .replace("/03/", "/Mar/")
                .replace("/04/", "/Apr/")
                .replace("/05/", "/Mai/")
                .replace("/06/", "/Iun/")
                .replace("/07/", "/Iul/")
                .replace("/08/", "/Aug/")
                .replace("/09/", "/Sep/")
                .replace("/10/", "/Oct/")
                .replace("/11/", "/Noe/")
                .replace("/12/", "/Dec/");

    }


}
