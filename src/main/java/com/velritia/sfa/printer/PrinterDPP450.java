/*
 * Prints invoices, delivery notes and payment receipts on a Bluetooth printer, working off the UI
 * thread. The constructor starts the job at once. doJob shows a progress dialog that cannot be
 * cancelled, runs the work on a new thread, then dismisses the dialog and posts the after-event.
 * The work opens an RFCOMM socket to the given address and wraps its streams in a printer object.
 * For each document id it then loads header and line data from the database and lays them out in
 * page-mode regions before flushing. The socket, the connected flag and the printer object are
 * fields shared by these steps on the worker thread.
 */
package com.velritia.sfa.printer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.velritia.sfa.P;
import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.FormatNoToTxt;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Query;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.models.InvoiceDetailForPrinting;
import com.velritia.sfa.tasks.PaymentPrintHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are built with new and do all their work from the constructor. The Activity base
 * supplies runOnUiThread, which posts the dialog, the toasts and the after-event.
 */
@SuppressWarnings("deprecation")
public class PrinterDPP450 extends Activity {
	/**
	 * Context for the progress dialog, the toasts and asset access for the logo and stamp images.
	 */
	private Context mContext;

	public static final String TAG = "DatecsDPP450";

	private static final int REQUEST_GET_DEVICE = 0;

	/**
	 * Set only by initPrinter. Every print method writes through it, so it must be set before
	 * printDocument or printReceipt runs.
	 */
	private com.mirivo.api.printer.Printer printer = null;

	/**
	 * The socket is held from connect until closeBluetoothConnection. The flag turns true only
	 * after initPrinter succeeds and turns false only when close does not throw.
	 */
	private BluetoothSocket mBluetoothSocket;
	private boolean mIsConnected = false;

	/**
	 * Every id is printed in array order with the same docType.
	 */
	private String[] mDocumentIds;

	/**
	 * Posted to the UI thread when the job ends, whether printing worked or not. It may be null.
	 */
	private Runnable mAfterEvent;

	/**
	 * Returns before printing finishes, because the work runs on a background thread started
	 * through doJob.
	 */
	public PrinterDPP450(final Context ctx, final String[] documentIds, String docType, String printerAddress, Runnable afterEvent) {
		mContext = ctx;

		mDocumentIds = documentIds;

		mAfterEvent = afterEvent;

		establishBluetoothConnection(printerAddress, docType);
	}

	/**
	 * Under the lock, the field is cleared before closing. A second call then finds null and does
	 * nothing. If close throws, mIsConnected stays true.
	 */
	private synchronized void closeBluetoothConnection() {
		BluetoothSocket s = mBluetoothSocket;
		mBluetoothSocket = null;

		if (s != null) {
			try {
				s.close();
				mIsConnected = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks the connection usable only once the printer object has been built from both socket
	 * streams.
	 */
	private void initPrinter(InputStream in, OutputStream out) throws IllegalArgumentException, IOException {
		printer = new com.mirivo.api.printer.Printer(in, out);
		mIsConnected = true;
	}

	/**
	 * The dialog is created on the UI thread. The finally block dismisses it and posts the
	 * after-event even when the job throws a runtime exception, such as the one raised for an
	 * unknown docType.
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

				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							job.run();
						} finally {
							dialog.dismiss();
							if (mAfterEvent != null) {
								runOnUiThread(mAfterEvent);
							}
						}
					}
				});
				t.start();
			}
		});
	}

	/**
	 * Runs everything on the background thread from doJob: open RFCOMM, wrap the streams in the
	 * Mirivo printer, print each document id, then always close the socket once printing has been
	 * tried.
	 */
	private void establishBluetoothConnection(final String address, final String docType) {
		// Open the socket, build the printer, print each id, and close the socket once the print
		// loop ends.
		doJob(new Runnable() {
			@Override
			public void run() {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice device = adapter.getRemoteDevice(address);
				// The fixed service UUID that the RFCOMM socket is created for.
				UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
				InputStream in = null;
				OutputStream out = null;

				try {
					mBluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
					// Fixed 500 ms pauses surround connect. An interruption here is only logged,
					// and execution goes on to initPrinter.
					Thread.sleep(500);
					mBluetoothSocket.connect();
					Thread.sleep(500);
					in = mBluetoothSocket.getInputStream();
					out = mBluetoothSocket.getOutputStream();
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "Tiparire esuata. Imprimanta nu a putut fi gasita.", Toast.LENGTH_LONG).show();
						}
					});
					closeBluetoothConnection();
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					initPrinter(in, out);
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "Print failed (initPrinter).\n" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						}
					});
					closeBluetoothConnection();
					return;
				}

