/*
 * Prints a list of fiscal notes on a Bluetooth fiscal printer, one note at a time, by passing each
 * note as numbered text lines in intent extras to an external printer activity. print() shows a
 * non-cancelable dialog fragment, and its first onResume starts a background job. The job finds
 * the paired printer, builds the intent for the next unprinted note and launches it for a result.
 * onActivityResult checks the returned key and the per-line responses and sets printedOK and
 * jobHasFinished. The onResume that follows then advances lastFiscaNoteIndex and restarts the job
 * while notes remain. The job and the result handler share linesNo, which must still hold the last
 * sent note's line count when its result arrives.
 */
package com.velritia.sfa.printer;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.TDialogFragment;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FiscalNote;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.Utils;

public class PrinterMirivoDP50 {
    public static void print(Context context, String[] fiscalNoteIds, String printerAddress, Runnable afterEvent) {
        PrinterDialog df = new PrinterDialog();
        df.setFiscalNoteIds(fiscalNoteIds);
        df.setPrinterAddress(printerAddress);
        df.setAfterEvent(afterEvent);
        df.setCancelable(false);
        // The context must be a FragmentActivity, because the dialog is shown through its support
        // fragment manager; setCancelable(false) stops back or outside taps from closing it
        // mid-print.
        df.show(((FragmentActivity) context).getSupportFragmentManager(), "PrinterDatecsDP50");
    }

    public static class PrinterDialog extends TDialogFragment {
        /**
         * Intent action of the external activity that talks to the printer; it receives EcrName,
         * EcrKey and the BonL lines, and it returns returnKey1 and the RspL lines.
         */
        public static final String ENRG_ACTIVITY = "enrg.ecrbt.Enrg_EcrBtActivity";
        private String[] mFiscalNoteIds;
        private String printerAddress;
        /**
         * Index of the closing line of the note last sent, which equals its item count;
         * onActivityResult reads RspL0 through RspL<linesNo>.
         */
        private int linesNo = 0;
        /**
         * Set after the first onResume so that later resumes, such as returning from the printer
         * or Bluetooth screens, don't start a second job for the same note.
         */
        private boolean jobStartedFirstTime = false;
        /**
         * Decides in onResume whether the button panel is shown or hidden.
         */
        private boolean jobHasFinished = false;
        /**
         * Only the ExCode_EndBon return key sets this true, and any failing response line clears
         * it; onResume reads it to move to the next note.
         */
        private boolean printedOK = false;
        /**
         * Index in mFiscalNoteIds of the last note printed OK, or -1 before any; the job always
         * prints the note after it.
         */
        private int lastFiscaNoteIndex = -1;
        private Runnable afterEvent;

        /**
         * Request codes that let onActivityResult tell the Bluetooth-enable result apart from the
         * print result.
         */
        private static final int ENABLE_BLUETOOTH_REQUEST_CODE = 9992;
        private static final int PRINT_REQUEST_CODE = 9991;
        public final static int FISCAL_PRINTER_TYPE_ID = 1;

