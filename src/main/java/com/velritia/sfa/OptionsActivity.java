/*
 * Builds the settings screen for server setup, printer selection, invoice details and database
 * backup or restore, keeping every value in the default SharedPreferences. Fields are filled from
 * preferences when the view is created and again on resume, and each save button writes them back
 * with a synchronous commit. Server setup is a small state machine kept in statusOk: a click tests
 * the connection, success authenticates, and authentication then fetches a device list into a
 * spinner. Picking a device arms the next click, which stores the server, device, working site and
 * salesman together. Printer buttons first ask the system to enable Bluetooth, and
 * onActivityResult resumes the matching flow by request code.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.velritia.sfa.controls.SelectPrinterDialog;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.UploadDbAsync;
import com.velritia.sfa.documentnumber.DocumentNumbersActivity;
import com.velritia.sfa.printer.PrinterFactory;
import com.velritia.sfa.sync.ServerAuthenticate;
import com.velritia.sfa.sync.ServerGetDeviceList;
import com.velritia.sfa.sync.ServerRequestDialog;
import com.velritia.sfa.sync.ServerTestConnection;
import com.velritia.sfa.sync.SoapRequestListener;
import com.velritia.sfa.sync.Util;
import com.velritia.sfa.sync.datasets.BODevice;
import com.velritia.sfa.sync.datasets.BODevicesList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Each save button works directly on the views found in onCreateView, so the view must exist
 * before any handler runs.
 */
public class OptionsActivity extends TFragment {

	private EditText serverAddressEditText;
	private EditText serverUserEditText;
	private EditText serverPassEditText;
	private Spinner devicesList;
	private EditText txInvoiceDelegate;
	private EditText txInvoiceDelegateCNP;
	private EditText txInvoiceDelegateIdentityCard;
	private EditText txInvoiceIdentityCardIssuedBy;
	private EditText txInvoiceTransport;
	private EditText txInvoiceTransportNo;
	private EditText numberOfElementsPerPageEdit;
	private Button saveData;
	private Button restoreDb;
	private Button btnSaveChanges;
	private Button btnSaveServiceConfig;
	private Button btnFiscalNotesPrinter;
	private Button btnInvoiceNumbers;
	private Button btnReleaseNote;
	/**
	 * Rebuilt from receivedDevicesList every time a device list arrives, then set on the
	 * devicesList spinner.
	 */
	private ArrayAdapter<String> devices;
	private Button btnSelectPaired;

	ProgressBar progressBar;
	/**
	 * Static scan results shared by doPrintLogic and its background task; itemsName and itemsMAC
	 * are parallel, so position i in the name list is the device whose MAC sits at position i.
	 */
	public static Set<BluetoothDevice> allBTDevices;
	public static List<BluetoothDevice> zebraDevices;
	public static CharSequence[] itemsName;
	public static java.util.List<String> itemsMAC;

