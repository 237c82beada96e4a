/*
 * Prints one or more documents to a Bluetooth printer, using either a plain RFCOMM socket or the
 * Epson I/O library depending on the SFA_Obsolete_UseEpsonInvoicePrint parameter. The constructor
 * stores its arguments and immediately calls doPrintLogic, which first requires Bluetooth to be
 * on. It then prints to the given address, or on the Epson path to the address saved under
 * printMACA4Address, opening a device search and selection dialog when none is saved. Picking a
 * device saves its address and reruns doPrintLogic. The inner AsyncTask writes each document's
 * bytes off the UI thread, then shows the outcome, bumps print counts and fires the callback on
 * success.
 */
package com.velritia.sfa.printer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.obsolete.printer.PrinterA4Configuration;
import com.epson.epsonio.EpsonIo;
import com.epson.epsonio.EpsonIoException;
import com.epson.epsonio.Finder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class MatrPrint {
	// Bluetooth interface type for the Epson finder and port
	private int mInterface = 258;
	/**
	 * Device addresses shown in the selection dialog; rebuilt on every showDeviceSelectDialog call
	 * and read by index in the item click handler.
	 */
	private String mList[] = null;
	Context context;
	/**
	 * When true, writes are skipped on both paths, the Epson port is never opened or closed, the
	 * search is skipped, and a successful result neither counts prints nor calls back.
	 */
	boolean debug = false;
	/**
	 * Documents to print; both print methods loop over this array, and each entry goes to the byte
	 * builders and later to incrementDocumentPrintNumber.
	 */
	String[] objectIds;
	/**
	 * Printer address used when the Epson parameter is false; the Epson path uses the saved
	 * preference instead.
	 */
	String deviceAddress;
	/**
	 * Address last picked in the dialog, also written to the printMACA4Address preference.
	 */
	private String mDeviceListString;
	/**
	 * Optional; when set, OnSuccess runs after each id's print count is stored.
	 */
	public Callback mCallback;

	public interface Callback {
		public void OnSuccess();
	}

	/**
	 * Construction starts the print at once through doPrintLogic, so it must happen on the UI
	 * thread with a context that can show dialogs, since AsyncTask.execute and AlertDialog both
	 * need that.
	 */
	public MatrPrint(Context context, String[] objectIds, String deviceAddress, Callback c) {
		this.context = context;
		this.objectIds = objectIds;
		this.mCallback = c;
		this.deviceAddress = deviceAddress;
		doPrintLogic(objectIds);
	}

	/**
	 * Starts a search with a null filter, waits one second, then hands over to
	 * showDeviceSelectDialog, which starts its own search; if the start or the wait fails here,
	 * the user only gets a toast and nothing is printed.
	 */
	private void findPrinter() {
		mList = null;
		try {
			P.inf("Start Finder.start");
			Finder.start(this.context, mInterface, null);
			P.inf("End Finder.start");
			Thread.sleep(1000);
			showDeviceSelectDialog();
		} catch (EpsonIoException e) {
			Toast.makeText(context, "Cautare intrerupta.",
					Toast.LENGTH_LONG).show();
			Utils.handleSilentException(e);
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Utils.handleSilentException(e);
			Toast.makeText(context, "Conexiune intrerupta.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a non-cancelable device list: the saved address is the fallback list, replaced by the
	 * search result when the search succeeds. Tapping an item saves it and prints, Refresh
	 * rebuilds the dialog through mHandler, and Cancel stops the search without printing.
	 */
	private void showDeviceSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("Select Device...");
		builder.setCancelable(false);
		SharedPreferences sharePreff = PreferenceManager
				.getDefaultSharedPreferences(this.context);

		String oldMACAddress = null;
		oldMACAddress = sharePreff.getString("printMACA4Address", null);
		// The older invoicePrintMACAddress key is read only when the A4 key is absent, while a
		// chosen device is always saved under the A4 key.
		if (oldMACAddress == null) {
			// backward compatibility
			oldMACAddress = sharePreff.getString("invoicePrintMACAddress", null);
		}
		// This fallback list survives only when the search below throws; a successful getResult
		// replaces it, so the saved address then appears only if the search reports it again.
		if (oldMACAddress != null) {
			mList = new String[] { oldMACAddress };
		} else {
			mList = new String[] {};
		}
		try {
			P.inf("Start Finder.start");
			Finder.start(this.context, mInterface, "");
			P.inf("End Finder.start");
			Thread.sleep(1000);
			P.inf("Start Finder.getresult");
			mList = Finder.getResult();
			P.inf("End Finder.getresult");
			P.inf("stop Finder.stop");
			Finder.stop();
			P.inf("Stop Finder.stop");
			P.ls("SUCCESS");
		} catch (EpsonIoException e) {
			P.ls(" failure ");
			e.printStackTrace();
			Utils.handleSilentException(e);
		} catch (InterruptedException e) {
			P.ls(" failure ");
			e.printStackTrace();
			Utils.handleSilentException(e);
		}

		builder.setItems(mList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Indexes the array that was current when this dialog was built; Refresh reassigns
				// mList before building a new dialog.
				mDeviceListString = mList[which];

				try {
					P.inf("stop Finder.stop");
					Finder.stop();
					P.inf("Stop Finder.stop");
					P.ls("SUCCESS");
					SharedPreferences sharePreff = PreferenceManager
							.getDefaultSharedPreferences(context);
					// commit writes synchronously, so the following doPrintLogic call finds this
					// address and prints instead of searching again.
					sharePreff.edit().putString("printMACA4Address", mDeviceListString).commit();
					doPrintLogic(objectIds);
				} catch (EpsonIoException e) {
					P.ls("bad:(");
					e.printStackTrace();
					Utils.handleSilentException(e);
				}
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Posting message 0 makes mHandler rebuild the dialog with a fresh search
						// after this button closes the current one.
						Message msg = mHandler.obtainMessage(0);
						mHandler.sendMessageAtTime(msg, SystemClock.uptimeMillis());
					}
				});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A failure to stop is swallowed; cancelling never prints.
							Finder.stop();
						} catch (EpsonIoException e) {
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * With Bluetooth off, a notice is shown and nothing prints; with it on, the Epson parameter
	 * chooses the route.
	 */
	public void doPrintLogic(String[] mObjId) {
		if (PrinterFactory.isBTOn()) {

			// Parameter false: print to the constructor's deviceAddress without searching or
			// reading preferences.
			if (!Params.getBooleanParam("SFA_Obsolete_UseEpsonInvoicePrint", false)) {
				new printAsyncA4(this.deviceAddress, mObjId, context).execute();
			}
			else {
				String oldMACAddress = PreferenceManager
						.getDefaultSharedPreferences(context)
						.getString("printMACA4Address", null);
				// Only the A4 key is checked here, not the legacy key; in debug mode a missing
				// address still goes to the task, whose Epson path then never opens a port.
				if (oldMACAddress == null && !debug)
					findPrinter();
				else {
					new printAsyncA4(oldMACAddress, mObjId, context).execute();
				}
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.enableBlueTooth));
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/*
	 * A Looper must be prepared before creating a Handler if you want handle
	 * messages manually with the Hanlder.handlerMessage() method. But default
	 * the UI thread only must be initialize a Looper to create a Handler that
	 * able to handle comming messages like in this case.
	 */
	private final Handler mHandler = new Handler() {
		// Message 0 comes from the Refresh button and reopens the selection dialog on the
		// handler's thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				showDeviceSelectDialog();
				break;
			}
			}
		}
	};

	/**
	 * Shows a progress dialog, writes every document in one background run, and returns a status
	 * string: SUCCES, ERROR OPENING, ERROR WRITING or ERROR CLOSING, which onPostExecute compares
	 * exactly to choose a toast or the success bookkeeping.
	 */
	class printAsyncA4 extends AsyncTask<Void, Integer, String> {
		String printerAddress;
		final ProgressDialog dialog;
		String[] paymentObjId;
		Context context;

		public printAsyncA4(String printerAddress, String[] paymentObjId,
				Context context) {

			this.paymentObjId = paymentObjId;
			this.context = context;
			this.printerAddress = printerAddress;
			dialog = new ProgressDialog(context);
			dialog.setMessage("Printare...");
		}

		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Same parameter as in doPrintLogic: false uses a plain Bluetooth socket, true the
			// Epson library.
			if (!Params.getBooleanParam("SFA_Obsolete_UseEpsonInvoicePrint", false)) {
				return printNative(params);
			}
			else {
				return printWithEpsonLib(params);
			}

		}

		/**
		 * Opens the Epson port once, writes each document with a five-second timeout, and always
		 * tries to close it; only an open failure yields ERROR OPENING, which makes onPostExecute
		 * clear the saved address.
		 */
		private String printWithEpsonLib(Void... params) {
			EpsonIo mPort = new EpsonIo();
			int offset = 0;
			int timeout = 5000;

			try {
				if (!debug) {
					P.inf("Opening port");
					mPort.open(mInterface, printerAddress, null);
					P.inf("End open port");
				}
			} catch (EpsonIoException e1) {
				e1.printStackTrace();
				Utils.handleSilentException(e1);
				return "ERROR OPENING";
			}
			try {

				for (String mDataToPrint : objectIds) {
					byte dataBytes[] = null;
					// doInBackground only calls this method when the flag was true, so unless it
					// changes in between, the A4 text branch is taken; getBytes uses the platform
					// default charset.
					if (Params.getBooleanParam("SFA_Obsolete_UseEpsonInvoicePrint", false)) {
						dataBytes = PrinterA4Configuration.prepareForA4Print(mDataToPrint).getBytes();
					} else {
						dataBytes = PrintTransformer.getEpsonInvoice(mDataToPrint);
					}

					int length = dataBytes.length;

					if (!debug) {
						P.inf("Start write to port");
						// offset stays 0, so each document is sent whole in one write call.
						mPort.write(dataBytes, offset, length, timeout);
						P.inf("End write to port");
					}
				}
				return "SUCCES";

			} catch (PrintException e) {
				e.printStackTrace();
				Utils.handleSilentException(e);
				return "ERROR WRITING";
			} catch (EpsonIoException e) {
				e.printStackTrace();
				Utils.handleSilentException(e);
				return "ERROR WRITING";
			} finally {
				// A return inside finally replaces any earlier result, so a failed close reports
				// ERROR CLOSING even after all writes succeeded.
				try {
					if (!debug) {
						P.inf("Closing port");
						mPort.close();
						P.inf("End closing port");
					}
				} catch (EpsonIoException e) {
					e.printStackTrace();
					Utils.handleSilentException(e);
					return "ERROR CLOSING";
				}
			}

		}

		/**
		 * Connects an RFCOMM socket to printerAddress, streams every document's bytes in order,
		 * then closes both streams and the socket in finally, which runs on every exit.
		 */
		private String printNative(Void... params) {

			android.bluetooth.BluetoothAdapter mBluetoothAdapter = null;
			android.bluetooth.BluetoothSocket mBluetoothSocket = null;
            OutputStream mOutputStream = null;
			InputStream mInputStream = null;
			java.util.UUID uuid = null;
			int offset = 0;

			try {
				mBluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
				android.bluetooth.BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(printerAddress);

				// Standard Bluetooth Serial Port Profile UUID, so the socket opens the printer's
				// serial service.
				uuid = java.util.UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
				mBluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);

				// Discovery is stopped before connecting since a running scan slows connection
				// setup; the sleeps add fixed settling time around connect.
				mBluetoothAdapter.cancelDiscovery();
				Thread.sleep(1000);
				mBluetoothSocket.connect();
				Thread.sleep(500);

				mInputStream = mBluetoothSocket.getInputStream();
				mOutputStream = mBluetoothSocket.getOutputStream();

				for (String mDataToPrint : objectIds) {
					byte dataBytes[] = null;
					// printNative runs only when the flag read in doInBackground was false, so the
					// PrintTransformer branch is the one expected here.
					if (Params.getBooleanParam("SFA_Obsolete_UseEpsonInvoicePrint", false)) {
						dataBytes = PrinterA4Configuration.prepareForA4Print(mDataToPrint).getBytes();
					} else {
						dataBytes = PrintTransformer.getEpsonInvoice(mDataToPrint);
					}

					int length = dataBytes.length;

					if (!debug) {
						P.inf("Start write to port");
						mOutputStream.write(dataBytes, offset, length);
						P.inf("End write to port");
					}

				}
				return "SUCCES";

			}
			catch (PrintException e) {
				e.printStackTrace();
				Utils.handleSilentException(e);
				closeBluetoothConnection(mBluetoothSocket);
				return "ERROR WRITING";
			}
			catch (IOException e) {
				e.printStackTrace();
				Utils.handleSilentException(e);
				closeBluetoothConnection(mBluetoothSocket);
				return "ERROR WRITING";
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				closeBluetoothConnection(mBluetoothSocket);
			}
			finally {
				try {
					// Streams stay null if connecting failed, so only those actually obtained are
					// closed.
					if (mInputStream != null) {
						P.inf("Closing InputStream");
						mInputStream.close();
						P.inf("End closing InputStream");
					}
					if (mOutputStream != null) {
						P.inf("Closing OutputStream");
						mOutputStream.close();
						P.inf("End closing OutputStream");
					}
					closeBluetoothConnection(mBluetoothSocket);
				} catch (IOException e) {
					e.printStackTrace();
					Utils.handleSilentException(e);
					return "ERROR CLOSING";
				}
			}
			return "SUCCES";
		}

		@Override
		protected void onPostExecute(String result) {

			// Only the Epson path produces this result; the saved address is cleared so a later
			// print starts a new search.
			if (result.equals("ERROR OPENING")) {
				doPrintLogic(objectIds);
				SharedPreferences sharePreff = PreferenceManager
						.getDefaultSharedPreferences(context);
				sharePreff.edit().putString("printMACA4Address", null).commit();
				Toast.makeText(context,
						"Imprimanta nu a putut fi pornita",
						Toast.LENGTH_LONG).show();
			} else if (result.equals("ERROR WRITING")) {
				Toast.makeText(context, "Printare nereusita.",
						Toast.LENGTH_LONG).show();
			} else if (result.equals("ERROR CLOSING")) {
				Toast.makeText(context, "Conexiune intrerupta.",
						Toast.LENGTH_LONG).show();
			} else if (result.equals("SUCCES")) {
				// Each id's print counter rises by 1 and the callback fires after each id, so a
				// three-document print calls OnSuccess three times.
				if (!debug) {
					for (String objectId : objectIds) {
						DatabaseManager
								.incrementDocumentPrintNumber(objectId, 1);

						if(mCallback!= null)
							mCallback.OnSuccess();
					}
				}

			}
			// Reached for every result, so the progress dialog is dismissed whatever the outcome.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}


		/**
		 * Closes the socket if present, logging and swallowing close errors; the lock is the task
		 * instance.
		 */
		private synchronized void closeBluetoothConnection(BluetoothSocket mBluetoothSocket) {
			if(mBluetoothSocket!=null && mBluetoothSocket!=null){
				try {
					mBluetoothSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