        /**
         * Runs on a worker thread started by startJob, touches views only through runOnUiThread,
         * and sends at most one note per run.
         */
        Runnable job = new Runnable() {

            @Override
            public void run() {
                linesNo = 0;
                jobHasFinished = false;
                String printerName = null;
                // A null adapter takes the same path as a disabled one and asks the user to turn
                // Bluetooth on.
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

                if (bluetooth != null && bluetooth.isEnabled()) {
                    for (BluetoothDevice device : bluetooth.getBondedDevices()) {
                        // The bonded device's name is what the printer activity gets as EcrName.
                        // If no paired device matches the address, nothing is sent and the status
                        // text tells the user so.
                        if (device.getAddress().equalsIgnoreCase(printerAddress)) {
                            printerName = device.getName();
                        }
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((CheckBox) getDialog().getWindow().getDecorView().getRootView().findViewById(R.id.bluetooth_status)).setChecked(true);
                        }
                    });
                    if (printerName != null) {
                        // Read from the default shared preferences and passed to the printer
                        // activity as EcrKey.
                        String printerLicense = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("fiscalNotesLicenseKey", "");

                        // Guards the end of the list: with two ids and lastFiscaNoteIndex at 1
                        // there is no next note, so only a status message is shown.
                        if ((lastFiscaNoteIndex + 1) < mFiscalNoteIds.length) {
                            FiscalNote bon = DatabaseManager.getFiscalNoteById(mFiscalNoteIds[lastFiscaNoteIndex + 1]);
                            // Fills the note's invoice items for printer type 1 before
                            // getInvoiceItems is read below.
                            DatabaseManager.fillFiscalNoteDetails(bon, FISCAL_PRINTER_TYPE_ID);
                            Intent pr = new Intent(ENRG_ACTIVITY);
                            pr.putExtra("EcrName", printerName);
                            pr.putExtra("EcrKey", printerLicense);
                            boolean hasError = false;
                            String vatCode;

                            // Each item becomes extra BonL0, BonL1 and so on, in order; after a
                            // full loop linesNo equals the item count, and the closing line below
                            // uses it as its index.
                            for (linesNo = 0; linesNo < bon.getInvoiceItems().size(); linesNo++) {
                                vatCode = bon.getInvoiceItems().get(linesNo).getFiscalPrinterVATCode();
                                // A VAT code that is empty or not all digits stops the note:
                                // nothing is sent, the item's VAT percent is reported and the
                                // buttons are shown so the user can leave.
                                if (TextUtils.isEmpty(vatCode) || !TextUtils.isDigitsOnly(vatCode)) {
                                    hasError = true;
                                    final Item detail = bon.getInvoiceItems().get(linesNo);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((TextView) getDialog().getWindow().getDecorView().getRootView().findViewById(R.id.txt_print_status)).setText("Nu s-a putut identifica grupa de TVA pentru cota " + Double.toString(detail.getVATPercent().doubleValue()) + " !");
                                            showButtonsPanel();
                                        }
                                    });
                                    break;
                                }

                                String prodName = bon.getInvoiceItems().get(linesNo).getName();
                                // The template carries the item name, price with VAT (two-decimal
                                // format), quantity (three-decimal format) and VAT code, in that
                                // order; the other fields are fixed text.
                                pr.putExtra("BonL" + linesNo, String.format(
                                        "S,1,______,_,__;%s;%s;%s;1;1;%s;0;0;",
                                        prodName,
                                        Utils.TWODDISPLAYFORMAT.format(bon.getInvoiceItems().get(linesNo).getPriceWithVAT()),
                                        Utils.THREEDFORMAT.format(bon.getInvoiceItems().get(linesNo).getQuantity()),
                                        vatCode


                                ));
                            }

