/*
 * Produces the export text for one payment bordereau. The constructor reads the header row, writes
 * an opening tag with the id, optional bank fields and document date, and sets info1 to the
 * reformatted document date, info2 to the bank name and info3 to the bank account.
 * getExportableString then appends one self-closing detail element per payment row, plus the
 * closing tag, and caches the result. The header must be present before the detail is appended, so
 * a missing header row stops construction with EmptyObjectException.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;
import android.util.Log;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

import java.text.ParseException;

import org.acra.ACRA;

public class DSPaymentBordereau implements Exportable {

    public static final String PAYMENTBORDEREAU_TAG = "PaymentBordereau";
    /**
     * The tags are built from pre-escaped pieces. START_TAG plus a name leaves the tag open for
     * attributes, and for example PAYMENTBORDEREAU_END_TAG becomes "&lt;/PaymentBordereau&gt;".
     */
    public static final String START_TAG = "&lt;";
    public static final String END_TAG = "&gt;";
    public static final String PAYMENTBORDEREAU_START_TAG = START_TAG + PAYMENTBORDEREAU_TAG;
    public static final String PAYMENTBORDEREAU_END_TAG = START_TAG + "/" + PAYMENTBORDEREAU_TAG + END_TAG;

    private Context context;
    private String info1, info2, info3;
    private String objectId;
    private String exportableString;
    StringBuilder dataBuilder;
    private int isOnline;

    public DSPaymentBordereau(Context context, String objectId) throws EmptyObjectException {
        this.context = context;
        this.objectId = objectId;
        dataBuilder = new StringBuilder();
        TCursor cursor = DatabaseManager.getPaymentBordereauToExport(objectId);

        // Only the first row is read. The cursor is closed inside this branch, after the last
        // column read.
        if (cursor.moveToFirst()) {
            for (String col : cursor.getColumnNames()) {
                Log.d("MSG", col + ": " + cursor.getString(col));
            }
            dataBuilder.append(PAYMENTBORDEREAU_START_TAG);

            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PaymentBordereauId", cursor.getString("PaymentBordereauId"), true));

            // BankId and BankAccountId are left out when null or empty, not written with empty
            // values.
            if (cursor.getString("BankId") != null && !cursor.getString("BankId").isEmpty())
                dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("BankId", cursor.getString("BankId"), true));

            if (cursor.getString("BankAccountId") != null && !cursor.getString("BankAccountId").isEmpty())
                dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("BankAccountId", cursor.getString("BankAccountId"), true));

            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DocumentDate", cursor.getString("DocumentDate"), true));

            // Closes the opening tag, so the detail elements appended later become its children.
            dataBuilder.append(END_TAG);

            // add info
            try{
                // Reparses DocumentDate from DBDATEFORMAT and formats it with BODBDATEFORMAT. On a
                // ParseException, info1 stays null, the error is reported silently through ACRA,
                // and construction goes on.
                info1 = Utils.BODBDATEFORMAT.format(Utils.DBDATEFORMAT.parse(cursor.getString("DocumentDate")));
            }catch (ParseException e){
                e.printStackTrace();
                ACRA.getErrorReporter().handleSilentException(e);
            }
            info2 = cursor.getString("BankName");
            info3 = cursor.getString("BankAccount");
            cursor.close();
        }
        // An empty builder means the cursor had no row, so a missing bordereau fails here.
        if (dataBuilder.length() == 0)
            throw new EmptyObjectException();
        if (dataBuilder != null) {
            Log.i("MSG", dataBuilder.toString());
        }
    }

    @Override
    public String getExportableString() {
        // The detail query runs only on the first call with a non-empty header. Later calls return
        // the cached text.
        if (exportableString == null && dataBuilder.length() > 0) {
            PaymentBordereauDetail dsod = new PaymentBordereauDetail(context, objectId);
            dataBuilder.append(dsod.getExportableString());
            dataBuilder.append(PAYMENTBORDEREAU_END_TAG);
            exportableString = dataBuilder.toString();
        }
        Log.i("MSG", "DSORDER: " + exportableString);
        return exportableString;
    }

    @Override
    public String getInfo1() {
        return info1;
    }

    @Override
    public String getInfo2() {
        return info2;
    }

    @Override
    public String getInfo3() {
        return info3;
    }

    @Override
    public int getIsOnline() {
        return isOnline;
    }

    /**
     * A non-static inner class that writes one PaymentBordereauDetail element for each payment row
     * of the bordereau. Its summary getters return null and 0.
     */
    class PaymentBordereauDetail implements Exportable {
        public static final String PAYMENTBORDEREAUDETAIL_TAG = "PaymentBordereauDetail";
        public static final String PAYMENTBORDEREAUDETAIL_START_TAG = START_TAG + PAYMENTBORDEREAUDETAIL_TAG;
        /**
         * Each detail element self-closes, so the end tag is only "/&gt;".
         */
        public static final String PAYMENTBORDEREAUDETAIL_END_TAG = "/" + END_TAG;

        private Context context;
        private String objectId;
        private String exportableString;

        PaymentBordereauDetail(Context context, String objectId) {
            this.context = context;
            this.objectId = objectId;
        }

        @Override
        public String getExportableString() {
            if (exportableString == null) {
                StringBuilder dataBuilder = new StringBuilder();

                // With no rows, the detail text is empty, and the header is followed directly by
                // the end tag.
                TCursor cursor = DatabaseManager.getPaymentBordereauDetailToExport(objectId);
                if (cursor.moveToFirst()) {
                    do {
                        for (String col : cursor.getColumnNames()) {
                            Log.d("MSG", col + ": " + cursor.getString(col));
                        }
                        dataBuilder.append(PAYMENTBORDEREAUDETAIL_START_TAG);
                        // PaymentId and Amount are written exactly as read, with no number
                        // formatting.
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PaymentId", cursor.getString("PaymentId"), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Amount", cursor.getString("Amount"), true));
                        dataBuilder.append(PAYMENTBORDEREAUDETAIL_END_TAG);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                exportableString = dataBuilder.toString();
                Log.i("MSG", "PaymentBordereauDetail: " + exportableString);
            }
            return exportableString;
        }

        @Override
        public String getInfo1() {
            return null;
        }

        @Override
        public String getInfo2() {
            return null;
        }

        @Override
        public String getInfo3() {
            return null;
        }

        @Override
        public int getIsOnline() {
            return 0;
        }

    }
}
