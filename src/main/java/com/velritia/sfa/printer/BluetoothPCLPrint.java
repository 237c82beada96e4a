/*
 * Constructing the object starts the print. With Bluetooth on, it reads the saved printer address
 * and runs printAsyncPCL; otherwise it only shows an alert. The task opens the socket and writes a
 * reset and the page format, then the A4 text of every document in order, then a closing reset,
 * and reports one of three result strings. onPostExecute turns the string into a toast or, on
 * success only, into print-count increments, and always closes the progress dialog.
 */
package com.velritia.sfa.printer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.obsolete.printer.PrinterA4Configuration;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Prints documents as A4 pages on an HP (PCL) printer over Bluetooth: the page text of
 * PrinterA4Configuration goes through an RFCOMM socket to the invoice printer chosen in the
 * options. Printing starts from the constructor and runs in the background; on success each
 * document's print count goes up by one.
 */
public class BluetoothPCLPrint {

	private static final String ESC = "\u001B";
	/** Printer reset, which also starts and ends a PCL job. */
	private static final String PCL_RESET = ESC + "E";
	/** 16.67 characters and 8 lines per inch, so the 135 x 68 text page fits on A4. */
	private static final String PCL_PAGE_FORMAT = ESC + "(s16.67H" + ESC + "&l8D";

	private Context context;
	private String[] objectIds;

	public BluetoothPCLPrint(Context context, String[] objectIds) {
		this.context = context;
		this.objectIds = objectIds;
		if (PrinterFactory.isBTOn()) {
			// A missing preference gives null, which getRemoteDevice rejects with
			// IllegalArgumentException; that path ends as "ERROR OPENING".
			String printerAddress = PreferenceManager.getDefaultSharedPreferences(context)
					.getString("invoicePrintMACAddress", null);
			new printAsyncPCL(printerAddress).execute();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.enableBlueTooth));
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		}
	}

	/**
	 * The result strings link doInBackground and onPostExecute; both must use the same spelling,
	 * including "SUCCES".
	 */
	class printAsyncPCL extends AsyncTask<Void, Integer, String> {
		String printerAddress;
		final ProgressDialog dialog;

		public printAsyncPCL(String printerAddress) {
			this.printerAddress = printerAddress;
			dialog = new ProgressDialog(context);
			dialog.setMessage("Printare...");
		}

		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			BluetoothSocket socket = null;
			try {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice device = adapter.getRemoteDevice(printerAddress);
				// The standard Serial Port Profile UUID.
				socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
				// Discovery is cancelled before connect because an ongoing scan slows an RFCOMM
				// connection.
				adapter.cancelDiscovery();
				socket.connect();
			} catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
				Utils.handleSilentException(e);
				// The socket is still null here when the failure came before it was created;
				// closeBluetoothConnection skips null.
				closeBluetoothConnection(socket);
				return "ERROR OPENING";
			}
			try {
				OutputStream out = socket.getOutputStream();
				out.write((PCL_RESET + PCL_PAGE_FORMAT).getBytes());
				for (String objectId : objectIds) {
					// getBytes uses the platform default charset. A write failure on any document
					// stops the loop, so later documents are not sent and no count is incremented.
					out.write(PrinterA4Configuration.prepareForA4Print(objectId).getBytes());
				}
				out.write(PCL_RESET.getBytes());
				out.flush();
				return "SUCCES";
			} catch (IOException e) {
				e.printStackTrace();
				Utils.handleSilentException(e);
				return "ERROR WRITING";
			} finally {
				// Runs on both the success and the write-failure path, so the socket is closed
				// after every write attempt.
				closeBluetoothConnection(socket);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ERROR OPENING")) {
				Toast.makeText(context, "Imprimanta nu a putut fi pornita", Toast.LENGTH_LONG).show();
			} else if (result.equals("ERROR WRITING")) {
				Toast.makeText(context, "Printare nereusita.", Toast.LENGTH_LONG).show();
			} else if (result.equals("SUCCES")) {
				// Counts are updated on the main thread after the socket is closed, and only when
				// every document was written.
				for (String objectId : objectIds) {
					DatabaseManager.incrementDocumentPrintNumber(objectId, 1);
				}
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		private void closeBluetoothConnection(BluetoothSocket socket) {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