	/**
	 * 0 means the server has not been tested yet, 2 means authenticated with no device picked, and
	 * 1 means a device is picked and the next click saves; a successful save sets it back to 0.
	 */
	private int statusOk = 0;
	/**
	 * These five lists are parallel, one entry per received device, at the same index as the
	 * spinner position that shows it.
	 */
	private ArrayList<String> receivedDevicesList = null;
	private ArrayList<String> onlyreceivedDevicesList = null;
	private ArrayList<String> workingSiteIdList = null;
	private ArrayList<Integer> salesmanIdList = null;
	private ArrayList<String> salesmanNameList = null;
	/**
	 * Copied from the parallel lists on each spinner selection and written to preferences by the
	 * save click in state 1.
	 */
	private String selectedDeviceId;
	private String selectedDeviceIdAndName;
	private int selectedSalesmanId;
	private String selectedWorkingSiteId;
	private String selectedSalesmanName;
	private Button btnSelectInvoicePrinter;
	private Button btnSaveURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.new_options_layout, container, false);
		
		// The stored address is only applied when non-empty, so otherwise the layout's own text
		// stays; populateInfoFields overwrites this field again on every resume.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		String strURL = sharedPrefs.getString("com.velritia.sfa.SERVER_ADDRESS", "");
		serverAddressEditText = (EditText) view.findViewById(R.id.server_address_edit);
		if (!strURL.equals("")) {serverAddressEditText.setText(strURL);}
		
		serverUserEditText = (EditText) view.findViewById(R.id.server_user_edit);
		
		serverPassEditText = (EditText) view.findViewById(R.id.server_pass_edit);
		// The default typeface is set first so the masked field keeps the same look as the other
		// fields.
		serverPassEditText.setTypeface(Typeface.DEFAULT);
		serverPassEditText.setTransformationMethod(new PasswordTransformationMethod());
		devicesList = (Spinner) view.findViewById(R.id.devices_list);
	
		
		txInvoiceDelegate = (EditText) view.findViewById(R.id.txInvoiceDelegate);
		txInvoiceDelegateCNP = (EditText) view.findViewById(R.id.txInvoiceDelegateCNP);
		txInvoiceDelegateIdentityCard = (EditText) view.findViewById(R.id.txInvoiceDelegateIdentityCard);
		txInvoiceIdentityCardIssuedBy = (EditText) view.findViewById(R.id.txInvoiceIdentityCardIssuedBy);
		txInvoiceTransport = (EditText) view.findViewById(R.id.txlInvoiceTransport);
		txInvoiceTransportNo = (EditText) view.findViewById(R.id.txInvoiceTransportNo);
		numberOfElementsPerPageEdit = (EditText) view.findViewById(R.id.numberOfElementsPerPageEdit);
		btnSaveChanges = (Button) view.findViewById(R.id.btnSaveChanges);
		btnSaveChanges.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSaveChanges();
			}
		});
		
		btnSaveServiceConfig = (Button) view.findViewById(R.id.btnSaveServiceConfig);
		btnSaveServiceConfig.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSaveServiceConfig();
			}
		});
		
		btnSaveURL = (Button) view.findViewById(R.id.btnSaveURL);
		btnSaveURL.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSaveUrl();
			}
		});
		
		btnSelectPaired = (Button) view.findViewById(R.id.btnSelectPaired);
		btnSelectPaired.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With Bluetooth off the system enable prompt is started under request code 99,
				// and on success onActivityResult runs doPrintLogic instead of opening the payment
				// dialog.
				if (!PrinterFactory.isBTOn())
				{				
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 99);
				}
				else
				{
					showSelectPrinterDialog(SelectPrinterDialog.TYPE_PAYMENT);
				}
			}
		});
		// Parameter flags use true as the fallback; INVISIBLE hides the button but keeps its
		// space, so the layout does not shift.
		boolean payments = Params.getBooleanParam("SFA_Menu_ShowPayments",true);
		if (!payments)
			btnSelectPaired.setVisibility(View.INVISIBLE);
		
		
		
		btnSelectInvoicePrinter = (Button) view.findViewById(R.id.btnInvoiceSelectPrinter);
		btnSelectInvoicePrinter.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PrinterFactory.isBTOn())
				{				
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The printer type doubles as the request code so onActivityResult can reopen
					// the dialog for the same type after Bluetooth is enabled.
					startActivityForResult(enableBtIntent, SelectPrinterDialog.TYPE_INVOICE);
				}
				else
				{
					showSelectPrinterDialog(SelectPrinterDialog.TYPE_INVOICE);
				}
				
			}
		});
		boolean invoices = Params.getBooleanParam("SFA_Menu_ShowInvoices",true);
		if (!invoices)
			btnSelectInvoicePrinter.setVisibility(View.INVISIBLE);

		
		
		btnFiscalNotesPrinter = (Button) view.findViewById(R.id.btnFiscalNotesPrinter);
		btnFiscalNotesPrinter.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PrinterFactory.isBTOn())
				{				
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, SelectPrinterDialog.TYPE_FISCAL_NOTE);
				}
				else
				{
					showSelectPrinterDialog(SelectPrinterDialog.TYPE_FISCAL_NOTE);
				}
				
			}
		});
		boolean fiscalNotes = Params.getBooleanParam("SFA_Menu_ShowFiscalNotes",true);
		if (!fiscalNotes)
			btnFiscalNotesPrinter.setVisibility(View.INVISIBLE);
		
		
		btnInvoiceNumbers = (Button) view.findViewById(R.id.invoice_numbers);
		btnInvoiceNumbers.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(getActivity(),DocumentNumbersActivity.class);
				startActivity(intent);
			}
		});
        
        saveData = (Button)view.findViewById(R.id.btnSaveData);
        saveData.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is created on every click, since one AsyncTask instance can only be
				// executed once.
				new UploadDbAsync(getView().getContext()).execute();				
			}
		});
        
		
		restoreDb = (Button)view.findViewById(R.id.btnRestoreDb);
		
		btnReleaseNote = (Button)view.findViewById(R.id.btnReleaseNote);
		btnReleaseNote.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			  ShowReleaseNote();}		
		});

		
		SharedPreferences sharedPrefers = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		// The name of the only user allowed to restore comes from a parameter, with a fixed
		// fallback.
		String strUserForRestore = Params.getParam("SFA_UserForRestoreDatabase", "restoreadmin");
		
		txInvoiceDelegate.setText(sharedPrefers.getString("txInvoiceDelegate", ""));
		txInvoiceDelegateCNP.setText(sharedPrefers.getString("txInvoiceDelegateCNP", ""));
		txInvoiceDelegateIdentityCard.setText(sharedPrefers.getString("txInvoiceDelegateIdentityCard", ""));
		txInvoiceIdentityCardIssuedBy.setText(sharedPrefers.getString("txInvoiceIdentityCardIssuedBy", ""));
		txInvoiceTransport.setText(sharedPrefers.getString("txInvoiceTransport", ""));
		txInvoiceTransportNo.setText(sharedPrefers.getString("txInvoiceTransportNo", ""));
		// An empty or missing stored value shows 10; a stored value is read a second time to fill
		// the field.
		if (sharedPrefers.getString("numberOfElementsPerPage", "").length() > 0)
			numberOfElementsPerPageEdit.setText(sharedPrefers.getString("numberOfElementsPerPage", ""));
		else
			numberOfElementsPerPageEdit.setText("10");
			
			
		// Only that user gets a visible, wired restore button; the tag carries the host activity
		// into the click handler for restoreDatabase.
		if (TextUtils.equals(sharedPrefs.getString("com.velritia.sfa.USER_NAME", ""),strUserForRestore)) {
			restoreDb.setVisibility(View.VISIBLE);
			restoreDb.setTag(getActivity());
			restoreDb.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View button) {
					// An open visit blocks the restore; the dialog instead opens the client
					// details of that visit, passing its route point, and the restore is not
					// attempted.
					if ( DatabaseManager.visitStartedGet() != null)
					{
						AlertDialog alertDialog = new AlertDialog.Builder(OptionsActivity.this.getView().getContext()).setMessage(
								OptionsActivity.this.getString(R.string.sync_visit_opened)).setPositiveButton(
								OptionsActivity.this.getResources().getString(R.string.visit_already_started_button),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										Intent intent = new Intent(OptionsActivity.this.getActivity(),
												ClientDetailsActivity.class);
										intent.putExtra("route_point", DatabaseManager.visitStartedGet());
										startActivity(intent);
									}
								}).create();
						alertDialog.show();
						return;
					}
					// The result is only logged; restoreDatabase shows its own toasts for success
					// or failure.
					boolean isRestored = restoreDatabase((Activity)button.getTag());
					P.ls(" database saved " + isRestored);
				}
			});	
		}
		else
		{
			restoreDb.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void ShowReleaseNote()
	{
		// Opens a full-screen dialog with a WebView that loads the bundled Versions.htm asset; its
		// close button only dismisses the dialog.
		Context mContext = getView().getContext();		
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.options_release_note);
		dialog.setTitle(this.getString(R.string.release_note_dialog_title));
		
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		WebView webView = (WebView) dialog.findViewById(R.id.wwReleaseNote);
		webView.loadUrl("file:///android_asset/Versions.htm");
		
		//Close Button 
				Button btnCloseReleaseNote = (Button) dialog.findViewById(R.id.btnCloseReleaseNote);
				btnCloseReleaseNote.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		
		dialog.show();
	}
		
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only RESULT_OK is handled, so a refused Bluetooth prompt does nothing; code 99 must differ
	// from both printer types or the first branch would catch them.
	if (resultCode == Activity.RESULT_OK && requestCode == 99) {
			doPrintLogic();    		
	  } else if (resultCode == Activity.RESULT_OK && (requestCode == SelectPrinterDialog.TYPE_INVOICE || requestCode == SelectPrinterDialog.TYPE_FISCAL_NOTE)) {
			// the invoice and fiscal note printer buttons ask for Bluetooth with their printer TYPE
			showSelectPrinterDialog(requestCode);
	  }
	
	}

	/**
	 * The printer type reaches the dialog through its arguments under the key TYPE.
	 */
	private void showSelectPrinterDialog(int type) {
		SelectPrinterDialog dialog = new SelectPrinterDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", type);
		dialog.setArguments(bundle);
		dialog.show(getFragmentManager(), "SelectPrinterDialog");
	}
	
	
	public void onClickSaveChanges()
	{
		// All seven invoice fields are written in one commit; any exception shows the not-saved
		// toast, and nothing written before it reaches storage because commit is never called.
		try{
		SharedPreferences sharedPrefers = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
		SharedPreferences.Editor editor = sharedPrefers.edit();
		editor.putString("txInvoiceDelegate",txInvoiceDelegate.getText().toString());
		editor.putString("txInvoiceDelegateCNP",txInvoiceDelegateCNP.getText().toString());
		editor.putString("txInvoiceDelegateIdentityCard",txInvoiceDelegateIdentityCard.getText().toString());
		editor.putString("txInvoiceIdentityCardIssuedBy",txInvoiceIdentityCardIssuedBy.getText().toString());
		editor.putString("txInvoiceTransport",txInvoiceTransport.getText().toString());
		editor.putString("txInvoiceTransportNo", txInvoiceTransportNo.getText().toString());
		// Stored as raw text without a number check; an empty value is shown as 10 when the view
		// is created next.
		editor.putString("numberOfElementsPerPage", numberOfElementsPerPageEdit.getText().toString());
		editor.commit();	
		Toast.makeText(getView().getContext(), R.string.options_changes_saved, Toast.LENGTH_LONG).show();
		}
		catch(Exception ex)
		{
			Toast.makeText(getView().getContext(), R.string.options_changes_not_saved, Toast.LENGTH_LONG).show();	
			P.ls(ex.getMessage().toString());
		}
	}
	
	/**
	 * Paired devices are read on the calling thread, filtered to Zebra printers in the background,
	 * and the choice is then shown on the UI thread.
	 */
	public void doPrintLogic() {
		allBTDevices = PrinterFactory.getAllBTDevices();
		
	    class MyBackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {
	    	protected ProgressDialog progressDialog;
	    	@Override
	    	  protected void onPreExecute() {
	    	    progressDialog = new ProgressDialog(getView().getContext());
	    	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	    progressDialog.setIndeterminate(true);
	    	    progressDialog.setMessage(getString(R.string.findPrintes));
	    	    // Not cancelable, so the user cannot leave the spinner before the filter finishes;
	    	    // onPostExecute dismisses it after showing the result dialog.
	    	    progressDialog.setCancelable(false);
	    	    progressDialog.show();
	      }
	      @Override
	      protected Void doInBackground(Void... params) {
	    	// find Zebra devices
	    	  zebraDevices = PrinterFactory.getAllZebraDevices(allBTDevices);
	    	        return null;
	      }
	      @Override
	      protected void onPostExecute(Void result) {
	    	itemsName = PrinterFactory.getDeviceNames(zebraDevices);
	  		itemsMAC = PrinterFactory.getDeviceMACs(zebraDevices);
	    	final AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());	    	
	    	
	    	// No matching printer shows a message asking to pair one; otherwise the tapped index
	    	// picks the MAC from the parallel list.
	    	if (itemsMAC == null || itemsMAC.size() == 0) {
	    		builder.setMessage(getString(R.string.pairAPrinter));
	    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		  @Override
	    		  public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	    		  }
	    		});
	    		AlertDialog alert = builder.create();
	    		alert.show();				
			}
			else 
			{
				builder.setTitle(getString(R.string.selectAPrinter));
				
				builder.setItems(itemsName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						SharedPreferences sharePreff =
								  PreferenceManager.getDefaultSharedPreferences(getView().getContext());	
						SharedPreferences.Editor editor = sharePreff.edit();
						// This flow stores its choice under printMACAddress, separately from
						// whatever SelectPrinterDialog keeps.
						editor.putString("printMACAddress",itemsMAC.get(item));
						editor.commit();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
					        
	    	        progressDialog.dismiss();
	      }

	    }
	    
	    MyBackgroundAsyncTask myBackgroundAsyncTask = new MyBackgroundAsyncTask();
	    myBackgroundAsyncTask.execute();
	       
		  

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen returns so the info fields show values that another screen may
		// have changed.
		getActivity().setTitle(R.string.dashboard);
		// Move the focus to the context layout
		getView().findViewById(R.id.context_layout).requestFocus();		
		populateInfoFields();
		
		SharedPreferences sharedPrefers = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
		String strUserForRestore = Params.getParam("SFA_UserForRestoreDatabase", "restoreadmin");
		
		// The stored user name may have changed while the screen was paused, so the visibility
		// check from onCreateView is repeated here; the click handler is still only the one
		// attached there.
		if (TextUtils.equals(sharedPrefers.getString("com.velritia.sfa.USER_NAME", ""),strUserForRestore)) {
			restoreDb.setVisibility(View.VISIBLE);
		}	
		
		else
		{
			restoreDb.setVisibility(View.INVISIBLE);
		}
	}
	
	private void onClickSaveUrl() {
		// The trimmed address is stored even when empty, and it is saved on its own, without
		// testing the connection.
		String url = serverAddressEditText.getText().toString().trim();	
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("com.velritia.sfa.SERVER_ADDRESS", url);
		editor.commit();		
		Toast.makeText(getView().getContext(), R.string.options_toast_url_saved, Toast.LENGTH_SHORT).show();
	}
	
	private void onClickSaveServiceConfig() {
		// Example: a first click (0) tests and authenticates, leaving 2; the list arrives and a
		// selection sets 1; the second click saves and returns to 0.
		switch (statusOk) {
		// First call: tests the connection to the server and authenticates the user
		case 0:
			testServerConnection(serverAddressEditText.getText().toString());
			break;
		// A device was selected from the list: save the service configuration
		case 1: {
			
            String url = serverAddressEditText.getText().toString().trim();	
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // The old device ID is read before it is overwritten, so setServerDeviceInUse receives
            // both the new and the previous one.
            String deviceIdOld = sharedPrefs.getString("com.velritia.sfa.DEVICE_ID", "").toString().trim();
            editor.putString("com.velritia.sfa.SERVER_ADDRESS", url);                                                
            // The key is the trimmed user name itself, and the value is the MD5 string of the
            // trimmed password from LoginActivity.getStringMD5.
            editor.putString(serverUserEditText.getText().toString().trim(), LoginActivity.getStringMD5(serverPassEditText.getText().toString().trim()));
            // An empty working site ID falls back to 1; otherwise the text is parsed as an int.
            editor.putInt("com.velritia.sfa.WORKING_SITE_ID", !selectedWorkingSiteId.equals("")? Integer.parseInt(selectedWorkingSiteId) : 1);
            editor.putString("com.velritia.sfa.DEVICE_ID", selectedDeviceId);
            editor.putInt("com.velritia.sfa.SALESMAN_ID", selectedSalesmanId);
            editor.putString("com.velritia.sfa.DEVICE_ID_AND_NAME", selectedDeviceIdAndName);
            editor.putString("com.velritia.sfa.SALESMAN_NAME", selectedSalesmanName);            
            editor.commit();                        
            // After saving, the spinner is hidden and the three server fields are emptied and
            // unlocked for another setup.
            devicesList.setVisibility(View.GONE);
            serverAddressEditText.setEnabled(true);
            serverUserEditText.setEnabled(true);
            serverPassEditText.setEnabled(true);
            serverAddressEditText.setText("");
            serverUserEditText.setText("");
            serverPassEditText.setText("");
            statusOk = 0;
            LoginActivity.setServerDeviceInUse(getView().getContext(), url,selectedDeviceId,deviceIdOld);
			break;
		}
		// Authenticated but no device selected: report it and reinitialize the fields
		case 2:
			// Reached when authentication succeeded but no spinner selection ever moved the state
			// to 1, as with an empty device list.
			Toast.makeText(getView().getContext(), getResources().getString(R.string.error_void_devices_list), Toast.LENGTH_LONG).show();
			devicesList.setVisibility(View.GONE);
			serverAddressEditText.setEnabled(true);
			serverUserEditText.setEnabled(true);
			serverPassEditText.setEnabled(true);
			serverAddressEditText.setText("");
            serverUserEditText.setText("");
            serverPassEditText.setText("");
		}
	}
	
	/**
	 * The second step of the chain, started only from a successful connection test with the
	 * trimmed address, user and password.
	 */
	private void initServerConnection(String url, String user, String password) {

		ServerAuthenticate sa = new ServerAuthenticate(getView().getContext(), url, user, password);
		ServerRequestDialog.show(getView().getContext(), null, getResources().getString(R.string.server_auth), sa, new SoapRequestListener() {

			@Override
			public void onRequestCompleted(Object result) {
				// The fields are locked so the address used to fetch devices and later saved
				// cannot change during selection.
				serverAddressEditText.setEnabled(false);
				serverUserEditText.setEnabled(false);
				serverPassEditText.setEnabled(false);
				statusOk = 2;
				// State 2 is set before the list is requested, so a click before any selection
				// lands in the no-device case.
				populateDeviceList(serverAddressEditText.getText().toString().trim());
				devicesList.setVisibility(View.VISIBLE);
				devicesList.setSelection(0);
				// Set the item selected listener
				devicesList.setOnItemSelectedListener(new

				OnItemSelectedListener() {
				// Listener called when spinner item selected
				     @Override
				     public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				     {
				    	// Every selection copies the values at pos from all five lists; trim never
				    	// returns null, so the check below always sets state 1.
				    	selectedDeviceIdAndName = receivedDevicesList.get(pos).toString().trim();
				    	selectedDeviceId = onlyreceivedDevicesList.get(pos).toString().trim();
				    	selectedWorkingSiteId = workingSiteIdList.get(pos).toString().trim();
				    	selectedSalesmanId = salesmanIdList.get(pos);
				    	selectedSalesmanName = salesmanNameList.get(pos).toString().trim();
				    	if (selectedDeviceId != null) {
				    		statusOk = 1;
				    	} 
			         }
				
			         @Override
			         public void onNothingSelected(AdapterView<?> parent) {
				
			         }
			     });
			}
			
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onRequestError(Exception e) {
				LoginActivity.treatException(getView().getContext(), e, R.string.error_invalid_user_pass);
			}
		});
	}

	private void testServerConnection(String url) {
		// The first step of the chain; it gets the untrimmed address, while the next step rereads
		// and trims all three fields.
		ServerTestConnection stc = new ServerTestConnection(getView().getContext(), url);
		ServerRequestDialog.show(getView().getContext(), null, getResources().getString(R.string.server_test_connection), stc, new SoapRequestListener() {

			@Override
			public void onRequestCompleted(Object result) {
				initServerConnection(serverAddressEditText.getText().toString().trim(), serverUserEditText.getText().toString().trim(), serverPassEditText.getText().toString().trim());
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onRequestError(Exception e) {
				LoginActivity.treatException(getView().getContext(), e, R.string.error_server_not_found);
			}
		});
	}

	private void populateDeviceList(String url) {
		ServerRequestDialog.show(getView().getContext(), null, getResources().getString(R.string.get_devices_list), new ServerGetDeviceList(getView().getContext(), url), new SoapRequestListener() {

			@Override
			public void onRequestCompleted(Object result) {
				// A result that is not a BODevicesList leaves the lists and the spinner as they
				// were, and request errors are ignored too.
				if (result instanceof BODevicesList) {
					BODevicesList xmlDevicesList = (BODevicesList) result;
					// All five lists are rebuilt together so their indexes stay aligned with the
					// spinner.
					receivedDevicesList = new ArrayList<String>();
					onlyreceivedDevicesList = new ArrayList<String>();
					workingSiteIdList = new ArrayList<String>();
					salesmanIdList = new ArrayList<Integer>();
					salesmanNameList = new ArrayList<String>();
					BODevice device = null;
					for (int counter = 0; counter < xmlDevicesList.NewDataSet.size(); counter++) {
						device = xmlDevicesList.NewDataSet.get(counter);
						// The label joins the trimmed ID and the trimmed name; for example ID " D7
						// " and name "Sales A" display as "D7 - Sales A".
						receivedDevicesList.add(device.getDeviceID().trim() + " - " + device.getSalesmanName().trim());
						onlyreceivedDevicesList.add(device.getDeviceID().trim());
						workingSiteIdList.add(device.getWorkingSiteId().trim());
						salesmanIdList.add(device.getSalesmanID());
						// The name is stored untrimmed here and trimmed only when it is selected.
						salesmanNameList.add(device.getSalesmanName()); 
					}
					devices = new ArrayAdapter<String>(getView().getContext(), R.layout.device_list_spinner_item ,receivedDevicesList);
					devices.setDropDownViewResource(R.layout.device_list_spinner_dropdown_item);
					devicesList.setAdapter(devices);
				}
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onRequestError(Exception e) {
			}
		});
	}

	/**
	 * Shows the saved device, salesman and server; missing values fall back to an empty device ID,
	 * salesman ID 1 and the url_default string.
	 */
	private void populateInfoFields() {

		EditText deviceIdTxt = (EditText) getView().findViewById(R.id.device_id_edit_inf);
		EditText agentId = (EditText) getView().findViewById(R.id.agend_id_edit_inf);
		EditText agentName = (EditText) getView().findViewById(R.id.device_agent_name);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
		String deviceId = sharedPrefs.getString("com.velritia.sfa.DEVICE_ID", "");
		String serverAdress = sharedPrefs.getString("com.velritia.sfa.SERVER_ADDRESS", getString(R.string.url_default));
		int agId = sharedPrefs.getInt("com.velritia.sfa.SALESMAN_ID", 1);
		agentName.setText(sharedPrefs.getString("com.velritia.sfa.SALESMAN_NAME", ""));
		deviceIdTxt.setText(deviceId);
		// The int is concatenated with an empty string to turn it into text for the field.
		agentId.setText("" + agId);
		serverAddressEditText.setText(serverAdress);
	}

	/**
	 * Static and independent of the fragment's state, so it needs only an activity for its toasts;
	 * it returns true only after the copy succeeds.
	 */
	public static boolean restoreDatabase(Activity activity) {
        boolean restored = false;
        // The SFA folder on external storage is created if missing, and the backup is expected
        // there as sfa.db.
        File dir = new File(Environment.getExternalStorageDirectory()+ "/SFA");
        if (!dir.exists())
        	dir.mkdir();
        File source = new File(dir, "sfa.db");
        // A missing backup file only shows an error toast, leaves the current database untouched
        // and returns false.
        if (!source.exists()) {
            Toast.makeText(activity.getApplicationContext(), "Nu exista baza de date!", Toast.LENGTH_LONG).show();
        }
        else {
            File dest = SFA.get().getDatabasePath("database.db");
            // the app's own connection is closed, so the next read opens the restored file
            SFA.get().closeDB();
            // The existing database file is deleted and recreated empty, then filled by copying
            // the backup over it.
            if (dest.exists())
            	dest.delete();
            try {
                dest.createNewFile();
               	Util.copyFile(source, dest);
            } catch (IOException e) {
                // The exception message is added to the error toast, and false is returned without
                // the success toast.
                Toast.makeText(activity.getApplicationContext(), "A aparut o eroare la restaurarea bazei de date + "+e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return restored;
            }
            Toast.makeText(activity.getApplicationContext(), "Restaurare baza finalizata cu success!", Toast.LENGTH_LONG).show();
            restored = true;
        }
        return restored;
    }

}
