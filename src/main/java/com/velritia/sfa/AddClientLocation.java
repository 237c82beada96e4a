/*
 * Drives one screen that shows a customer location, adds a new customer with its first location,
 * adds another location to an existing customer, or edits a location, starting from the intent's
 * "mode" extra and switching later through the radio buttons or the edit button. onCreate loads or
 * creates the CustomerDetails, binds the fixed widgets, fills the spinners, wires the mode
 * switches, and then builds rows for custom properties and address hierarchies from the database.
 * Widgets, the mode, the location id and the CustomerDetails live in static fields, so the methods
 * share one state and each new onCreate replaces it. Saving runs validateFields, then save(),
 * which writes the fixed fields for the current mode, then saveInfo(), which writes the custom
 * property edits gathered while the user typed. Partner types come in through a loader; when they
 * arrive, the type spinner is moved to the customer's stored type, or a new client takes the first
 * type as its default.
 */
package com.velritia.sfa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.adapters.SpinnerListItemAdapter;
import com.velritia.sfa.adapters.SpinnerMapAdapter;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.CustomerDetails;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.HierarchyItem;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Query;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db.loader.SqlCursorLoader;
import com.velritia.sfa.popup.SpinnerListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the loader callbacks only for the partner type list, which uses loader id
 * PartnerTypeCursor.
 */
public class AddClientLocation extends TActivity implements LoaderManager.LoaderCallbacks<Cursor>{
	
	public static final boolean useIsSocialAddress = false;
	
	/**
	 * Static, and -1 until onCreate copies the intent mode into it; the radio group later sets it
	 * to NEW_CLIENT or NEW_LOCATION and the edit button sets EDIT_LOCATION, and save() picks its
	 * branch from it.
	 */
	private static int mMode = -1;
	Button save, close, edit;
	RadioGroup btnGroup;
	/**
	 * Values of the intent's "mode" extra; when the extra is absent onCreate falls back to
	 * NEW_CLIENT.
	 */
	final static public int NEW_CLIENT = 0, NEW_LOCATION = 1, SHOW_INFORMATION = 2, EDIT_LOCATION = 3, EDIT_CLIENT = 4;
	/**
	 * The record being shown or built; save() copies widget values into it before handing it to
	 * DatabaseManager, and the hierarchy saves read its ids.
	 */
	static CustomerDetails customerDetails;
	
	static EditText clientNameAdd, clientLocationAdd, apartAdd, streetAdd, noAdd, floorAdd, blockAdd, block_sectionAdd, emailAdd,
		contactPersonPhone, phoneAdd, faxAdd, cityAdd, totalDebitAdd, delayedDebitAdd, contactAdd, creditLimitAdd,
		nrReg, blockedAdd, fiscalCodeAdd, phoneC, overdueDaysAdd,identityCard,
			legalRepresentativeName;

	static EditText account;
	Spinner clientCategoryAdd;
	static Spinner clientType,legalForm,bank;
	static Spinner positionName;
	static CheckBox isSocialAddressAdd;
	static Button districtAdd;
	static Button cityAddFromList;
	Button blockedDetails;

    static SpinnerMapAdapter addressTypeAdapter;
	static Spinner cboAddressType;
	
	/**
	 * Negative property ids under which the fixed fields are stored by
	 * insertOrUpdatePropertyValues and read back by getPropertyValue; BANK and POSITIONNAME match
	 * the ids passed to getConfigProperty for the bank and position spinners.
	 */
	private static final int CONT = -5, BANK = -4,COMMERCIAL_REGISTRATION = -3,
			NAME = -6,POSITIONNAME = -7, PHONE = -8,CONTACTPERSONNAME = -9,
			CONTACTPERSONPHONE = -10,EMAIL = -11, DISTRICT =-12,IDENTITYCARDNO=-13;
	/**
	 * Taken from the intent, then replaced by a fresh UUID whenever a new location or a new client
	 * is being created.
	 */
	static String locationId;
	static int clientTypeId = -1;
	static int formTypeId = -1;
	/**
	 * customerCategory is written by the category spinner's listener and read by save() and
	 * shouldValidateFiscalCode; it stays empty until a category row is selected.
	 */
	static String customerId = "", customerCategory = "";
    /**
     * True when SFA_EnableAddPartnerAddress is false, but onCreate forces it back to false in
     * NEW_CLIENT mode; save, validateFields and checkIfUserCanAddNewLocations all branch on it.
     */
    static boolean cannotAddNewLocation = false;

    /**
     * Loader id used by initLoader and matched in the three loader callbacks.
     */
    public static final int PartnerTypeCursor = 0;

	boolean isPF = false;
	String customerName = "";
	String fiscalCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this has
		// to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Read before initUiElements, because setCaps checks this flag for every field it is
		// applied to.
		this.useAllCapsInPartnerEditUI =
				Params.getBooleanParam("SFA_UseAllCapsInPartnerEditUI", false);
		// Null when the intent carries no id; in NEW_CLIENT mode save() generates the id anyway.
		locationId = this.getIntent().getStringExtra("locationId");
		int mode = this.getIntent().getIntExtra("mode", NEW_CLIENT);
		setContentView(R.layout.activity_clients_layout_add_client_prompt);
		mMode = mode;
		save = (Button) findViewById(R.id.saveAdd);
		close = (Button) findViewById(R.id.closeAdd);
		edit = (Button) findViewById(R.id.editAdd);
		btnGroup = (RadioGroup) findViewById(R.id.radioGroupAdd);
		RadioButton btnAddClient = (RadioButton) findViewById(R.id.AddClient);
		RadioButton btnAddClientLocation = (RadioButton) findViewById(R.id.AddLocation);
		// Both settings default to true, so the buttons stay visible unless a setting turns them
		// off.
		boolean canAddNewClient =
			Params.getBooleanParam("SFA_EnableAddNewPartner", 
				true);
		cannotAddNewLocation =
			!Params.getBooleanParam(
					"SFA_EnableAddPartnerAddress", true);
		if (mMode == NEW_CLIENT)
			/*
			 * Oricum nu poate fi locatie noua (...e client nou).
			 */
			cannotAddNewLocation = false;


		// Each branch leaves a CustomerDetails in the static field, which initUiElements reads
		// right away; for a mode other than these three no branch runs and the field keeps what it
		// already held.
		if (mMode == SHOW_INFORMATION) {
			customerDetails = DatabaseManager.getCustomerDetails(locationId);

			// INVISIBLE rather than GONE, so the radio group keeps its layout space.
			if (!canAddNewClient) {
				btnAddClient.setVisibility(View.INVISIBLE);
            }
			if (cannotAddNewLocation) {
				btnAddClientLocation.setVisibility(View.INVISIBLE);
            }
		}
		else if (mMode == NEW_CLIENT){
			customerDetails = new CustomerDetails();
		}else if(mMode == NEW_LOCATION){
			// The existing customer is loaded, then given a new UUID as its location id, so save()
			// inserts a new location row for the same customer instead of touching the one it was
			// opened with.
			customerDetails = DatabaseManager.getCustomerDetails(locationId);
			locationId = UUID.randomUUID().toString();
			customerDetails.setLocationId(locationId);
		}
		// SFA_EditPartner 0 hides the edit button; 2 hides it unless the location state is "None"
		// or "Rejected"; 1, the default, and any other value leave it visible.
		int editPartnerParam = Params.getIntParam("SFA_EditPartner", 1);
		if(Utils.equals(editPartnerParam, 0)) {
			edit.setVisibility(View.GONE);
		}
		else if(Utils.equals(editPartnerParam, 2)) {
			if((!TextUtils.equals(customerDetails.getLocationObjectState(), "None")) && 
					(!TextUtils.equals(customerDetails.getLocationObjectState(), "Rejected"))){
				edit.setVisibility(View.GONE);
			}
		}
		// initUiElements must run first because initCustomerCategory enables and disables the
		// widgets it binds, and initStatusChecker may call newClientSetup, which clears them.
		initUiElements();
		initCustomerCategory();
		initStatusChecker();