                            if (!hasError) {
                                // Example: three items fill BonL0 to BonL2, so this closing line
                                // becomes BonL3 and the result is checked for RspL0 to RspL3.
                                pr.putExtra("BonL" + linesNo, "T,1,______,_,__;0;0.00;;;;");
                                // The print outcome comes back to onActivityResult under
                                // PRINT_REQUEST_CODE.
                                startActivityForResult(pr, PRINT_REQUEST_CODE);
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) getDialog().getWindow().getDecorView().getRootView().findViewById(R.id.txt_print_status)).setText("Nu s-a putut identifica bonul pentru tiparit!");
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No matching paired printer ends the job here, so the flag is set
                                // and the panel is shown for the user to close the dialog.
                                jobHasFinished = true;
                                ((TextView) getDialog().getWindow().getDecorView().getRootView().findViewById(R.id.txt_print_status)).setText("Imprimanta nu a fost gasita printre dispozitivele Bluetooth asociate!");
                                showButtonsPanel();
                            }
                        });
                    }
                } else {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The user's answer returns to onActivityResult; on success the whole job
                    // reruns from the start.
                    startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH_REQUEST_CODE);
                }
            }
        };

        public void setFiscalNoteIds(String[] fiscalNoteIds) {
            this.mFiscalNoteIds = fiscalNoteIds;
        }

        public void setPrinterAddress(String printerAddress) {
            this.printerAddress = printerAddress;
        }

        public void setAfterEvent(Runnable afterEvent) {
            this.afterEvent = afterEvent;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Refusing Bluetooth only marks the job finished; the onResume that follows shows the
            // button panel.
            if (resultCode != Activity.RESULT_OK && requestCode == ENABLE_BLUETOOTH_REQUEST_CODE) {
                jobHasFinished = true;
            } else if (resultCode == Activity.RESULT_OK && requestCode == ENABLE_BLUETOOTH_REQUEST_CODE) {
                startJob();
            } else if (resultCode == Activity.RESULT_OK && requestCode == PRINT_REQUEST_CODE) {
                boolean logError = false;
                StringBuilder strb = new StringBuilder();
                // ExCode_No_Init clears printedOK, and any other unknown key is kept only for the
                // error report.
                if (data.hasExtra("returnKey1")) {
                    String returnKey = data.getExtras().getString("returnKey1");
                    if ("ExCode_EndBon".equalsIgnoreCase(returnKey)) {
                        printedOK = true;
                        strb.append("\n" + returnKey);
                    } else if ("ExCode_No_Init".equalsIgnoreCase(returnKey)) {
                        printedOK = false;
                        strb.append("\n" + returnKey);
                    } else {
                        strb.append("\n" + returnKey);
                        logError = true;
                    }
                    Log.d("ECR", String.format("returnKey1=%s", data.getExtras().getString("returnKey1")));
                }

                // The inclusive bound expects linesNo+1 responses: one per item line plus the
                // closing line.
                for (int i = 0; i <= linesNo; i++) {
                    String rspL = String.format("RspL%d", i);
                    String lineInfo;
                    if (data.hasExtra(rspL)) {
                        lineInfo = data.getExtras().getString(rspL);
                        strb.append("\n" + lineInfo);
                        Log.d("ECR", String.format("%s=%s", rspL, lineInfo));

                        if (lineInfo.startsWith("S,") || lineInfo.startsWith("T,")) {
                            // A response passes only when it starts with S, or T, has at least 16
                            // characters and has characters 13 and 14 reading Ok, ignoring case.
                            // In the sent templates those positions are the two-character field
                            // before the first semicolon. A missing response fails the same way.
                            if (lineInfo.length() < 16 || !(lineInfo.substring(13, 15).equalsIgnoreCase("Ok"))) {
                                printedOK = false;
                                logError = true;
                            }
                        } else {
                            printedOK = false;
                            logError = true;
                        }
                    } else {
                        printedOK = false;
                        logError = true;
                    }
                }

                jobHasFinished = true;

                if (logError) {
                    // The report carries the whole gathered text, the return key and every
                    // response, not only the first bad line.
                    Utils.handleSilentException(new Exception(strb.toString()));
                }


                // This runs before the onResume that follows, which uses printedOK to decide
                // whether to print the next note.
                if (printedOK) {
                    ((TextView) getDialog().getWindow().getDecorView().getRootView().findViewById(R.id.txt_print_status)).setText("Tiparit OK!");
                } else {
                    ((TextView) getDialog().getWindow().getDecorView().getRootView().findViewById(R.id.txt_print_status)).setText("Eroare ecr: " + strb.toString());
                }

            } else if (resultCode != Activity.RESULT_OK && requestCode == PRINT_REQUEST_CODE) {
                // A cancelled or failed printer activity ends the job without a retry.
                jobHasFinished = true;
                ((TextView) getDialog().getWindow().getDecorView().getRootView().findViewById(R.id.txt_print_status)).setText("Eroare ecr: Eroare driver imprimanta fiscala!");
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The panel stays hidden while a job runs, so the user can't close the dialog
            // mid-print.
            if (jobHasFinished) {
                showButtonsPanel();
            } else {
                hideButtonsPanel();
            }

            if (!jobStartedFirstTime) {
                startJob();
                jobStartedFirstTime = true;
            }

            // Android delivers onActivityResult before onResume, so a successful note advances the
            // index here; if another note remains, printedOK is cleared and the job restarts for
            // it.
            if (printedOK) {
                lastFiscaNoteIndex = lastFiscaNoteIndex + 1;
                if (mFiscalNoteIds.length > (lastFiscaNoteIndex + 1)) {
                    printedOK = false;
                    startJob();
                }
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            P.inf(new StringBuilder().append(getClass().getName()).append(".onCreateDialog(savedInstanceState ").append(savedInstanceState == null ? "null" : "notNull").append(")").toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Tiparire bon");
            // Views looked up later by id (bluetooth_status, txt_print_status and buttonPanel) are
            // searched from this dialog window's root view.
            builder.setView(R.layout.dialog_printer_mirivo_dp50);

            // Add the buttons
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Only once a note has printed; lastFiscaNoteIndex advances on each success.
                    if (afterEvent != null && lastFiscaNoteIndex >= 0) {
                        afterEvent.run();
                    }
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        private void showButtonsPanel() {
            setButtonsPanelVisibility(View.VISIBLE);
        }

        private void hideButtonsPanel() {
            setButtonsPanelVisibility(View.GONE);
        }

        private void setButtonsPanelVisibility(int visibility) {
            // Needs the dialog to exist already; it is called from onResume and from runnables
            // posted to the UI thread.
            View buttonsPanel = getDialog().getWindow().getDecorView().getRootView().findViewById(R.id.buttonPanel);
            buttonsPanel.setVisibility(visibility);
        }

        private void startJob() {
            // Each call starts a new thread, so the Bluetooth lookup and the database reads stay
            // off the UI thread.
            Thread th = new Thread(job);
            th.start();
        }
    }
}
