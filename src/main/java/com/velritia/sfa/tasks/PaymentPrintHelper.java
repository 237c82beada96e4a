/*
 * Filters payments against a per-event copy limit, sends the allowed ones to the printer named in
 * the shared preferences, and records successful prints. `print` splits the ids into allowed and
 * rejected lists using counts from `DatabaseManager`. It tells the user about any rejected ones,
 * either with a print-request dialog or with a toast. It then wraps the caller's `PrintEvents` so
 * that a success raises the print counts, and for event type 1 it marks any accepted print request
 * as consumed. `getStampFileName` separately picks a stamp bitmap from a configured partner name.
 */
package com.velritia.sfa.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.DbManagerRegistry;
import com.velritia.sfa.db.DocumentPrintRequest;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.popup.DocumentPrintRequestDialogFragment;
import com.velritia.sfa.printer.BluetoothPCLPrint;
import com.velritia.sfa.printer.Printer;
import com.velritia.sfa.printer.PrinterDPP450;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentPrintHelper {
    /**
     * A single id is wrapped in a one-element array, so both overloads share the same filtering
     * and dispatch.
     */
    public static void print(Activity context, String objectId, PrintEvents event, int eventType) {
        print(context, new String[] { objectId }, event, eventType);
    }

    public static void print(Activity context, final String[] paymentIds, final PrintEvents event, final int eventType) {
        int maxPrintNo = 0;

        // Event type 2 takes its limit from the bordereau setting, and every other type uses the
        // general payment limit.
        if (eventType == 2) {
            maxPrintNo = FastParams.getPAYMENT_BORDEREAU_MAX_PRINT_NO();
        }
        else {
            maxPrintNo = FastParams.getPAYMENT_MAX_PRINT_NO();
        }

        List<String> paymentIdsRejected = new ArrayList<String>();

        String[] paymentIdsToPrint;

          // A limit of zero turns filtering off, so every id is passed on and none is rejected.
          if (maxPrintNo == 0) {
              paymentIdsToPrint = paymentIds;
          }
          else {
              List<String> objectIdsToPrint = new ArrayList<String>();

              for (String objectId : paymentIds) {
                  boolean bordereauExists = false;

                  if (DatabaseManager.getPaymentPrintCountByEventType(objectId, 2) > 0) bordereauExists = true;

                  // `&&` binds tighter than `||`, so an id passes when it has no bordereau and is
                  // under the limit, or when it has an accepted print request. For example, with a
                  // limit of 2, one earlier print and no bordereau, 2 > 1 lets it through. If a
                  // bordereau exists, only an accepted request lets it through.
                  if (!bordereauExists &&
                          maxPrintNo > DatabaseManager.getPaymentPrintCountByEventType(objectId, eventType) ||
                          DatabaseManager.getAcceptedPrintRequestsCount(objectId) > 0)
                      objectIdsToPrint.add(objectId);
                  else
                      paymentIdsRejected.add(objectId);
              }

              paymentIdsToPrint = objectIdsToPrint.toArray(new String[objectIdsToPrint.size()]);
          }

        // A final copy of the filtered ids, so the anonymous callback below can read them.
        final String[] paymentIds1 = paymentIdsToPrint;

        // Counts are raised only on success, and only through printers that take this callback;
        // the hp and mirivo branches never call it.
        PrintEvents localEvent = new PrintEvents() {
            @Override
            public void onPrintFinished(boolean success, String[] objectIds) {
                if (success) {
                    // Increments the counts for the filtered ids held in this method, not for the
                    // `objectIds` the printer reports back.
                    for (String objectId : paymentIds1) {
                        DatabaseManager.incrementPaymentPrintNumber(objectId, eventType);
                        // For event type 1, a print that an accepted request allowed marks that
                        // request as consumed and dated.
                        if (eventType == 1) {
                            String printRequestObjectId = DatabaseManager.getAcceptedPrintRequest(objectId);

                            if (!TextUtils.isEmpty(printRequestObjectId)) {
                                Map<String, Object> key = new HashMap<String, Object>();
                                key.put("ObjectId", printRequestObjectId);
                                DocumentPrintRequest dpr = (DocumentPrintRequest) DbManagerRegistry.get(DocumentPrintRequest.class).load(key);

                                dpr.resetState();
                                dpr.setPrintDate(new Date());
                                dpr.setRequestConsumed(1);
                                dpr.getUnitOfWork().setObjectState("None");
                                DbManagerRegistry.get(DocumentPrintRequest.class).save(dpr);
                            }
                        }
                    }
                }

                // The caller's listener is told about failures as well as successes, and a null
                // listener is skipped.
                if (event != null) {
                    event.onPrintFinished(success, objectIds);
                }
            }
        };

        // When exactly one payment was asked for under event type 1 and it was rejected, a
        // print-request dialog opens instead of the toast.
        if (eventType == 1 && paymentIds.length == 1 && paymentIdsRejected.size() == 1) {
            PaymentPrintHelper.showDocumentPrintRequest(context, paymentIds[0]);
        } else if (paymentIdsRejected.size() > 0) {
            Toast.makeText(context, "A fost depasit numarul de copii permise!", Toast.LENGTH_LONG).show();
        }

        // If every id was rejected, no printer object is created.
        if (paymentIdsToPrint.length > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String printerType = prefs.getString("PrinterType", "");
            final String printerAddress = prefs.getString("printMACAddress", "");

            // "zebra" must match exactly, while the later types match by substring; any unmatched
            // or empty type goes to the Intermec path.
            if (printerType.equals("zebra")) {
                // The boolean is true only for event type 2.
                new Printer(context, paymentIdsToPrint, localEvent, eventType == 2);
            } else if (printerType.equals("hp")){
                new BluetoothPCLPrint(context, paymentIdsToPrint);
            } else if (printerType.contains("mirivo")){
                new PrinterDPP450(context, paymentIdsToPrint, "I", printerAddress, null);
            } else if (printerType.contains("sunphor") || printerType.contains("rego")) {
                // The ids travel as one comma-joined argument, so `["a","b"]` becomes `"a,b"`.
                new ESCPOSPrint(context, 1, printerAddress, localEvent).execute(new String[]{TextUtils.join(",", paymentIdsToPrint)});
            } else {
                new IntermecPrint(context, 1, printerAddress, localEvent).execute(new String[]{TextUtils.join(",", paymentIdsToPrint)});
            }
        }
    }

    private static void showDocumentPrintRequest(Activity context, String documentObjectId) {
        DocumentPrintRequestDialogFragment dialog = DocumentPrintRequestDialogFragment.newInstance(context, documentObjectId, null);
        dialog.show(context.getFragmentManager(), "DocumentComments");
    }

    /**
     * Lowercases the `SFA_SelfPartnerName` parameter, tests it against the substrings in order and
     * returns the file for the first match. If nothing matches, including an empty name, it
     * returns the default `stampila.bmp`.
     */
    public static String getStampFileName() {
        String stampFileName = "stampila.bmp";
        String clientName = Params.getParam("SFA_SelfPartnerName", "").toLowerCase();

        if (clientName.contains("northwind"))
            stampFileName = "stampila_northwind.bmp";
        else if (clientName.contains("bluefield"))
            stampFileName = "stampila_bluefield.bmp";
        else if (clientName.contains("stonebridge"))
            stampFileName = "stampila_stonebridge.bmp";
        else if (clientName.contains("lakeside"))
            stampFileName = "stampila_lakeside.bmp";
        else if (clientName.contains("greenhill"))
            stampFileName = "stampila_greenhill.bmp";
        else if (clientName.contains("riverton"))
            stampFileName = "stampila_riverton.bmp";

        return stampFileName;
    }
}