		// Save flow: duplicate fiscal code check, field validation, fixed fields, custom
		// properties, then the screen closes.
		save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// The duplicate check applies only to new non-PF clients; on a match a toast is
				// shown and nothing is written.
				if ((mMode == NEW_CLIENT) && (!customerDetails.isPF())
						&& fiscalCodeExists(fiscalCodeAdd.getText().toString())) {
					Toast.makeText(AddClientLocation.this, R.string.fiscal_code_exists, Toast.LENGTH_LONG).show();
                } else {
					// When validation fails, validateFields has already shown its message and the
					// screen stays open for corrections.
					if (validateFields()) {
						save();
						saveInfo();
						finish();
					}
				}
			}
		});
		edit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// Switches to EDIT_LOCATION; in that mode newLocationSetup keeps the shown values
				// and unlocks them, and initAddressType reloads the types because getAddressTypes
				// takes the mode.
				mMode = EDIT_LOCATION;
				newLocationSetup();
				initAddressType();
				edit.setVisibility(View.GONE);
			}
		});
		close.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// In SHOW_INFORMATION the widgets are filled from the record and save is hidden until a
		// radio button is checked; a new client has nothing to edit, so edit is hidden.
		if (mMode == SHOW_INFORMATION) {
			showClientInfo();
			save.setVisibility(Button.GONE);
		} else if (mMode == NEW_CLIENT){
			edit.setVisibility(View.GONE);
		}

		// Runs after the mode handling, so hiding the location area and its radio button overrides
		// any visibility set above.
		checkIfUserCanAddNewLocations();
		// A rejected customer and a rejected location each get their own dialog with the stored
		// message, so both can appear.
		if(TextUtils.equals(customerDetails.getCustomerObjectState(), "Rejected")) {
			new AlertDialog.Builder(this)
					.setTitle("Respins")
					.setMessage(customerDetails.getCustomerObjectStateMessage())
					.setPositiveButton(R.string.ok, null)
					.create()
					.show();
		}
		
		if(TextUtils.equals(customerDetails.getLocationObjectState(), "Rejected")) {
			new AlertDialog.Builder(this)
					.setTitle("Respins")
					.setMessage(customerDetails.getLocationObjectStateMessage())
					.setPositiveButton(R.string.ok, null)
					.create()
					.show();
		}

		// Built last, for the ids now in customerDetails; in NEW_LOCATION mode that is already the
		// fresh UUID.
		addDinamycFields(customerDetails.getCustomerId(), customerDetails.getLocationId());
		addCustomerLocationHierarchies(customerDetails.getLocationId());
	}







	/**
	 * Binds the fixed widgets to the static fields, applies the caps filter, copies PIN and
	 * identity card number from customerDetails, so customerDetails must be set before the call,
	 * and wires the district and city pickers.
	 */
	private void initUiElements() {
		clientNameAdd = (EditText) findViewById(R.id.clientNameAdd);
		this.setCaps(clientNameAdd);

		legalRepresentativeName = (EditText) findViewById(R.id.legalRepresentativeName);
		this.setCaps(legalRepresentativeName);

		clientLocationAdd = (EditText) findViewById(R.id.clientLocationAdd);
		this.setCaps(clientLocationAdd);

		personPIN = (EditText)findViewById(R.id.pin);

		personIdentityCardNo = (EditText)findViewById(R.id.identity_card_no);

		this.setCaps(personIdentityCardNo);

		personPIN.setText(customerDetails.getPersonPIN());
		personIdentityCardNo.setText(customerDetails.getPersonIdentityCardNo());

		// The social address row is always hidden here, while save() still reads the checkbox
		// state.
		View isSocialAddressLayout = findViewById(R.id.isSocialAddressLayout);
		isSocialAddressLayout.setVisibility(View.GONE);
		isSocialAddressAdd = (CheckBox) findViewById(R.id.isSocialAddressAdd);

		cboAddressType = (Spinner)findViewById(R.id.cboAddressType);
		// Filled now so the address type spinner has items before newClientSetup, newLocationSetup
		// or showClientInfo select an entry by id.
		initAddressType();

		blockedAdd = (EditText) findViewById(R.id.blockedAdd);
		this.setCaps(blockedAdd);

		clientCategoryAdd = (Spinner) findViewById(R.id.clientCategoryAdd);
		clientType = (Spinner) findViewById(R.id.clientType);
		legalForm = (Spinner) findViewById(R.id.legalForm);
		blockedDetails = (Button) findViewById(R.id.blockedDetailsAdd);
		// Opens credit control with the customer and location names and ids, only in
		// SHOW_INFORMATION or EDIT_LOCATION; in other modes the tap does nothing.
		blockedDetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (mMode == SHOW_INFORMATION || mMode == EDIT_LOCATION) {
					Intent myIntent = new Intent(AddClientLocation.this, CreditControlActivity.class);
					myIntent.putExtra("@customer_name",
                            customerDetails.getCustomerName());
					myIntent.putExtra("@customer_location_name",
                            customerDetails.getLocationName());
					myIntent.putExtra("@customer_location_id",
							customerDetails.getLocationId());
                    myIntent.putExtra("@customer_id",
						customerDetails.getCustomerId());
					AddClientLocation.this.startActivity(myIntent);
				}
			}
		});
		contactAdd = (EditText) findViewById(R.id.contactAdd);
		this.setCaps(contactAdd);
		totalDebitAdd = (EditText) findViewById(R.id.totalDebitAdd);
		this.setCaps(totalDebitAdd);
		delayedDebitAdd = (EditText) findViewById(R.id.delayedDebitAdd);
		this.setCaps(delayedDebitAdd);
		creditLimitAdd = (EditText) findViewById(R.id.creditLimitAdd);
		this.setCaps(creditLimitAdd);
		fiscalCodeAdd = (EditText) findViewById(R.id.fiscalCodeAdd);
		this.setCaps(fiscalCodeAdd);
		nrReg = (EditText) findViewById(R.id.nrReg);
		this.setCaps(nrReg);
		overdueDaysAdd = (EditText) findViewById(R.id.overdueDaysAdd);
		this.setCaps(overdueDaysAdd);
		
		positionName = (Spinner) findViewById(R.id.positionNames);
		phoneC = (EditText) findViewById(R.id.phoneC);
		this.setCaps(phoneC);
		contactPersonPhone = (EditText) findViewById(R.id.contactPersonPhone);
		this.setCaps(contactPersonPhone);
		identityCard = (EditText) findViewById(R.id.identityCard);
		this.setCaps(identityCard);

		bank = (Spinner) findViewById(R.id.bank);
		account = (EditText) findViewById(R.id.account);
		this.setCaps(account);
		
		streetAdd = (EditText) findViewById(R.id.streetAdd);
		this.setCaps(streetAdd);
		noAdd = (EditText) findViewById(R.id.noAdd);
		this.setCaps(noAdd);
		blockAdd = (EditText) findViewById(R.id.blockAdd);
		this.setCaps(blockAdd);
		block_sectionAdd = (EditText) findViewById(R.id.block_sectionAdd);
		this.setCaps(block_sectionAdd);
		floorAdd = (EditText) findViewById(R.id.floorAdd);
		this.setCaps(floorAdd);
		apartAdd = (EditText) findViewById(R.id.apartAdd);
		this.setCaps(apartAdd);
		districtAdd = (Button) findViewById(R.id.districtAdd);
		// District picker: lists what getCitiesByType returns for type "2"; the chosen item is
		// kept as the button's tag, which save() and the city picker read.
		districtAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<? extends SpinnerListItemAdapter.ISpinnerItem> items = DatabaseManager.getCitiesByType("2");
				SpinnerListDialog dialog = new SpinnerListDialog<>(AddClientLocation.this, items, new SpinnerListDialog.ActionHandler() {
					@Override
					public void valueChangePerformed(SpinnerListItemAdapter.ISpinnerItem item) {
						if(item != null) {
							districtAdd.setTag(item);
							districtAdd.setText(item.getName());

							// Picking a district clears the city, since the city list depends on
							// the district.
							cityAddFromList.setTag(null);
							cityAddFromList.setText("");
						}
					}

					@Override
					public void valueDeletePerformed() {

					}
				});

				dialog.show();
			}


		});

		phoneAdd = (EditText) findViewById(R.id.phoneAdd);
		this.setCaps(phoneAdd);
		faxAdd = (EditText) findViewById(R.id.faxAdd);
		this.setCaps(faxAdd);
		emailAdd = (EditText) findViewById(R.id.emailAdd);
		this.setCaps(emailAdd);
		cityAdd = (EditText) findViewById(R.id.cityAdd);
		this.setCaps(cityAdd);
		cityAdd.setVisibility(View.GONE);
		cityAddFromList = (Button) findViewById(R.id.cityAddFromList);
		cityAddFromList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// District id comes from the picked district, else from the stored address, else
				// stays 0; at 0 no dialog opens, for example on a new client before any district
				// is chosen.
				int distId = 0;
				if(districtAdd.getTag() != null) {
					SpinnerListItemAdapter.ISpinnerItem tag = (SpinnerListItemAdapter.ISpinnerItem) districtAdd.getTag();
					distId = tag.getValue();
				}else if(customerDetails.getCustomerAddress() != null) {
					distId = customerDetails.getCustomerAddress().getDistrictId();
				}if(distId > 0) {
					ArrayList<? extends SpinnerListItemAdapter.ISpinnerItem> items = DatabaseManager.getCitiesByParentId(distId);
					SpinnerListDialog dialog = new SpinnerListDialog<>(AddClientLocation.this, items, new SpinnerListDialog.ActionHandler() {
						@Override
						public void valueChangePerformed(SpinnerListItemAdapter.ISpinnerItem item) {
							cityAddFromList.setTag(item);
							cityAddFromList.setText(item.getName());

							// An item with value 0 stands for typed text: the cityAdd field
							// appears empty for typing; any other item hides cityAdd but copies
							// the name into it, so validateFields, which requires cityAdd text,
							// passes.
							if(item.getValue() == 0) {
								cityAdd.setText("");
								cityAdd.setVisibility(View.VISIBLE);
							}
							else {
								cityAdd.setText(item.getName());
								cityAdd.setVisibility(View.GONE);
							}
						}

						@Override
						public void valueDeletePerformed() {

						}
					});
					dialog.show();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initAddressType() {
		Map<Integer, String> addressTypes = DatabaseManager.getAddressTypes(mMode);
		addressTypeAdapter = new SpinnerMapAdapter(this, addressTypes);
		if (cboAddressType != null)
			cboAddressType.setAdapter(addressTypeAdapter);
	}

	/**
	 * Fills the category, partner type, legal form, position and bank spinners, starts the partner
	 * type loader, and in NEW_LOCATION or SHOW_INFORMATION locks customer-level fields and
	 * preselects the customer's stored values.
	 */
	private void initCustomerCategory() {
		@SuppressWarnings("deprecation")
		SimpleCursorAdapter mAdapter =
                new SimpleCursorAdapter(this
                        , android.R.layout.simple_spinner_item
                        , new TCursor("Select distinct Name as _id, CustomerCategoryId from Customercategory").getCursor()
                        , new String[] {"_id"}
                        , new int[] {android.R.id.text1}
						, 0);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clientCategoryAdd.setAdapter(mAdapter);
		clientCategoryAdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int selection, long id) {
				// Only acts when a row view is given; the id read from the selected cursor row
				// goes to the static customerCategory.
				if (view != null) {
					Cursor c = (Cursor) clientCategoryAdd.getItemAtPosition(selection);
					customerCategory = c
                            .getString(c
								.getColumnIndex("CustomerCategoryId"));
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> partnerTypeName = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, DatabaseManager.getConfigProperty(-1));
		partnerTypeName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Starts with no cursor; the loader started next supplies it, and onLoadFinished then
		// calls partnerTypeCursorChanged.
		this.partnerTypeAdapter =
				new SimpleCursorAdapter(this
						, android.R.layout.simple_spinner_item
						, null
						, new String[] {"PartnerTypeName"}
						, new int[] {android.R.id.text1}
						, 0);
		
		this.partnerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.getSupportLoaderManager().initLoader(PartnerTypeCursor, null, this);
		clientType.setAdapter(this.partnerTypeAdapter);
		// Sets the PF-dependent layouts from the current record before the partner types have
		// loaded.
		setPartnerTypeFieldVisibility();
		clientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int selection, long id) {
				if (view != null) {
					// Copies the selected row's PartnerTypeId and IsPF into the record and updates
					// the visible fields; the same listener fires when partnerTypeCursorChanged
					// moves the selection.
					Cursor c = (Cursor) AddClientLocation.this.partnerTypeAdapter.getItem(selection);
					customerDetails.setPartnerTypeId(c.getInt(c.getColumnIndex("PartnerTypeId")));
					customerDetails.setPF(c.getInt(c.getColumnIndex("IsPF")) == 1);
					setPartnerTypeFieldVisibility();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> partnerTypeFormName = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, DatabaseManager.getConfigProperty(-2));
		partnerTypeFormName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		legalForm.setAdapter(partnerTypeFormName);
		
		ArrayAdapter<String> partnerPositionName = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,  DatabaseManager.getConfigProperty(-7));		
		partnerPositionName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		positionName.setAdapter(partnerPositionName);

		
		ArrayAdapter<String> partnerBankName = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, DatabaseManager.getConfigProperty(-4));
		partnerBankName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bank.setAdapter(partnerBankName);
		
		
		
		// A new client can set every customer-level field; NEW_LOCATION and SHOW_INFORMATION lock
		// them, and SHOW_INFORMATION also locks the address pickers.
		if  (mMode == NEW_CLIENT) {
			clientCategoryAdd.setEnabled(true);
			legalForm.setEnabled(true);
			clientType.setEnabled(true);
			personPIN.setEnabled(true);
			personIdentityCardNo.setEnabled(true);
			districtAdd.setEnabled(true);
			cityAddFromList.setEnabled(true);
			cboAddressType.setEnabled(true);
		}
		else if (mMode == NEW_LOCATION || mMode == SHOW_INFORMATION) {
			clientCategoryAdd.setEnabled(false);
			legalForm.setEnabled(false);
			clientType.setEnabled(false);
			personPIN.setEnabled(false);
			personIdentityCardNo.setEnabled(false);
			legalForm.setEnabled(false);
			positionName.setEnabled(false);
			bank.setEnabled(false);
			if (mMode == SHOW_INFORMATION) {
				districtAdd.setEnabled(false);
				cityAddFromList.setEnabled(false);
				cboAddressType.setEnabled(false);
			}
			P.ls(" cust id" +customerDetails.getCustomerId());
			// Selects the customer's stored category, or position 0 when none of the rows matches.
			clientCategoryAdd.setSelection(getClientCategory(customerDetails.getCustomerId()));
			
			// The anonymous class reports the enclosing method, so TCursor receives the name
			// initCustomerCategory as its second argument.
			TCursor cursor = new TCursor(
					Query.getConfigValuesByCustomer(
                            customerDetails.getCustomerId(),
                            -2),new Object() {}.getClass().getEnclosingMethod().getName());
			String property = "";
			if(cursor.moveToFirst()){
				property = cursor.getStringOrEmpty("PropertyValue");
			}
			P.ls(" prop 1 is "+property);
			// Entries are matched by string value; the loop does not stop at a match, so the last
			// matching entry stays selected, and with no match the spinner is left as it was.
			for (int i = 0; i < legalForm.getCount(); i++) {
				if( legalForm.getItemAtPosition(i).equals(property )){
					legalForm.setSelection(i);
				}
			}
			
			 cursor = new TCursor(
					Query.getConfigValuesByCustomer(
                            customerDetails.getCustomerId(),
                            -4),new Object() {}.getClass().getEnclosingMethod().getName());
			 property = "";
			if(cursor.moveToFirst()){
				property = cursor.getStringOrEmpty("PropertyValue");
			}
			
			for (int i = 0; i < bank.getCount(); i++) {
				if( bank.getItemAtPosition(i).equals(property )){
					bank.setSelection(i);
				}
			}
			cursor.close();
			
			cursor = new TCursor(
					Query.getConfigValuesByCustomer(
                            customerDetails.getCustomerId(),
                            -7),new Object() {}.getClass().getEnclosingMethod().getName());
			 property = "";
			if(cursor.moveToFirst()){
				property = cursor.getStringOrEmpty("PropertyValue");
			}
			
			for (int i = 0; i < positionName.getCount(); i++) {
				if( positionName.getItemAtPosition(i).equals(property )){
					positionName.setSelection(i);
				}
			}
			cursor.close();
		}

	}

	/**
	 * Wires the client/location radio group so checking a button switches mode, clears or fills
	 * the fields and reloads address types, then sets the start state for a new client.
	 */
	private void initStatusChecker() {
		RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioGroupAdd);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton) rGroup.findViewById(checkedId);
				boolean isChecked = checkedRadioButton.isChecked();
				if (isChecked) {
					// The button texts are compared with the literals "Client nou" and "Locatie
					// noua", so the layout labels must match them exactly.
					if (checkedRadioButton.getText().equals("Client nou")) {
						(edit).setVisibility((edit).isShown()?
								View.GONE:edit.getVisibility());
						newClientSetup();
						clientCategoryAdd.setEnabled(true);
						legalForm.setEnabled(true);
						clientType.setEnabled(true);
						mMode = NEW_CLIENT;
						initAddressType();
					}
					else 
						if (checkedRadioButton.getText().equals("Locatie noua")) {
						// Fills the current customer's data first, then clears the location
						// fields; any exception prints its trace and checks the new client button,
						// which runs this listener again on the new client branch.
						try {
							
							showClientInfo();
							(edit).setVisibility((edit).isShown()?
                                    View.GONE:edit.getVisibility());
							clientCategoryAdd.setEnabled(false);
							legalForm.setEnabled(false);
							clientType.setEnabled(false);
							mMode = NEW_LOCATION;
							newLocationSetup();
							initAddressType();
						} catch (Exception e) {
							e.printStackTrace();
							rGroup.check(R.id.AddClient);
						}
					}
				}
				// Save becomes visible after any check, including when coming from
				// SHOW_INFORMATION where it had been hidden.
				save.setVisibility(View.VISIBLE);
			}
		});
		// The listener is attached before this check, so checking AddClient here runs the new
		// client branch and clears the fields to their defaults.
		if (mMode == NEW_CLIENT) {
			rGroup.check(R.id.AddClient);
			RadioButton s = (RadioButton)rGroup.findViewById(R.id.AddLocation);
			if(s.isShown()){
				s.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Writes the widgets to the database by mode: new client (customer, optional location,
	 * properties), new location, edit location with the location row, or edit location without it;
	 * any other mode or flag combination writes nothing here.
	 */
	public void save() {
		
		if (mMode == NEW_CLIENT) {
			// Fresh UUIDs for customer and location on each call; the save click runs this once
			// and then finishes the screen.
			locationId = UUID.randomUUID().toString();
			customerDetails.setLocationId(locationId);
			customerId = UUID.randomUUID().toString();
			customerDetails.setCustomerId(customerId);
			customerDetails.setCustomerName(clientNameAdd.getText().toString());
			customerDetails.setLocationName(clientLocationAdd.getText().toString());
			// PIN and identity card number are kept only for a PF partner and set to null
			// otherwise.
			if (customerDetails.isPF()) {
				customerDetails.setPersonPIN(personPIN.getText().toString());
				customerDetails.setPersonIdentityCardNo(personIdentityCardNo.getText().toString());
			}
			else {
				customerDetails.setPersonPIN(null);
				customerDetails.setPersonIdentityCardNo(null);
			}
			CustomerDetails.CustomerAddress customerAddress = customerDetails.new CustomerAddress();
			customerAddress.setStreet(streetAdd.getText().toString());
			customerAddress.setLocalNumber(noAdd.getText().toString());
			customerAddress.setBuildingNumber(blockAdd.getText().toString());
			customerAddress.setStairNumber(block_sectionAdd.getText().toString());
			customerAddress.setFlatNumber(apartAdd.getText().toString());
			customerAddress.setFloorNumber(floorAdd.getText().toString());
			customerAddress.setPhoneNumber(phoneAdd.getText().toString());
			customerAddress.setFaxNumber(faxAdd.getText().toString());
			customerAddress.setFiscalCode(fiscalCodeAdd.getText().toString());

			// District: the picked one, else the stored one; with neither, the address keeps no
			// district id.
			if(districtAdd.getTag() != null) {
				customerAddress.setDistrictId(((SpinnerListItemAdapter.ISpinnerItem) districtAdd.getTag()).getValue());
			}else if(customerDetails.getCustomerAddress()!= null){
				customerAddress.setDistrictId(customerDetails.getCustomerAddress().getDistrictId());
			}
			// City: a picked item sets the id; id 0 takes the typed text and any other id takes
			// the item name; without a pick, the stored city and id are kept.
			if(cityAddFromList.getTag() != null) {
				SpinnerListItemAdapter.ISpinnerItem tag = (SpinnerListItemAdapter.ISpinnerItem) cityAddFromList.getTag();
				customerAddress.setCityId(tag.getValue());
				if(tag.getValue() == 0)
					customerAddress.setCity(cityAdd.getText().toString());
				else
					customerAddress.setCity(tag.getName());
			}
			else if(customerDetails.getCustomerAddress()!= null){
				customerAddress.setCity(customerDetails.getCustomerAddress().getCity());
				customerAddress.setCityId(customerDetails.getCustomerAddress().getCityId());
			}

			customerAddress.setIsSocialAddress(isSocialAddressAdd.isChecked());

			// The address type id is the adapter's item id at the selected position, not the
			// position itself.
			customerAddress.setAddressTypeId((int) addressTypeAdapter.getItemId(cboAddressType.getSelectedItemPosition()));
			customerDetails.setCustomerAddress(customerAddress);
			customerDetails.setEmail(emailAdd.getText().toString());

			// The customer row is written first; the location row follows only when locations may
			// be added.
			DatabaseManager.insertCustomer(
					customerId,
					clientNameAdd.getText().toString(),
					customerCategory,
					contactAdd.getText().toString(),
					fiscalCodeAdd.getText().toString(),
					nrReg.getText().toString(),
                    customerDetails
			);
			if (!this.cannotAddNewLocation)
				DatabaseManager.insertCustomerLocation(
					customerDetails.getCustomerId(),
					locationId,
					customerDetails.getLocationName(), 
					customerAddress.getStreet(),
					customerAddress.getLocalNumber(),
					customerAddress.getBuildingNumber(),
					customerAddress.getFlatNumber(),
					customerAddress.getFloorNumber(),
					customerAddress.getStairNumber(),
					customerAddress.getPhoneNumber(),
					customerAddress.getFaxNumber(),
					customerAddress.getCity(),
					customerAddress.getFiscalCode(),
					customerAddress.getIsSocialAddress(),
					customerAddress.getAddressTypeId(),
					customerAddress.getDistrictId(),
					customerAddress.getCityId()
			);
			// Looks up the selected legal form's property id (types[0]) and value type (types[1])
			// and stores the text under that id.
			Integer[] types = DatabaseManager.getPropertyConfigAditionalValues(String.valueOf(legalForm.getSelectedItem()));
			DatabaseManager.insertOrUpdatePropertyValues(customerId, types[0], String.valueOf(legalForm.getSelectedItem()), types[1]);
			// Value type passed for the plain text properties below.
			int IS_TEXT =0;

			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), COMMERCIAL_REGISTRATION, nrReg.getText().toString(), IS_TEXT);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), PHONE, phoneC.getText().toString(), IS_TEXT);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), EMAIL, emailAdd.getText().toString(), IS_TEXT);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), NAME, legalRepresentativeName.getText().toString(), IS_TEXT);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), POSITIONNAME, positionName.getSelectedItem().toString(), IS_TEXT);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), CONTACTPERSONNAME, contactAdd.getText().toString(), IS_TEXT);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), CONTACTPERSONPHONE, contactPersonPhone.getText().toString(), IS_TEXT);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), IDENTITYCARDNO, identityCard.getText().toString(), IS_TEXT);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), BANK, bank.getSelectedItem().toString(), IS_TEXT);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), CONT, account.getText().toString(), IS_TEXT);
			// The email is stored on the location as well as on the customer.
			DatabaseManager.insertOrUpdatePropertyLocationValues(locationId, EMAIL, emailAdd.getText().toString(), IS_TEXT);
			// Hierarchy selections are saved last, using the customer and location ids set above.
			saveCustomerHierarchyInfo();
			saveCustomerLocationHierarchyInfo();
			
		} else if (mMode == NEW_LOCATION && !this.cannotAddNewLocation) {

			// A location id has already been set by onCreate or newLocationSetup. A new one is generated
			// only if none exists, so the id given to the dynamic fields matches the saved row.
			if(TextUtils.isEmpty(locationId)) {
				locationId = UUID.randomUUID().toString();
				customerDetails.setLocationId(locationId);
			}
			
			// Keeps the loaded customer's id; only the location row, its email property and the
			// hierarchies are written, while the customer-level properties stay as they were.
			customerDetails.setCustomerName(clientNameAdd.getText().toString());
			customerDetails.setLocationName(clientLocationAdd.getText().toString());
			if (customerDetails.isPF()) {
				customerDetails.setPersonPIN(personPIN.getText().toString());
				customerDetails.setPersonIdentityCardNo(personIdentityCardNo.getText().toString());
			}
			else {
				customerDetails.setPersonPIN(null);
				customerDetails.setPersonIdentityCardNo(null);
			}
			CustomerDetails.CustomerAddress customerAddress = customerDetails.new CustomerAddress();
			customerAddress.setStreet(streetAdd.getText().toString());
			customerAddress.setLocalNumber(noAdd.getText().toString());
			customerAddress.setBuildingNumber(blockAdd.getText().toString());
			customerAddress.setStairNumber(block_sectionAdd.getText().toString());

			if(districtAdd.getTag() != null) {
				customerAddress.setDistrictId(((SpinnerListItemAdapter.ISpinnerItem) districtAdd.getTag()).getValue());
			}else if(customerDetails.getCustomerAddress()!= null){
				customerAddress.setDistrictId(customerDetails.getCustomerAddress().getDistrictId());
			}
			if(cityAddFromList.getTag() != null) {
				SpinnerListItemAdapter.ISpinnerItem tag = (SpinnerListItemAdapter.ISpinnerItem) cityAddFromList.getTag();
				customerAddress.setCityId(tag.getValue());
				if(tag.getValue() == 0)
					customerAddress.setCity(cityAdd.getText().toString());
				else
					customerAddress.setCity(tag.getName());
			}
			else if(customerDetails.getCustomerAddress()!= null){
				customerAddress.setCity(customerDetails.getCustomerAddress().getCity());
				customerAddress.setCityId(customerDetails.getCustomerAddress().getCityId());
			}

			customerAddress.setFlatNumber(apartAdd.getText().toString());
			customerAddress.setFloorNumber(floorAdd.getText().toString());
			customerAddress.setPhoneNumber(phoneAdd.getText().toString());
			customerAddress.setFaxNumber(faxAdd.getText().toString());
			customerAddress.setFiscalCode(fiscalCodeAdd.getText().toString());

			customerAddress.setIsSocialAddress(isSocialAddressAdd.isChecked());

			customerAddress.setAddressTypeId((int) addressTypeAdapter.getItemId(cboAddressType.getSelectedItemPosition()));
			customerDetails.setCustomerAddress(customerAddress);
			customerDetails.setEmail(emailAdd.getText().toString());

			
			DatabaseManager.insertCustomerLocation(
					customerDetails.getCustomerId(), 
					locationId,
					customerDetails.getLocationName(), 
					customerAddress.getStreet(),
					customerAddress.getLocalNumber(),
					customerAddress.getBuildingNumber(),
					customerAddress.getFlatNumber(),
					customerAddress.getFloorNumber(),
					customerAddress.getStairNumber(),
					customerAddress.getPhoneNumber(),
					customerAddress.getFaxNumber(),
					customerAddress.getCity(),
					customerAddress.getFiscalCode(),
					customerAddress.getIsSocialAddress(),
					customerAddress.getAddressTypeId(),
					customerAddress.getDistrictId(),
					customerAddress.getCityId()
			);
			
			// Passes state "None" with an empty message, the same state onCreate and
			// newLocationSetup test for.
			DatabaseManager.updateUnitOfWorkState(customerDetails.getCustomerId(), "None", "");
			DatabaseManager.insertOrUpdatePropertyLocationValues(locationId, EMAIL, emailAdd.getText().toString(), 0);
			saveCustomerHierarchyInfo();
			saveCustomerLocationHierarchyInfo();

		}
		else if(mMode == EDIT_LOCATION && !this.cannotAddNewLocation)//EDIT LOCATION
		{
			
			// Location editing with locations allowed: the location row is updated in place under
			// the same id, then the customer record and every fixed property are rewritten.
			CustomerDetails.CustomerAddress customerAddress = customerDetails.new CustomerAddress();
			customerDetails.setLocationName(clientLocationAdd.getText().toString());
			if (customerDetails.isPF()) {
				customerDetails.setPersonPIN(personPIN.getText().toString());
				customerDetails.setPersonIdentityCardNo(personIdentityCardNo.getText().toString());
			}
			else {
				customerDetails.setPersonPIN(null);
				customerDetails.setPersonIdentityCardNo(null);
			}
			customerAddress.setStreet(streetAdd.getText().toString());
			customerAddress.setLocalNumber(noAdd.getText().toString());
			customerAddress.setBuildingNumber(blockAdd.getText().toString());
			customerAddress.setStairNumber(block_sectionAdd.getText().toString());

			if(districtAdd.getTag() != null) {
				customerAddress.setDistrictId(((SpinnerListItemAdapter.ISpinnerItem) districtAdd.getTag()).getValue());
			}else if(customerDetails.getCustomerAddress()!= null){
				customerAddress.setDistrictId(customerDetails.getCustomerAddress().getDistrictId());
			}
			if(cityAddFromList.getTag() != null) {
				SpinnerListItemAdapter.ISpinnerItem tag = (SpinnerListItemAdapter.ISpinnerItem) cityAddFromList.getTag();
				customerAddress.setCityId(tag.getValue());
				if(tag.getValue() == 0)
					customerAddress.setCity(cityAdd.getText().toString());
				else
					customerAddress.setCity(tag.getName());
			}
			else if(customerDetails.getCustomerAddress()!= null){
				customerAddress.setCity(customerDetails.getCustomerAddress().getCity());
				customerAddress.setCityId(customerDetails.getCustomerAddress().getCityId());
			}


			customerAddress.setFlatNumber(apartAdd.getText().toString());
			customerAddress.setFloorNumber(floorAdd.getText().toString());
			customerAddress.setPhoneNumber(phoneAdd.getText().toString());
			customerAddress.setFaxNumber(faxAdd.getText().toString());
			customerAddress.setFiscalCode(fiscalCodeAdd.getText().toString());

			customerAddress.setIsSocialAddress(isSocialAddressAdd.isChecked());

			customerAddress.setAddressTypeId((int) addressTypeAdapter.getItemId(cboAddressType.getSelectedItemPosition()));
			customerDetails.setCustomerAddress(customerAddress);
			customerDetails.setEmail(emailAdd.getText().toString());
			
			DatabaseManager.updateCustomerLocation(
					locationId,
					customerDetails.getLocationName(),
					customerAddress.getStreet(),
					customerAddress.getLocalNumber(),
					customerAddress.getBuildingNumber(),
					customerAddress.getFlatNumber(),
					customerAddress.getFloorNumber(),
					customerAddress.getStairNumber(),
					customerAddress.getPhoneNumber(),
					customerAddress.getFaxNumber(),
					customerAddress.getCity(),
					customerAddress.getFiscalCode(),
					customerAddress.getIsSocialAddress(),
					customerAddress.getAddressTypeId(),
					customerAddress.getDistrictId(),
					customerAddress.getCityId()
			);
			// Name and contact go into the record after the location update and before
			// updateCustomerDetails writes the customer.
			customerDetails.setCustomerName(clientNameAdd.getText().toString());
			customerDetails.setContactName(contactAdd.getText().toString());
			customerDetails.setCustomerAddress(customerAddress);
			P.ls("EDIT CUSTOMER DETAILS");
			
			DatabaseManager.updateCustomerDetails(customerDetails,customerDetails.getCustomerId());
			Integer[] types = DatabaseManager.getPropertyConfigAditionalValues(String.valueOf(legalForm.getSelectedItem()));
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), types[0],String.valueOf(legalForm.getSelectedItem()),types[1]);
			
			
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), COMMERCIAL_REGISTRATION, nrReg.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), PHONE, phoneC.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), EMAIL, emailAdd.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), POSITIONNAME, positionName.getSelectedItem().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), CONTACTPERSONNAME, contactAdd.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), CONTACTPERSONPHONE, contactPersonPhone.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), IDENTITYCARDNO, identityCard.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), BANK, bank.getSelectedItem().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyLocationValues(locationId, EMAIL, emailAdd.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), CONT, account.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), NAME, legalRepresentativeName.getText().toString(), 0);
			
			DatabaseManager.updateUnitOfWorkState(customerDetails.getCustomerId(), "None", "");
			saveCustomerHierarchyInfo();
			saveCustomerLocationHierarchyInfo();
		} 
		else if (mMode == EDIT_LOCATION && this.cannotAddNewLocation) {
			// Location editing with locations not allowed: only customer-level data and properties
			// are written; the location row is not updated.
			CustomerDetails.CustomerAddress customerAddress = customerDetails.new CustomerAddress();
			customerDetails.setLocationName(clientLocationAdd.getText().toString());
			if (customerDetails.isPF()) {
				customerDetails.setPersonPIN(personPIN.getText().toString());
				customerDetails.setPersonIdentityCardNo(personIdentityCardNo.getText().toString());
			}
			else {
				customerDetails.setPersonPIN(null);
				customerDetails.setPersonIdentityCardNo(null);
			}
			customerDetails.setEmail(emailAdd.getText().toString());
			customerDetails.setCustomerName(clientNameAdd.getText().toString());
			customerDetails.setContactName(contactAdd.getText().toString());
			P.ls("EDIT CUSTOMER DETAILS");
			DatabaseManager.updateCustomerDetails(customerDetails, customerDetails.getCustomerId());
			Integer[] types = DatabaseManager.getPropertyConfigAditionalValues(String.valueOf(legalForm.getSelectedItem()));
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), types[0],String.valueOf(legalForm.getSelectedItem()), types[1]);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), COMMERCIAL_REGISTRATION, nrReg.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), PHONE, phoneC.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), EMAIL, emailAdd.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), POSITIONNAME, positionName.getSelectedItem().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), CONTACTPERSONNAME, contactAdd.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), CONTACTPERSONPHONE, contactPersonPhone.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), IDENTITYCARDNO, identityCard.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), BANK, bank.getSelectedItem().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyLocationValues(locationId, EMAIL, emailAdd.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), CONT, account.getText().toString(), 0);
			DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), NAME, legalRepresentativeName.getText().toString(), 0);
			DatabaseManager.updateUnitOfWorkState(customerDetails.getCustomerId(), "None", "");
			saveCustomerHierarchyInfo();
			saveCustomerLocationHierarchyInfo();
		}
	}
	
	/**
	 * Saves each customer hierarchy button by its tags: a picked HierarchyItem is saved as is, a
	 * cleared button saves a new HierarchyItem carrying only the hierarchy id from initialTagKey,
	 * and an untouched button is skipped.
	 */
	private void saveCustomerHierarchyInfo(){
		for(int i=0;i<customerHierarchyControls.size();i++){
			Object nullTag = customerHierarchyControls.get(i).getTag(R.id.nullTagKey);
			Object valueTag = customerHierarchyControls.get(i).getTag();
			
			// An untouched button has neither tag, since nullTagKey is set only by a delete and
			// cleared again by the next pick.
			if(valueTag!=null ||
			   nullTag!=null){
				HierarchyItem hi;
				if(valueTag!=null){
					hi = (HierarchyItem)valueTag;	
				}else{
					hi = new HierarchyItem();		
					Object hierarchyTag = customerHierarchyControls.get(i).getTag(R.id.initialTagKey);
					if(hierarchyTag!=null){
						hi.setHierarchyId((Integer)hierarchyTag);
					}
				}
				
				DatabaseManager.insertOrUpdateCustomerHierarchyItem(
						customerDetails.getCustomerId(), 
						customerDetails.getPartnerId(), 
						hi);
			}
			
		}
	}
	
	/**
	 * Same tag rules as the customer version, but each item is written against the location id and
	 * the partner address id.
	 */
	private void saveCustomerLocationHierarchyInfo(){
		for(int i=0;i<customerLocationHierarchyControls.size();i++){
			Object nullTag = customerLocationHierarchyControls.get(i).getTag(R.id.nullTagKey);
			Object valueTag = customerLocationHierarchyControls.get(i).getTag();
			
			if(valueTag!=null ||
			   nullTag!=null){
				HierarchyItem hi;
				if(valueTag!=null){
					hi = (HierarchyItem)valueTag;	
				}else{
					hi = new HierarchyItem();		
					Object hierarchyTag = customerLocationHierarchyControls.get(i).getTag(R.id.initialTagKey);
					if(hierarchyTag!=null){
						hi.setHierarchyId((Integer)hierarchyTag);
					}
				}
				
				DatabaseManager.insertOrUpdateCustomerLocationHierarchyItem(
						customerDetails.getLocationId(), 
						customerDetails.getPartnerAddressId(), 
						hi);
			}
			
		}
	}
	
	
	/**
	 * Fills the widgets from customerDetails, the credit control data and the stored property
	 * values.
	 */
	private void showClientInfo() {
		clientNameAdd.setText(customerDetails.getCustomerName());
		if (customerDetails.isPF()) {
			personPIN.setText(customerDetails.getPersonPIN());
			personIdentityCardNo.setText(customerDetails.getPersonIdentityCardNo());
		}
		clientLocationAdd.setText(customerDetails.getLocationName());
		isSocialAddressAdd.setChecked(customerDetails.getCustomerAddress().getIsSocialAddress());

		// The control type stays "-" when the cursor is empty.
		TCursor c = DatabaseManager.creditControlCheckBlockBoxStatus(customerDetails.getCustomerId());
		String controlType = "-";
		try {
			if (c.moveToFirst()) {
				controlType = c.getStringOrEmpty("CreditControlType_Android");
			}
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		c.close();
		PartnerCreditControl credit = new PartnerCreditControl();
		if (controlType != null) {
			try
			{
				DatabaseManager.getCreditInfo(customerDetails);
			}
			catch(InterruptedException ex)
			{
				
			}
			
			// A block on the partner address wins over a block on the partner, and the first entry
			// of the matching list supplies the credit figures; with no block the figures come
			// from an empty PartnerCreditControl.
			if (customerDetails.getIsBlockedOnPartnerAddress()){
				credit = customerDetails.getPartnerAddressCreditControlList().get(0);
				
				blockedAdd.setText(ClientDetailsActivity.checkIfClientIsBlocked(customerDetails.getPartnerAddressCreditControlList(), false));
			}
			else if (customerDetails.getIsBlockedOnPartner()){
				credit = customerDetails.getPartnerCreditControlList().get(0);
				blockedAdd.setText(ClientDetailsActivity.checkIfClientIsBlocked(customerDetails.getPartnerCreditControlList(), false));
			}
		} 
		totalDebitAdd.setText(Utils.TWODFORMAT.format(credit.getTotalDebit()));
		try {
			creditLimitAdd.setText(Utils.TWODFORMAT.format(credit.getMaxCreditLimitAmount()));
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			fiscalCodeAdd.setText(customerDetails.getCustomerAddress().getFiscalCode());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		
		// With SFA_ComputeDeliveryDueDays on, which is the default, the shown days are the sum,
		// for example 30 default days plus 15 maximum due days gives "45".
		if(Params.getBooleanParam("SFA_ComputeDeliveryDueDays", true))
		{
			overdueDaysAdd.setText(String.valueOf(customerDetails.getDefaultDueDays() + credit.getMaxDueDays()));
		}
		else
		{
			overdueDaysAdd.setText(String.valueOf(customerDetails.getDefaultDueDays()));
		}
		
		// Selects the spinner entry whose id equals the stored address type; nothing is selected
		// when the type is null.
		if(customerDetails.getCustomerAddress().getAddressTypeId() != null){
			for (int i = 0; i < cboAddressType.getCount(); i++) {
				if(Utils.equals(cboAddressType.getItemIdAtPosition(i), (long) customerDetails.getCustomerAddress().getAddressTypeId().intValue())){
					cboAddressType.setSelection(i);
				}
			}
		}
		// Each field sits in its own try, so a null address or value only skips that field and the
		// rest are still filled.
		try {
			streetAdd.setText(customerDetails.getCustomerAddress().getStreet());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			noAdd.setText(customerDetails.getCustomerAddress().getLocalNumber());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			blockAdd.setText(customerDetails.getCustomerAddress().getBuildingNumber());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			cityAdd.setText(customerDetails.getCustomerAddress().getCity());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			block_sectionAdd.setText(customerDetails.getCustomerAddress().getStairNumber());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			floorAdd.setText(customerDetails.getCustomerAddress().getFloorNumber());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			apartAdd.setText(customerDetails.getCustomerAddress().getFlatNumber());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			districtAdd.setText(customerDetails.getCustomerAddress().getDistrict());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}

		try {
			cityAddFromList.setText(customerDetails.getCustomerAddress().getCity());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			phoneAdd.setText(customerDetails.getCustomerAddress().getPhoneNumber());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		try {
			faxAdd.setText(customerDetails.getCustomerAddress().getFaxNumber());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		
		
		try {
			nrReg.setText(customerDetails.getCustomerAddress().getCommercialRegistration());
		}
		catch (NullPointerException m) {
			m.printStackTrace();
		}
		
		
		// The stored property values are read last, so nrReg ends up holding the
		// COMMERCIAL_REGISTRATION property.
		nrReg.setText(
				DatabaseManager.getPropertyValue(customerDetails.getCustomerId(), COMMERCIAL_REGISTRATION));
		phoneC.setText(
				DatabaseManager.getPropertyValue(customerDetails.getCustomerId(), PHONE));
		emailAdd.setText(
				DatabaseManager.getPropertyValue(customerDetails.getCustomerId(), EMAIL));
		contactAdd.setText(
				DatabaseManager.getPropertyValue(customerDetails.getCustomerId(), CONTACTPERSONNAME));
		contactPersonPhone.setText(
				DatabaseManager.getPropertyValue(customerDetails.getCustomerId(), CONTACTPERSONPHONE));
		identityCard.setText(
				DatabaseManager.getPropertyValue(customerDetails.getCustomerId(), IDENTITYCARDNO));
		account.setText(
				DatabaseManager.getPropertyValue(customerDetails.getCustomerId(), CONT));
		legalRepresentativeName.setText(
				DatabaseManager.getPropertyValue(customerDetails.getCustomerId(), NAME));
		
	}

	/**
	 * Clears and enables every field for a new client, prefilling the location name from
	 * SFA_DefaultAddressTypeName and checking the social address box.
	 */
	private void newClientSetup() {
		clientNameAdd.setText("");
		clientNameAdd.setEnabled(true);
		legalRepresentativeName.setText("");
		legalRepresentativeName.setEnabled(true);
		clientLocationAdd.setText(Params.getParam("SFA_DefaultAddressTypeName", ""));
		clientLocationAdd.setEnabled(true);
		isSocialAddressAdd.setEnabled(true);
		isSocialAddressAdd.setChecked(true);
		// Selects the address type whose id equals SFA_DefaultAddressTypeForNewPartner; with the
		// default 0 this works only if the adapter has an entry with id 0.
		for (int i = 0; i < cboAddressType.getCount(); i++) {
				if(Utils.equals(cboAddressType.getItemIdAtPosition(i), (long) Params.getIntParam("SFA_DefaultAddressTypeForNewPartner", 0))){
					cboAddressType.setSelection(i);
				}
			}
		cboAddressType.setEnabled(true);
		districtAdd.setEnabled(true);
		blockedAdd.setText("");
		contactAdd.setText("");
		contactAdd.setEnabled(true);
		positionName.setEnabled(true);
		phoneC.setText("");
		phoneC.setEnabled(true);
		contactPersonPhone.setText("");
		contactPersonPhone.setEnabled(true);
		identityCard.setText("");
		identityCard.setEnabled(true);
		bank.setEnabled(true);
		account.setText("");
		account.setEnabled(true);
		totalDebitAdd.setText("");
		delayedDebitAdd.setText("");
		creditLimitAdd.setText("");
		fiscalCodeAdd.setText("");
		fiscalCodeAdd.setEnabled(true);
		overdueDaysAdd.setText("");
		cityAdd.setText("");
		cityAdd.setEnabled(true);
		cityAddFromList.setEnabled(true);
		streetAdd.setText("");
		streetAdd.setEnabled(true);
		noAdd.setText("");
		noAdd.setEnabled(true);
		blockAdd.setText("");
		blockAdd.setEnabled(true);
		block_sectionAdd.setText("");
		block_sectionAdd.setEnabled(true);
		floorAdd.setText("");
		floorAdd.setEnabled(true);
		apartAdd.setText("");
		apartAdd.setEnabled(true);
		phoneAdd.setText("");
		phoneAdd.setEnabled(true);
		faxAdd.setText("");
		faxAdd.setEnabled(true);
		emailAdd.setText("");
		emailAdd.setEnabled(true);
		nrReg.setText("");
		nrReg.setEnabled(true);
	}

	/**
	 * Locks the customer-level fields and unlocks the location fields; outside EDIT_LOCATION it
	 * also clears them, and for EDIT_LOCATION it unlocks customer fields depending on the stored
	 * status.
	 */
	private void newLocationSetup() {
		
		clientNameAdd.setEnabled(false);
		legalRepresentativeName.setEnabled(false);
		clientLocationAdd.setEnabled(true);
		isSocialAddressAdd.setEnabled(true);
		isSocialAddressAdd.setChecked(false);
		cboAddressType.setEnabled(true);
		districtAdd.setEnabled(true);
		cityAddFromList.setEnabled(true);
		contactAdd.setEnabled(false);
		fiscalCodeAdd.setEnabled(false);
		// For a new location the fields are emptied and the address type set to
		// SFA_DefaultAddressType; in EDIT_LOCATION the shown values stay and save becomes visible.
		if (mMode != EDIT_LOCATION) {
			clientLocationAdd.setText("");
			for (int i = 0; i < cboAddressType.getCount(); i++) {
				if(Utils.equals(cboAddressType.getItemIdAtPosition(i), (long) Params.getIntParam("SFA_DefaultAddressType", 0))){
					cboAddressType.setSelection(i);
				}
			}
			overdueDaysAdd.setText("");
			streetAdd.setText("");
			noAdd.setText("");
			blockAdd.setText("");
			cityAdd.setText("");
			cityAddFromList.setText("");
			block_sectionAdd.setText("");
			floorAdd.setText("");
			apartAdd.setText("");
			phoneAdd.setText("");
			faxAdd.setText("");
			emailAdd.setText("");
			if (mMode == NEW_LOCATION) {

				// A new UUID per call, so the rows rebuilt next are bound to the new location and
				// not to the one shown before.
				locationId = UUID.randomUUID().toString();
				customerDetails.setLocationId(locationId);
				
				this.enableNewLocationFields();

				addDinamycFields(customerDetails.getCustomerId(), customerDetails.getLocationId());
				addCustomerLocationHierarchies(customerDetails.getLocationId());
			}
		}
		else {
			save.setVisibility(View.VISIBLE);
		}
		
		if (mMode == EDIT_LOCATION) 
		{
			// Customer fields become editable only when the stored status is "None" or "Rejected"
			// (case ignored); custom property and hierarchy controls are unlocked in either case.
			String customerStatus = DatabaseManager.getCustomerStatus(customerDetails.getCustomerId());
			P.ls("customer status = " + customerStatus);
			if (customerStatus.length() > 0)
			{
				if (customerStatus.equalsIgnoreCase("None")) 
				{
					setEnable(true);
				}
				else
				{
					if (customerStatus.equalsIgnoreCase("Rejected"))
					{
						setEnable(true);
					}
				}
			}
			
			this.enableInfoControls(true);
			this.enableCustomerHierarchyControls(true);
			this.enableCustomerLocationHierarchyControls(true);
		}
	}
	
	/**
	 * Customer-level fields follow status, credit figures are always read-only, and location
	 * fields, custom properties and hierarchy controls are always enabled.
	 */
	private void setEnable(boolean status) {
		clientNameAdd.setEnabled(status);
		personPIN.setEnabled(status);
		personIdentityCardNo.setEnabled(status);
        legalRepresentativeName.setEnabled(status);
		fiscalCodeAdd.setEnabled(status);
 		nrReg.setEnabled(status);
		contactAdd.setEnabled(status);
		clientCategoryAdd.setEnabled(status);
		clientType.setEnabled(status);
		legalForm.setEnabled(status);
		positionName.setEnabled(status);
		phoneC.setEnabled(status);
		contactPersonPhone.setEnabled(status);
		identityCard.setEnabled(status);
		bank.setEnabled(status);
		account.setEnabled(status);
		blockedAdd.setEnabled(false);
	    totalDebitAdd.setEnabled(false);
	    delayedDebitAdd.setEnabled(false);
	    creditLimitAdd.setEnabled(false);
		overdueDaysAdd.setEnabled(false);
		
		
		clientLocationAdd.setEnabled(true);
		isSocialAddressAdd.setEnabled(true);
		cboAddressType.setEnabled(true);
		districtAdd.setEnabled(true);
		noAdd.setEnabled(true);
		cityAdd.setEnabled(true);
		cityAddFromList.setEnabled(true);
		blockAdd.setEnabled(true);
		block_sectionAdd.setEnabled(true);
		floorAdd.setEnabled(true);
		apartAdd.setEnabled(true);
		cityAddFromList.setEnabled(true);
		phoneAdd.setEnabled(true);
		faxAdd.setEnabled(true);
		streetAdd.setEnabled(true);
		emailAdd.setEnabled(true);
		this.enableInfoControls(true);
		this.enableCustomerHierarchyControls(true);
		this.enableCustomerLocationHierarchyControls(true);
	}
	
	/**
	 * Unlocks the location fields, custom properties and location hierarchies, leaving customer
	 * hierarchies as they are.
	 */
	private void enableNewLocationFields() {
		clientLocationAdd.setEnabled(true);
		isSocialAddressAdd.setEnabled(true);

		cboAddressType.setEnabled(true);
		districtAdd.setEnabled(true);

		cityAdd.setEnabled(true);
		cityAddFromList.setEnabled(true);
		noAdd.setEnabled(true);
		blockAdd.setEnabled(true);
		block_sectionAdd.setEnabled(true);
		floorAdd.setEnabled(true);
		apartAdd.setEnabled(true);
		cityAddFromList.setEnabled(true);
		phoneAdd.setEnabled(true);
		faxAdd.setEnabled(true);
		streetAdd.setEnabled(true);
		emailAdd.setEnabled(true);
		this.enableInfoControls(true);
		this.enableCustomerLocationHierarchyControls(true);
	}
	
	private void enableInfoControls(boolean status){
		// infoControls is filled by addDinamycFields.
		for(View view : this.infoControls){
			view.setEnabled(status);
		}
	}
	
	private void enableCustomerHierarchyControls(boolean status){
		// Controls are added to this list only through the hierarchy row builders.
		for(View view : this.customerHierarchyControls){
			view.setEnabled(status);
		}
	}
	
	private void enableCustomerLocationHierarchyControls(boolean status){
		// Buttons added by addCustomerLocationHierarchies.
		for(View view : this.customerLocationHierarchyControls){
			view.setEnabled(status);
		}
	}
	
	/**
	 * Returns the spinner position of the customer's stored category; position 0 when the customer
	 * has no category or no row matches.
	 */
	private int getClientCategory(String customerId) {
		int index = 0;
		String customerCategory = "";
		
		// The customer id is quote-escaped before being placed in the SQL literal.
		TCursor customerCategCursor = new TCursor(" Select CustomerCategoryId as _id from Customer Where ObjectId ='"+escapeLiteral(customerId)+"'", new Object() {}.getClass().getEnclosingMethod().getName());
		if(customerCategCursor.moveToFirst())
		{
			customerCategory = customerCategCursor.getStringOrEmpty("_id");
		}
		
		for (int i = 0; i < clientCategoryAdd.getCount(); i++) {
			Cursor c = (Cursor) clientCategoryAdd.getItemAtPosition(i);
			// The adapter rows are the category cursor, so each position holds its own
			// CustomerCategoryId.
			String clientCategory = c.getString(c.getColumnIndex("CustomerCategoryId"));
			if (clientCategory.equals(customerCategory)) return i;
		}
		return index;

	}

	/**
	 * Requires a customer name plus a PIN for a PF partner or a fiscal code otherwise; when
	 * locations may be added it also requires a location name and a city, and a new non-PF client
	 * must pass the fiscal code checksum.
	 */
	private boolean validateFields() {
		boolean status = false;
		
		if (cannotAddNewLocation) {
			if ((clientNameAdd.getText().toString().trim().length() > 0)) {
				if(this.customerDetails.isPF()){
					if (personPIN.getText().toString().trim().length() > 0){
						status = true;
					}
				}else{
					if (fiscalCodeAdd.getText().toString().trim().length() > 0) {
						status = true;
					}
				}
					
			}
		} else if ((!this.cannotAddNewLocation) &&
                (clientNameAdd.getText().toString().trim().length() > 0) &&
                (clientLocationAdd.getText().toString().trim().length() > 0) &&
				(cityAdd.getText().toString().trim().length() > 0)) {
			if(this.customerDetails.isPF()){
				if (personPIN.getText().toString().trim().length() > 0){
					status = true;
				}
			}else{
				if (fiscalCodeAdd.getText().toString().trim().length() > 0) {
					status = true;
				}
			}
		}

		// The failure message differs for PF and non-PF partners; the checksum below is tried only
		// after the required fields pass.
		if (!status) {
			if (this.customerDetails.isPF())
				Utils.showMessage(this, R.string.cannot_save_pf);
			else
				Utils.showMessage(this, R.string.cannot_save);
		}
		
		// Skipped for categories listed in PARTNER_CATEGORY_WITHOUT_VALIDATING_FISCAL_CODE and for
		// PF partners.
		if (status && mMode == NEW_CLIENT && shouldValidateFiscalCode() && !customerDetails.isPF() &&  !validateFiscalCode()){
			Utils.showMessage(this, R.string.cannot_save_fiscal_code);
			status = false;
		}

		return status;
	}

	/**
	 * Splits the comma list and checks the selected category against it; with list "A,B" and
	 * category "B" it returns false, and a space after a comma becomes part of the entry.
	 */
	private boolean shouldValidateFiscalCode()
	{
		ArrayList<String> partnerCategoriesToIgnore = new ArrayList<>();
		partnerCategoriesToIgnore.addAll(
				Arrays.asList(FastParams.getPARTNER_CATEGORY_WITHOUT_VALIDATING_FISCAL_CODE().split(",")));
		return !partnerCategoriesToIgnore.contains(customerCategory);
	}
	
    /**
     * True when any customer row holds exactly this fiscal code.
     */
    private boolean fiscalCodeExists(String fscCode) {
		 // quotes are doubled so the typed value stays inside the SQL string literal
		 TCursor c = new TCursor("Select FiscalCode as _id from Customer Where FiscalCode ='"+fscCode.replace("'", "''")+"'");
		  if (c.moveToFirst()) return true;
		  	else return false;
	}

	/**
	 * Doubles single quotes for use inside a SQL literal, for example O'Brien becomes O''Brien;
	 * null is returned as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Hides the location area and the new location radio button when adding locations is not
	 * allowed; INVISIBLE keeps their space in the layout.
	 */
	private void checkIfUserCanAddNewLocations() {
		if (this.cannotAddNewLocation) {
			LinearLayout locationContainer = (LinearLayout) findViewById(R.id.locationHolder);
			locationContainer.setVisibility(View.INVISIBLE);
			RadioGroup btnGroup = (RadioGroup) findViewById(R.id.radioGroupAdd);
			RadioButton s = (RadioButton)btnGroup.findViewById(R.id.AddLocation);
			s.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Custom property edits keyed by property id as text; a null value means the user cleared a
	 * choice.
	 */
	Map<String, String> infoToBeSaved = new HashMap<String, String>();
	/**
	 * For each property id, whether it is stored on the location (true) or on the customer
	 * (false).
	 */
	Map<String, Boolean> infoIsAddressProperty = new HashMap<String, Boolean>();
	/**
	 * Custom property controls, enabled and disabled as a group.
	 */
	List<View> infoControls = new ArrayList<View>();
	List<View> customerHierarchyControls = new ArrayList<View>();
	List<View> customerLocationHierarchyControls = new ArrayList<View>();

	static EditText personPIN;

	static EditText personIdentityCardNo;

	boolean addClient;
	/**
	 * Fed by the partner type loader; the type spinner shows its PartnerTypeName column.
	 */
	SimpleCursorAdapter partnerTypeAdapter;
	
	/**
	 * Writes each gathered custom property edit to the location or the customer table according to
	 * infoIsAddressProperty.
	 */
	public void saveInfo() {
		
		for (Map.Entry<String, String> entry : infoToBeSaved.entrySet()) {
			// A key with no address flag fails on unboxing and a non-numeric key fails in
			// parseInt; either exception is printed and only that entry is skipped.
			try {
				if (infoIsAddressProperty.get(entry.getKey())) {
					DatabaseManager.insertOrUpdatePropertyLocationValues(customerDetails.getLocationId(), Integer.parseInt(entry.getKey()), entry.getValue(), 0);
				} else {
					DatabaseManager.insertOrUpdatePropertyValues(customerDetails.getCustomerId(), Integer.parseInt(entry.getKey()), entry.getValue(), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one row per custom property, a choice button or a text box, preset with the stored
	 * value and recording edits into infoToBeSaved.
	 */
	private void addDinamycFields(String customerId, String locationId) {
		
		// Customer properties join PropertyValues by customer id and address properties join
		// CustomerLocationPropertyValues by location id; ifnull takes whichever join matched.
		TCursor cursor = new TCursor(
				"Select PropertyConfig.PropertyLabel, " 
				+ "PropertyConfig.PropertyId as PropertyId," 
				+ " PropertyConfig.PropertyValues," 
				+ " PropertyConfig.IsAddressProperty, "
				+ "ifnull(PropertyValues.PropertyValue,CustomerLocationPropertyValues.PropertyValue) as PropertyValue" 
				+ " from PropertyConfig" 
				+ " left join PropertyValues on PropertyValues.PropertyId=PropertyConfig.PropertyId and PropertyValues.CustomerId ='"
					+ escapeLiteral(customerId)
				+ "'  and PropertyConfig.IsAddressProperty = 'false'"
				+ " left join CustomerLocationPropertyValues on CustomerLocationPropertyValues.PropertyId=PropertyConfig.PropertyId and CustomerLocationPropertyValues.CustomerLocationId ='"
					+ escapeLiteral(locationId)
				+ "'  and PropertyConfig.IsAddressProperty = 'true'"
				+ " where PropertyConfig.IsCustomProp = 1 ");
		LinearLayout parent = (LinearLayout) findViewById(R.id.dinamicInfo);
		// Old rows are removed, so a second call, as newLocationSetup does for a new location,
		// rebuilds the rows for the new ids.
		parent.removeAllViews();
		if (cursor.moveToFirst()) {
			do {
				String propertyLabel = cursor.getStringOrEmpty("PropertyLabel");
				// Only the text before the first slash is shown, for example "Label/Other" shows
				// "Label".
				propertyLabel = propertyLabel.split("/")[0];
				final String propertyValue = cursor.getStringOrEmpty("PropertyValues");
				final String boxValue = cursor.getStringOrEmpty("PropertyValue");
				final String propertyId = cursor.getStringOrEmpty("PropertyId");
				this.infoIsAddressProperty.put(propertyId, cursor.getBoolean("IsAddressProperty"));
				LinearLayout mLayout = new LinearLayout(this);
				mLayout.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				mLayout.setOrientation(LinearLayout.HORIZONTAL);
				parent.addView(mLayout);
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				textView.setLayoutParams(params);
				textView.setText(propertyLabel);
				mLayout.addView(textView);
				// A property whose value list contains ";" is a choice and gets a spinner-styled
				// button with a dialog; any other property gets a free text box.
				if (propertyValue.contains(";")) {
					final ArrayList<String> properties = DatabaseManager.getConfigProperty(cursor.getIntWithStringEmptyCheck("PropertyId"));
					@SuppressWarnings("deprecation")
					final Button btn = new Button(new ContextThemeWrapper(this, android.R.style.Widget_Spinner), null, android.R.style.Widget_Spinner);
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					mParams.gravity=Gravity.LEFT;
					btn.setLayoutParams(mParams);
					btn.setGravity(Gravity.LEFT);
					mLayout.addView(btn);
					this.infoControls.add(btn);
					btn.setText("Alege!");
					// The stored value is shown only when it is one of the options; otherwise the
					// button keeps "Alege!".
					for(int i = 0; i < properties.size(); i++) {
						if(properties.get(i).equals(boxValue)) {
							btn.setText(boxValue);
							break;
						}
					}
					
					btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							AlertDialog.Builder builder = new AlertDialog.Builder(AddClientLocation.this);
							builder.setTitle("Alege o varianta!");
							builder.setItems(properties.toArray(new CharSequence[properties.size()]), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A pick records the option and shows it; "Sterge" records
									// null and resets the label.
									infoToBeSaved.put(propertyId, properties.get(which));
									btn.setText(properties.get(which));
								}
							});
							builder.setNegativeButton("Sterge", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									infoToBeSaved.put(propertyId, null);
									btn.setText("Alege!");
								}
							});
							builder.create();
							builder.show();
							
						}
					});
					
				} else {
					EditText mText = new EditText(this);
					LinearLayout.LayoutParams params1 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					mText.setLayoutParams(params1);
					// The stored text is set before the watcher is attached, so only user edits
					// reach infoToBeSaved.
					mText.setText(boxValue);
					mText.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							infoToBeSaved.put(propertyId, s.toString());
						}
					});
					mLayout.addView(mText);
					this.infoControls.add(mText);
				}
				
			} while (cursor.moveToNext());
		}
		
		// All custom controls are read-only in SHOW_INFORMATION.
		this.enableInfoControls(mMode!=SHOW_INFORMATION);
		
	}

	/**
	 * Keeps only the digits, rejects 0 or more than 10 of them, and compares the last digit with a
	 * weighted checksum of the preceding digits; for "124", total = 2·2 + 3·1 = 7, 70 % 11 = 4,
	 * which equals the last digit, so it passes.
	 */
	private boolean validateFiscalCode(){
		String fc = fiscalCodeAdd.getText().toString().replaceAll("[^0-9]", "");
		if(fc.length()==0 || fc.length()>10){
			return false;
		}
		
		int total = 0;
		
		int[] testKey = {2,3,5,7,1,2,3,5,7};
		int[] cif = new int[10];
		
		// cif holds the digits reversed, so cif[0] is the check digit and cif[1] the digit just
		// before it.
		for(int i=0;i<fc.length();i++){
			String x = String.valueOf(fc.charAt(fc.length()-1-i));
			cif[i] = Integer.parseInt(x);
		}
		
		for(int i=1;i<fc.length();i++){
			total += testKey[i-1] * cif[i];
		}
		
		// The product is taken before the remainder; a remainder of 10 counts as 0.
		int resp = total * 10 % 11;
		if(resp== 10){
			resp = 0;
		}
		
		return resp == cif[0];
	}

	/**
	 * Builds one spinner-styled button per 'ADDR' dictionary, showing the location's stored item;
	 * the hierarchy id is kept under initialTagKey for saveCustomerLocationHierarchyInfo.
	 */
	private void addCustomerLocationHierarchies(String customerLocationId) {
		
		final String obj_cust_id = customerLocationId;
		TCursor cursor = new TCursor(
						"select DictionaryId, DictionaryName from Dictionary where EntityClassCode = 'ADDR'");
		
		LinearLayout parent = (LinearLayout) findViewById(R.id.customerHierarchies);
		parent.removeAllViews();
		if (cursor.moveToFirst()) {
			do {
				final int hierarchyId = cursor.getIntWithNullCheck("DictionaryId");
				
				String propertyLabel = cursor.getStringOrEmpty("DictionaryName");
				LinearLayout mLayout = new LinearLayout(this);
				mLayout.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				mLayout.setOrientation(LinearLayout.HORIZONTAL);
				mLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				mLayout.setPadding(0, 5, 0, 0);
				parent.addView(mLayout);
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				textView.setLayoutParams(params);
				textView.setText(propertyLabel);
				mLayout.addView(textView);
				final Button btn = new Button(new ContextThemeWrapper(this, android.R.style.Widget_Spinner), null, android.R.style.Widget_Spinner);
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				btn.setLayoutParams(mParams);
				btn.setGravity(Gravity.LEFT);
				mLayout.addView(btn);
				this.customerLocationHierarchyControls.add(btn);
				btn.setText(
						DatabaseManager.getCustomerLocationHierarchyItem(obj_cust_id, hierarchyId));
				btn.setTag(R.id.initialTagKey, hierarchyId);
				
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog lists the items of this row's hierarchy; picking sets the
						// value tag, deleting sets the null tag and clears the value tag.
						ArrayList<? extends SpinnerListItemAdapter.ISpinnerItem> items = DatabaseManager.getHierarchyItems(hierarchyId);
						SpinnerListDialog dialog = new SpinnerListDialog<>(AddClientLocation.this, items, new SpinnerListDialog.ActionHandler() {
							@Override
							public void valueChangePerformed(SpinnerListItemAdapter.ISpinnerItem item) {
								if(item != null) {
									btn.setTag(item);
									btn.setText(item.getName());
									btn.setTag(R.id.nullTagKey, null);//set the tag to null to know it has been set
								}
							}

							@Override
							public void valueDeletePerformed() {
								btn.setTag(R.id.nullTagKey, "");//set the tag to "" to know something has been set;not null
								btn.setText("");
								btn.setTag(null);
							}
						});
						dialog.show();
					}
				});
				
			} while (cursor.moveToNext());
		}
		
		// Hierarchy buttons are read-only in SHOW_INFORMATION.
		this.enableCustomerLocationHierarchyControls(mMode!=SHOW_INFORMATION);
	}

	public interface CompleteListener {
		void finish();
	}

	boolean useAllCapsInPartnerEditUI = false;
	
	/**
	 * setFilters replaces the whole filter array, so with the setting on, any filter the layout
	 * gave the field is replaced by AllCaps.
	 */
	private void setCaps(EditText editText){
		if(this.useAllCapsInPartnerEditUI){
			editText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		SqlCursorLoader loader;
		switch(id) {
			case PartnerTypeCursor:
				loader =
					new SqlCursorLoader(
							this.getApplicationContext(), 
							new SqlCursorLoader.CursorLoaderListener() {
								
								@Override
								public Cursor getCursor() {
									return DatabaseManager.getPartnerTypes().getCursor();
								}
							});
				break;
			default:
				loader = null;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()) {
			case PartnerTypeCursor:
				this.partnerTypeAdapter.changeCursor(cursor);
				this.partnerTypeCursorChanged();
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch(loader.getId()) {
			case PartnerTypeCursor:
				this.partnerTypeAdapter.changeCursor(null);
				break;
		}
	}

	/**
	 * A new client takes the first partner type as its type and PF flag; otherwise the spinner
	 * moves to the row whose id equals the stored type, and its listener updates the record; an
	 * empty cursor throws in both cases.
	 */
	private void partnerTypeCursorChanged() {
		Cursor c = this.partnerTypeAdapter.getCursor();
		switch(mMode) {
		case NEW_CLIENT:
			if(!c.moveToFirst()) {
				throw new IllegalStateException("Nu s-au putut incarca tipul partenerului!");
			}
			this.customerDetails.setPartnerTypeId(
					c.getInt(
							c.getColumnIndex("PartnerTypeId")));
			this.customerDetails.setPF(
					c.getInt(
							c.getColumnIndex("IsPF"))==1);
			break;
		default:
			if(!c.moveToFirst()) {
				throw new IllegalStateException("Nu s-au putut incarca tipul partenerului!");
			}
			do {
				boolean equals =
					Utils.equals(
						c.getInt(
							c.getColumnIndex("PartnerTypeId")),
						this.customerDetails.getPartnerTypeId());
				if(equals) {
					this.clientType.setSelection(c.getPosition());
					break;
				}
			} while(c.moveToNext());
			break;
		}
	}

	/**
	 * A PF partner shows PIN and identity card number and hides legal representative, fiscal code,
	 * registration number and legal form; a non-PF partner shows the opposite set.
	 */
	private void setPartnerTypeFieldVisibility() {
		findViewById(R.id.identity_card_no_layout).setVisibility(
				this.customerDetails.isPF()?View.VISIBLE:View.GONE);
		findViewById(R.id.pin_layout).setVisibility(
				this.customerDetails.isPF()?View.VISIBLE:View.GONE);
		findViewById(R.id.legalRepresentativeNameLayout).setVisibility(
				this.customerDetails.isPF()?View.GONE:View.VISIBLE);
		findViewById(R.id.fiscalCodeAddLayout).setVisibility(
				this.customerDetails.isPF()?View.GONE:View.VISIBLE);
		findViewById(R.id.nrRegLayout).setVisibility(
				this.customerDetails.isPF()?View.GONE:View.VISIBLE);
		findViewById(R.id.nrRegLayout).setVisibility(
				this.customerDetails.isPF()?View.GONE:View.VISIBLE);
		findViewById(R.id.legalFormLayout).setVisibility(
				this.customerDetails.isPF()?View.GONE:View.VISIBLE);		
	}
}