				// True only when initPrinter returned normally, so printing never starts on a
				// failed setup.
				if (mIsConnected) {
					try {
						// "F" and "AI" go to printDocument, and "I" goes to printReceipt. Any
						// other type throws Resources.NotFoundException. That exception is not
						// caught here: it passes through the finally block, which closes the
						// socket, and on to doJob's finally. The first exception stops the loop,
						// so the remaining ids are skipped.
						for (int i = 0; i < mDocumentIds.length; i++) {
							if (TextUtils.equals(docType, "F")) {
								printDocument(mDocumentIds[i], docType);
							} else if (TextUtils.equals(docType, "AI")) {
								printDocument(mDocumentIds[i], docType);
							} else if (TextUtils.equals(docType, "I")) {
								printReceipt(mDocumentIds[i]);
							} else {
								throw new Resources.NotFoundException(docType);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast
										.makeText(mContext, "Print failed.\n" + e.getLocalizedMessage(), Toast.LENGTH_LONG)
										.show();
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast
										.makeText(mContext, "Print failed.\n" + e.getLocalizedMessage(), Toast.LENGTH_LONG)
										.show();
							}
						});
					} finally {
						// Runs after success or any exception, so the socket is released once per
						// job after printing has been tried.
						closeBluetoothConnection();
					}
				}
			}

			// Appends each non-empty part, with a comma before every part except the street, then
			// always ends with ", Romania". Example: street "Main", empty numbers, city "X" gives
			// "Main,X, Romania". With an empty street, the same city gives ",X, Romania".
			private String getCustomerLocationAddress(TCursor c) {
				StringBuffer address = new StringBuffer();
				if (c.getStringOrEmpty("Street").length() > 0)
					address.append(c.getString("Street"));
				if (c.getStringOrEmpty("LocalNumber").length() > 0) {
					address.append(",");
					address.append(c.getString("LocalNumber"));
				}
				if (c.getStringOrEmpty("BuildingNumber").length() > 0) {
					address.append(",");
					address.append(c.getString("BuildingNumber"));
				}
				if (c.getStringOrEmpty("FlatNumber").length() > 0) {
					address.append(",");
					address.append(c.getString("FlatNumber"));
				}
				if (c.getStringOrEmpty("StairNumber").length() > 0) {
					address.append(",");
					address.append(c.getString("StairNumber"));
				}
				if (c.getStringOrEmpty("City").length() > 0) {
					address.append(",");
					address.append(c.getString("City"));
				}
				address.append(",");
				address.append(" Romania");
				P.ls(" the address is " + address.toString());
				return address.toString();
			}

			// Reads one header row for the id and type. It fills the printable fields and derives
			// the formatted totals. The cursor is closed before returning.
			private HeaderPrintInfo loadDocumentHeader(final String objectId, final String docType) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
				HeaderPrintInfo h = new HeaderPrintInfo();
				TCursor c = DatabaseManager.loadDocumentHeaderDetails(objectId, docType);

				SharedPreferences sPref;
				sPref = PreferenceManager.getDefaultSharedPreferences(SFA.get());
				if (c.moveToFirst()) {
					h.PartnerName = c.getStringOrEmpty("CustomerName");
					h.ComercialRegistration = c.getStringOrEmpty("ComercialRegistration");
					h.FiscalRegistration = c.getStringOrEmpty("FiscalCode");
					String address = c.getString("Address");
					// PartnerHQ is the part of Address after the first '-'. It ends just after the
					// text "ROMANIA", which is marked by inserting '&' after it. Example: "J40-Str
					// A, ROMANIA, x" becomes "J40-Str A, ROMANIA&, x", so beginAt is 4 and the
					// result is "Str A, ROMANIA". With no '-' the start is 0. With no marker the
					// end is the length.
					int beginAt = 0;
					for (int i = 0; i < address.length(); i++) {
						if (address.charAt(i) == '-') {
							beginAt = i + 1;
							break;
						}
					}
					try {
						address = address.replaceAll("ROMANIA", "ROMANIA&");
					} catch (NullPointerException m) {
						m.printStackTrace();
					}
					int endAt = address.length();
					for (int i = 0; i < address.length(); i++) {
						if (address.charAt(i) == '&') {
							endAt = i;
							break;
						}
					}
					try {
						// If the indexes are invalid, the exception is swallowed and PartnerHQ is
						// left unset.
						h.PartnerHQ = address.substring(beginAt, endAt);
						P.ls(" new address is " + address.substring(beginAt, endAt));
					} catch (Exception e) {
					}
					h.DistrictName = c.getStringOrEmpty("DistrictName");
					h.ContBancarPartener = c.getStringOrEmpty("BankAccount");
					h.NumeBancaPartener = c.getStringOrEmpty("BankName");
					h.PunctLucruClient = c.getStringOrEmpty("LocationName");
					h.AdresaClient = getCustomerLocationAddress(c);
					// Own point-of-sale address, read from the default shared preferences. Empty
					// when the preference is not set.
					h.PunctLucru = sPref.getString("com.velritia.sfa.POINTOFSALEADDRESS", "");
					h.VATRate = c.getStringOrEmpty("VATPercent");
					h.DocumentSeries = c.getStringOrEmpty("DocumentPrefix");
					h.DocumentNumber = c.getStringOrEmpty("DocumentNo");
					h.DocumentDate = c.getStringOrEmpty("DocumentDate");
					h.TermenPlata = c.getStringOrEmpty("OverdueDate");
					// Delivery date and time are the device's current time at printing, not values
					// from the database.
					Date date = Calendar.getInstance().getTime();
					h.DeliveryDate = dateFormat.format(date);
					h.DeliveryTime = timeFormat.format(date);
					h.PaymentType = c.getStringOrEmpty("PaymentTypeName");
					h.TotalAmountValue = c.getDouble("Amount");
					h.TotalAmountWithVATValue = c.getDouble("TotalValue");
				}

				h.DelegateName = c.getString("DelegateName");
				h.CNPEmitent = c.getString("DelegatePIN");
				h.IssuedBy = c.getString("DelegateIssuedBy");
				h.PersEmitent = c.getString("DelegateName");
				h.TransportNumber = c.getString("TransportNumber");

				// Identity card: first two characters are the series, the rest the number
				String SerieNrCI = c.getString("DelegateIdentityCard");
				// Example: "AB123456" gives series "AB" and number "123456". A two-character value
				// gives an empty number. Shorter or empty values leave both fields unset.
				if (!TextUtils.isEmpty(SerieNrCI) && SerieNrCI.length() >= 2) {
					h.IdentityCardSeries = SerieNrCI.substring(0, 2);
					h.IdentityCardNo = SerieNrCI.substring(2);
				}

				// VAT is the difference between the with-VAT and without-VAT totals. Example:
				// TotalValue 119.00 and Amount 100.00 give a VAT of 19.00.
				h.TotalAmount = Utils.TWODFORMAT.format(h.TotalAmountValue);
				h.VATAmount = Utils.TWODFORMAT.format(h.TotalAmountWithVATValue - h.TotalAmountValue);
				h.TotalPayment = Utils.TWODFORMATTWO.format(h.TotalAmountWithVATValue);

				c.close();
				
				return h;
			}

			// Reads all detail rows for the invoice into models first and closes the cursor. It
			// then maps each model to display strings in query order.
			private List<DetailPrintInfo> loadInvoiceDetails(final String objectId, final HeaderPrintInfo h) {
				double localSUM = 0;
				double localVAT = 0;

				List<InvoiceDetailForPrinting> details = new ArrayList<InvoiceDetailForPrinting>();
				Cursor c = SFA.get().getDB().rawQuery(Query.loadInvoiceDetailsEx(objectId, false), null);

				HashMap<String, Integer> docPosIdToAllocatedQtty =  new HashMap<String, Integer>();
				HashMap<String, Integer> itemIdToDocQtty = new HashMap<String, Integer>();
				HashMap<String, Integer> itemIdToAssociatedQtty = new HashMap<String, Integer>();

				if (c.moveToFirst()) {
					do {
						InvoiceDetailForPrinting detail = InvoiceDetailForPrinting.newInvoiceDetailForPrinting(c);

						details.add(detail);

						localSUM += detail.Amount;
						localVAT += detail.VATAmount;

					} while (c.moveToNext());
				}

				c.close();

				List<DetailPrintInfo> ret = new ArrayList<DetailPrintInfo>(details.size());

				for (int idx = 0; idx < details.size(); idx++) {
					InvoiceDetailForPrinting detail = details.get(idx);
					DetailPrintInfo d = new DetailPrintInfo();
					ret.add(d);

					// The line number is the 1-based position. Example: the first row, idx 0, gets
					// "1".
					d.NrCrt = String.valueOf(idx + 1);
					d.ItemName = detail.ItemName;
					d.MU = detail.UM;
					// Money values are rounded to two decimals before formatting, and quantity is
					// formatted with no decimals.
					d.DiscountedPrice = Utils.TWODFORMATTWO.format(Utils.roundTwoDecimals(detail.DiscountedPrice));
					d.Qtty = Utils.NODECIMALFORMAT.format(detail.Qtty);
					d.Amount = Utils.TWODFORMATTWO.format(Utils.roundTwoDecimals(detail.Amount));
					d.Vat = Utils.TWODFORMATTWO.format(Utils.roundTwoDecimals(detail.VATAmount));

				}

				return ret;
			}

			// Builds the page as a series of blocks. Each block selects page mode, sets one or
			// more regions (x, y, width, height) and prints tagged text into them. It then outputs
			// the page with printPage, returns to standard mode and feeds paper before the next
			// block.
			protected void printDocument(final String objectId, final String docType) throws IOException, InterruptedException {

				final HeaderPrintInfo header = loadDocumentHeader(objectId, docType);
				final List<DetailPrintInfo> details = loadInvoiceDetails(objectId, header);

				String logoName = Params.getParam("SFA_SelfPartnerName", "").toLowerCase();

				// The logo is printed only when the own partner name contains that text. It is
				// sent before reset, ahead of the page blocks.
				if (logoName.contains("lidas")) {
					AssetManager assetManager = mContext.getAssets();
					InputStream istr = assetManager.open("logolidas.png");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					Bitmap bitmap = BitmapFactory.decodeStream(istr);
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// getPixels fills the array row by row with stride width, so it needs exactly
					// width*height entries. The bitmap is recycled because only the array is used
					// afterwards.
					int[] argb = new int[width * height];
					bitmap.getPixels(argb, 0, width, 0, 0, width, height);
					bitmap.recycle();
					printer.printImage(argb, width, height, 1, true);
				}
				
				Thread.sleep(1000);

				printer.reset();

				printer.selectPageMode();

				// The seller block fills the left column, from x 0 and 400 wide. The buyer block
				// starts at x 430, so the two sit side by side across the 830-wide layout used
				// throughout.
				printer.setPageRegion(0, 0, 400, 500, 0);
				printer.printTaggedText("Vanzator{br}");
				printer.printTaggedText("{b}" + Params.getParam("SFA_SelfPartnerName", "") + "{/b}{br}");
				printer.printTaggedText("CIF: {b}" + Params.getParam("SFA_SelfFiscalCode", "") + "{/b}{br}");
				printer.printTaggedText("RegCom: {b}" + Params.getParam("SFA_SelfTradeRegComm", "") + "{/b}{br}");

				// The point-of-sale preference, when set, replaces the three configured address
				// lines.
				if (!TextUtils.isEmpty(header.PunctLucru)) {
					printer.printTaggedText("Adresa: " + header.PunctLucru + "{br}");
				} else {
					printer.printTaggedText("Adresa: " + Params.getParam("SFA_SelfAddress_Line1", "") + " "
							+ Params.getParam("SFA_SelfAddress_Line2", "") + " "
							+ Params.getParam("SFA_SelfAddress_Line3", "") + "{br}");
				}

				printer.printTaggedText("{right}Cont: " + Params.getParam("SFA_SelfBankAccount", "") + "{br}");
				printer.printTaggedText("{right}Banca: " + Params.getParam("SFA_SelfBankName", "") + "{br}");

				printer.setPageRegion(430, 0, 400, 500, 0);
				printer.printTaggedText("{right}Cumparator{br}");
				printer.printTaggedText("{right}{b}" + header.PartnerName + "{/b}{br}");
				printer.printTaggedText("{right}CIF: {b}" + header.FiscalRegistration + "{/b}{br}");
				printer.printTaggedText("{right}RegCom: {b}" + header.ComercialRegistration + "{/b}{br}");
				printer.printTaggedText("{right}Locatia: " + header.PunctLucruClient + "{br}");
				printer.printTaggedText("{right}Adresa: " + header.AdresaClient + "{br}");
				printer.printTaggedText("{right}Cont: " + header.ContBancarPartener + "{br}");
				printer.printTaggedText("{right}Banca: " + header.NumeBancaPartener + "{br}");

				printer.printPage(); // Print the formated page data

				printer.selectStandardMode();
				printer.feedPaper(20);
				printer.selectPageMode();

				printer.setPageRegion(0, 0, 830, 200, 0);
				String denDoc = "";
				// Only "F" and "AI" reach this method, so the title is never left empty in
				// practice.
				if (TextUtils.equals("F", docType))
					denDoc = "FACTURA";
				else if (TextUtils.equals("AI", docType))
					denDoc = "AVIZ";
				printer.printTaggedText("{center}{h}{w}{b}" + denDoc + "{/b}{/w}{/h}{br}");
				printer.printTaggedText("{center}Seria " + header.DocumentSeries + " nr. " + header.DocumentNumber + "{br}");

				printer.printPage(); // Print the formated page data

				printer.selectStandardMode();
				printer.feedPaper(20);
				printer.selectPageMode();

				// Three regions share the same row: VAT rate on the left, payment type on the
				// right (630 + 200 = 830), and the date centred across the full width.
				printer.setPageRegion(0, 10, 200, 100, 0);
				printer.printTaggedText("{left}Cota TVA " + header.VATRate + "%{br}");

				printer.setPageRegion(630, 10, 200, 100, 0);
				printer.printTaggedText("{right}Plata " + header.PaymentType + "{br}");

				printer.setPageRegion(0, 10, 830, 100, 0);
				printer.printTaggedText("{center}Data " + header.DocumentDate + "{br}");

				printer.drawPageRectangle(0, 50, 830, 2, 1);

				// The column headings sit at fixed x positions that the detail regions below line
				// up with. TVA is right-aligned at the right edge, 830.
				printer.setPageRegion(0, 0, 830, 120, 0);
				// header
				printer.setPageXY(0, 80);
				printer.printTaggedText("{left}{b}Denumire{/b}{br}");

				printer.setPageXY(220, 80);
				printer.printTaggedText("{left}{b}Cant.{/b}{br}");

				printer.setPageXY(340, 80);
				printer.printTaggedText("{left}{b}UM{/b}{br}");

				printer.setPageXY(450, 80);
				printer.printTaggedText("{left}{b}Pret net{/b}{br}");

				printer.setPageXY(630, 80);
				printer.printTaggedText("{left}{b}Total{/b}{br}");

				printer.setPageXY(830, 80);
				printer.printTaggedText("{right}{b}TVA{/b}{br}");

				printer.drawPageRectangle(0, 110, 830, 1, 1);

				printer.printPage(); // Print the formated page data

				printer.selectStandardMode();
				printer.feedPaper(20);

				// content
				for (DetailPrintInfo detail : details) {
					// Each line is its own page. The item name fills the first row, and the
					// numbers go in a second row at y 50, in columns placed under the headings.
					printer.selectPageMode();

					printer.setPageRegion(0, 10, 830, 100, 0);
					printer.printTaggedText("{left}" + detail.ItemName + "{br}");

					printer.setPageRegion(200, 50, 70, 50, 0);
					printer.printTaggedText("{right}" + detail.Qtty + "{br}");

					printer.setPageRegion(300, 50, 100, 50, 0);
					printer.printTaggedText("{center}" + detail.MU + "{br}");

					printer.setPageRegion(400, 50, 140, 50, 0);
					printer.printTaggedText("{right}" + detail.DiscountedPrice + "{br}");

					printer.setPageRegion(550, 50, 140, 50, 0);
					printer.printTaggedText("{right}" + detail.Amount + "{br}");

					printer.setPageRegion(690, 50, 140, 50, 0);
					printer.printTaggedText("{right}" + detail.Vat + "{br}");

					printer.printPage();

					printer.selectStandardMode();
					printer.feedPaper(20);
				}

				// footer
				printer.selectPageMode();
				// The footer holds a full-width rule, the delegate details and signature label on
				// the left, the stamp, and the totals in the Total and TVA columns.
				printer.setPageRegion(0, 0, 830, 100, 0);
				printer.drawPageRectangle(0, 0, 830, 2, 1);

				printer.setPageRegion(0, 10, 500, 200, 0);
				printer.printTaggedText("{left}Intocmit: " + header.DelegateName + "{br}");
				printer.printTaggedText("{left}CNP: " + header.CNPEmitent + "{br}");
				printer.printTaggedText("{left}Auto: " + header.TransportNumber + "{br}");
				printer.printTaggedText("{br}{left}Semnatura de primire{br}");

				printer.setPageRegion(0, 50, 500, 250, 0);

				AssetManager assetManager = mContext.getAssets();
				// The stamp asset name comes from PaymentPrintHelper. It is printed the same way
				// as the logo, but with 2 instead of 1 as the fourth printImage argument.
				InputStream istr = assetManager.open(PaymentPrintHelper.getStampFileName());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				Bitmap bitmap = BitmapFactory.decodeStream(istr);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int[] argb = new int[width * height];
				bitmap.getPixels(argb, 0, width, 0, 0, width, height);
				bitmap.recycle();
				printer.printImage(argb, width, height, 2, true);

				Thread.sleep(1000);

				printer.setPageRegion(550, 50, 140, 70, 0);
				printer.printTaggedText("{center}Total{br}");
				printer.printTaggedText("{right}" + header.TotalAmount + "{br}");

				printer.setPageRegion(690, 50, 140, 70, 0);
				printer.printTaggedText("{center}TVA{br}");
				printer.printTaggedText("{right}" + header.VATAmount + "{br}");

				// The grand total region spans both right columns, 550 to 830, and shows the
				// amount in bold wide text.
				printer.setPageRegion(550, 120, 280, 70, 0);
				printer.printTaggedText("{center}Total de plata{br}");
				printer.printTaggedText("{center}{w}{b}" + header.TotalPayment + "{/b}{/w}{br}");

				printer.printPage(); // Print the formated page data

				printer.selectStandardMode();
				// A long feed, then a flush, so that the buffered output is pushed to the stream
				// before the method returns. The caller closes the socket afterwards.
				printer.feedPaper(200);

				printer.flush();
				
				Thread.sleep(1000);
			}

			// Prints a receipt for one payment. It uses the same logo, reset and page-block
			// pattern as printDocument, with data loaded by DatabaseManager.getPrinterData.
			protected void printReceipt(String objectId) throws IOException, InterruptedException {
				PrinterPaymentModel ppm = DatabaseManager.getPrinterData(objectId);

				String logoName = Params.getParam("SFA_SelfPartnerName", "").toLowerCase();

				if (logoName.contains("lidas")) {
					AssetManager assetManager = mContext.getAssets();
					InputStream istr = assetManager.open("logolidas.png");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					Bitmap bitmap = BitmapFactory.decodeStream(istr);
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int[] argb = new int[width * height];
					bitmap.getPixels(argb, 0, width, 0, 0, width, height);
					bitmap.recycle();
					printer.printImage(argb, width, height, 1, true);
				}
				
				Thread.sleep(1000);

				printer.reset();

				printer.selectPageMode();

				printer.setPageRegion(0, 0, 500, 500, 0);
				printer.printTaggedText("Unitatea: {b}" + Params.getParam("SFA_SelfPartnerName", "") + "{/b}{br}");
				printer.printTaggedText("RegCom: {b}" + Params.getParam("SFA_SelfTradeRegComm", "") + "{/b}{br}");
				SharedPreferences sPref;
				sPref = PreferenceManager.getDefaultSharedPreferences(SFA.get());
				String PunctLucru = sPref.getString("com.velritia.sfa.POINTOFSALEADDRESS", "");

				if (!TextUtils.isEmpty(PunctLucru)) {
					printer.printTaggedText("Adresa: " + PunctLucru + "{br}");
				} else {
					printer.printTaggedText("Adresa: " + Params.getParam("SFA_SelfAddress_Line1", "") + " "
							+ Params.getParam("SFA_SelfAddress_Line2", "") + " "
							+ Params.getParam("SFA_SelfAddress_Line3", "") + "{br}");
				}

				printer.printTaggedText("Telefon: " + Params.getParam("SFA_SelfPhoneNo", "") + "{br}");

				// The fiscal code goes in a right-hand region starting at y 33, beside the seller
				// lines on the left.
				printer.setPageRegion(530, 33, 300, 500, 0);
				printer.printTaggedText("CIF: {b}" + Params.getParam("SFA_SelfFiscalCode", "") + "{/b}{br}");

				printer.printPage(); // Print the formated page data

				printer.selectStandardMode();
				printer.feedPaper(20);
				printer.selectPageMode();

				printer.setPageRegion(0, 0, 830, 500, 0);
				printer.printTaggedText("{center}{w}{b}CHITANTA{/b}{/w}{br}");
				printer.printPage(); // Print the formated page data
				printer.selectStandardMode();
				printer.feedPaper(20);
				printer.selectPageMode();
				printer.setPageRegion(0, 0, 830, 800, 0);
				// The payment date is stored as a long and converted to a date before being
				// formatted as day-month-year.
				printer.printTaggedText("Seria: " + ppm.getPaymentPrefix() + "    Nr: " + ppm.getPaymentNo() + "     Data: "
						+ new SimpleDateFormat("dd-MM-yyyy").format(Utils.convertLongToDate(ppm.getPaymentDate())) + "{br}");

				printer.printTaggedText("Am primit de la: {b}" + ppm.getCustomerName() + "{/b}{br}");
				printer.printTaggedText("Locatia: " + ppm.getClientLocation() + "{br}");
				printer.printTaggedText("RegCom: {b}" + ppm.getNrOrdRegCom() + "{/b}     CIF: {b}" + ppm.getCif() + "{/b}{br}");
				printer.printTaggedText("Adresa: " + ppm.getAddress() + "{br}");
				// The amount is printed as a number, followed in parentheses by the text from
				// FormatNoToTxt.formatValues, then the paid document numbers.
				printer.printTaggedText("Suma de: {b}" + ppm.getPaymentAmount() + "{/b} RON ("
						+ FormatNoToTxt.formatValues(ppm.getPaymentAmount(), true) + ") reprez. c/v fac.: "
						+ ppm.getPayedPaymentsNo() + "{br}");

				printer.printTaggedText("{br}Nume agent: " + ppm.getSalesManName() + "{br}");
				printer.printTaggedText("{br}{br}Semnatura agent: ........{br}");
				// The stamp region starts at y 230, below the signature line, within the same page
				// as the receipt text.
				printer.setPageRegion(0, 230, 750, 500, 0);
				AssetManager assetManager = mContext.getAssets();
				InputStream istr = assetManager.open(PaymentPrintHelper.getStampFileName());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				Bitmap bitmap = BitmapFactory.decodeStream(istr);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int[] argb = new int[width * height];
				bitmap.getPixels(argb, 0, width, 0, 0, width, height);
				bitmap.recycle();
				printer.printImage(argb, width, height, 2, true);

				Thread.sleep(1000);

				printer.printPage(); // Print the formated page data
				printer.selectStandardMode();
				printer.feedPaper(200);

				printer.flush();
				
				Thread.sleep(1000);
			}

		}, "Printing...");
	}

	/**
	 * Stores the exception's localized message under "error". A JSONException from put is only
	 * logged, and the original stack trace is printed either way.
	 */
	private void addError(JSONObject r, Exception ex) {
		try {
			r.put("error", ex.getLocalizedMessage());
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
		ex.printStackTrace();
	}

	@SuppressWarnings("unused")
	private String tryGet(JSONObject obj, String name) {
		String ret = "";
		if (obj.has(name)) {
			try {
				ret = obj.getString(name);
			} catch (JSONException e) {
			}
		}
		return ret;
	}
}
