/*
 * Shows one customer's credit-control state: which levels block the customer and, for each blocked
 * level, the limits, overdue days, balances and unconfirmed receipts. onCreate reads the customer
 * ids from the launching intent. init then loads CustomerDetails from DatabaseManager, fills
 * read-only block check boxes, fills the partner and address sections or the per-division lists,
 * and finally hides the sections whose level is not blocked. initControllers picks either the
 * single-scope credit and partnerCredit or the per-division creditList and partnerCreditList, and
 * every later step reads that choice. Buttons open dialogs listing unpaid invoices or unconfirmed
 * payments, each queried with a partner-or-address flag and a commercial division id.
 */
package com.velritia.sfa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.adapters.UnconfirmedDebitAdapter;
import com.velritia.sfa.adapters.UnconfirmedPaymentsAdapter;
import com.velritia.sfa.db.CustomerDetails;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;

public class CreditControlActivity extends TActivity {

	/**
	 * Kept so onResume can rebuild the title from the extras each time the activity comes back to
	 * the foreground.
	 */
	private Intent currentIntent;
	private String customerName;
	/**
	 * Key passed to DatabaseManager.getCustomerDetails in initControllers, so it must be read from
	 * the intent before init runs.
	 */
	private String locationId;
	
	/**
	 * Each of these rows holds a CheckBox with id name that initBlockedBy labels and ticks.
	 */
	private LinearLayout blockingHoldingLayout, blockingDivisionLayout, blockingPartnerLayout,
			blockingLocationLayout, blockingCreditLimitLayout, blockingDaysLimitLayout;
	/**
	 * Section containers and metric rows. initPartner points the metric fields at the partner
	 * views and initAddress then repoints them at the address views; each method uses them only
	 * while it runs.
	 */
	private LinearLayout partnerLayout, adressLayout, divisionLayout, partnerDivisionLayout,
			maxDelayDaysLayout, currentDelayDaysLayout, partnerCommandsBallanceLayout,
			partnerNoPaymentsLayout, maxLimitLayout, availableCreditLayout, totalFlowLayout,
			unconfirmedReceiptsLayout, totalFlowLayoutCmd, unconfirmedReceiptsLayoutCmd;

	private ListView list, partnerList;
	/**
	 * Scratch reference reused by initPartner for each metric's value box in turn.
	 */
	private EditText value;

	/**
	 * Data for the address scope (credit) and the partner scope (partnerCredit). They start as
	 * empty objects and are replaced by the first list entry only when the customer is not blocked
	 * on division.
	 */
	PartnerCreditControl credit, partnerCredit;
	
	
	private CustomerDetails mCustomerDetails;
	private String customerId;
	
	/**
	 * Filled only when the customer is blocked on division, otherwise left null; initDivision and
	 * initPartnerDivision run only under that same condition.
	 */
	ArrayList<PartnerCreditControl> creditList,partnerCreditList; // liste pentru impartirea pe divizie
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Keeps the keyboard down even though values are shown in EditText views.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		currentIntent = getIntent();
		// The layout must be set before init, because every init step looks views up with
		// findViewById.
		setContentView(R.layout.costcontrol_layout);
		
		customerName = currentIntent.getStringExtra("@customer_name");
		locationId = currentIntent.getStringExtra("@customer_location_id");
		customerId = currentIntent.getStringExtra("@customer_id");
		
		// Runs after the three extras are read: initControllers needs locationId, checkBlockStatus
		// needs customerId and the adapters need customerName.
		init();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Gives focus to the container so that no EditText takes it when the screen is shown.
		findViewById(R.id.context_layout).requestFocus();
		
		setTitle(currentIntent.getStringExtra("@customer_name") + " - "
				+ currentIntent.getStringExtra("@customer_location_name"));
	}

	
	/**
	 * The order matters. initControllers must come first because it finds the section layouts,
	 * loads mCustomerDetails and chooses the credit data that every later step reads.
	 * resetSections then displayUnblockedSections must come last, so that visibility is decided
	 * after all content is filled.
	 */
	private void init() 
	{
		// sectiunea Partener/Adresa...  
		// Afisare controllere
		
		initControllers();
		
		checkBlockStatus();
		
		// sectiunea Blocat de...
		// Afisare Blocked by (Holding/Divizie/Partener/Adresa/Limita credit/Numar de zile de depasire)
		
		initBlockedBy();
		 
		
		// sectiunea  Partener
		
	    initPartner(); 
		 
		
		
		// sectiunea  Adresa
		
	    initAddress();
		
		
		// sectiunea Impartit pe divizii/Divizie/Partener/Adresa
		
	    initDivision();
		
		
		// sectiuena Partener/impartit pe divizii/division
		
	    initPartnerDivision();
		
		// face vizibile toate sectiunile
		resetSections();
		
		
		
		// Dupa verificarile de block box-uri se verifica ce secitiuni trebuie ascunse/se afiseaza Partener/Adresa....
		
		displayUnblockedSections();
		
		

	}

	private void initControllers()
	{
		
		// sectiunea Blocat de...
		
			// LinearLayout de care au nevoie pt SEctiunile Blocat de...
			blockingHoldingLayout = (LinearLayout) findViewById(R.id.blocking_holding);
			blockingDivisionLayout = (LinearLayout) findViewById(R.id.blocking_division);
			blockingPartnerLayout = (LinearLayout) findViewById(R.id.blocking_partner);
			blockingLocationLayout = (LinearLayout) findViewById(R.id.blocking_location);
			blockingCreditLimitLayout = (LinearLayout) findViewById(R.id.blocking_creditlimit);
			blockingDaysLimitLayout = (LinearLayout) findViewById(R.id.blocking_dayslimit);
		
	
		// sectiunea Partener/Adresa...  
		// Layout pentru partener/adresa...
	
			partnerLayout = (LinearLayout) findViewById(R.id.partnerLayout);
			adressLayout = (LinearLayout) findViewById(R.id.adressLayout);
			
		// LinearLayout de care au nevoie pt SEctiunile Impartit pe divizie...			
			divisionLayout = (LinearLayout) findViewById(R.id.divisionLayout);
			partnerDivisionLayout = (LinearLayout) findViewById(R.id.partnerDivisionLayout);
			
		// Everything on the screen comes from this object. getCreditInfo then completes it with
		// credit data.
		mCustomerDetails = DatabaseManager.getCustomerDetails(locationId);
		
		// An InterruptedException from getCreditInfo is ignored, and the screen goes on with
		// whatever mCustomerDetails holds at that point.
		try {
			DatabaseManager.getCreditInfo(mCustomerDetails);
		} catch (InterruptedException e) {}
		
	
		// Defaults, so that the single-scope sections read an empty object instead of null when a
		// list has no entries.
		credit = new  PartnerCreditControl();
		partnerCredit = new  PartnerCreditControl();
		
		// When blocked on division, the whole lists are kept, one entry per division, for the list
		// adapters. Otherwise only entry 0 of each list is used, and an empty list keeps the
		// default object.
		if(mCustomerDetails.getIsBlockedOnDivision()){
			
			creditList = mCustomerDetails.getPartnerAddressCreditControlList();
			partnerCreditList = mCustomerDetails.getPartnerCreditControlList();
		}
		else
		{
			if(mCustomerDetails.getPartnerAddressCreditControlList().size() > 0)
				credit= mCustomerDetails.getPartnerAddressCreditControlList().get(0);
			if(mCustomerDetails.getPartnerCreditControlList().size() > 0)
				partnerCredit = mCustomerDetails.getPartnerCreditControlList().get(0);
		}
		
		
	}
	
	
	private void initBlockedBy(){

		// All six boxes are disabled, so they only display flags and the user cannot toggle them.
		CheckBox holdingCheckBox = (CheckBox) blockingHoldingLayout
				.findViewById(R.id.name);
		holdingCheckBox.setText("Blocare la nivel de holding");
		holdingCheckBox.setChecked(mCustomerDetails.getIsBlockedOnHolding());
		holdingCheckBox.setEnabled(false);

		final CheckBox divisionCheckBox = (CheckBox) blockingDivisionLayout
				.findViewById(R.id.name);
		divisionCheckBox.setText("Blocare la nivel de divizie");
		// setChecked is called before the listener is attached, so filling the box here does not
		// trigger a section refresh.
		divisionCheckBox.setChecked(mCustomerDetails.getIsBlockedOnDivision());
		divisionCheckBox.setEnabled(false);
		
		// The listener re-evaluates visibility from mCustomerDetails flags, not from isChecked, so
		// a changed box shows the same sections unless those flags changed too.
		divisionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				resetSections();
				displayUnblockedSections();
			}
		});

		final CheckBox partnerCheckBox = (CheckBox) blockingPartnerLayout.findViewById(R.id.name);
		partnerCheckBox.setText("Blocare la nivel de partener");
		partnerCheckBox.setEnabled(false);
		partnerCheckBox.setChecked(mCustomerDetails.getIsBlockedOnPartner());
		
		partnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				resetSections();
				displayUnblockedSections();
			}
			
		});

		final CheckBox addressCheckBox = (CheckBox) blockingLocationLayout
				.findViewById(R.id.name);
		addressCheckBox.setText("Blocare la nivel de adresa");
		addressCheckBox.setEnabled(false);
		addressCheckBox.setChecked(mCustomerDetails.getIsBlockedOnPartnerAddress());
		
		addressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				resetSections();
				displayUnblockedSections();
			}
		});

		final CheckBox creditLimitCheckBox = (CheckBox) blockingCreditLimitLayout
				.findViewById(R.id.name);
		creditLimitCheckBox.setText("Blocare dupa limita de credit");
		creditLimitCheckBox.setEnabled(false);

		// This local shadows the creditList field. It selects which scope's flags feed the two
		// limit boxes: the address list takes priority, then the partner list, and with neither
		// block it stays null and both boxes remain unchecked.
		ArrayList<PartnerCreditControl> creditList = null;
		
		if(mCustomerDetails.getIsBlockedOnPartnerAddress())
			creditList = mCustomerDetails.getPartnerAddressCreditControlList();
		else if(mCustomerDetails.getIsBlockedOnPartner())
			creditList = mCustomerDetails.getPartnerCreditControlList();
		
		
		
		// Only entry 0 is read. For example, an address-blocked customer whose first address entry
		// has BlockAfterCreditLimit true gets this box ticked, whatever the other entries hold.
		creditLimitCheckBox.setChecked(creditList == null || creditList.isEmpty() ? false : creditList.get(0).getBlockAfterCreditLimit());
		creditLimitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

		final CheckBox daysLimitCheckBox = (CheckBox) blockingDaysLimitLayout.findViewById(R.id.name);
		daysLimitCheckBox.setText("Blocare dupa numarul de zile de depasire");
		daysLimitCheckBox.setEnabled(false);
		daysLimitCheckBox.setChecked(creditList != null && !creditList.isEmpty() ? creditList.get(0).getBlockAfterMaxOverdueDays() : false);
		daysLimitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
	}

	@Deprecated
	private void checkBlockStatus() {
		
		// Runs the block-status query for customerId and closes the cursor whether or not a row
		// came back.
		TCursor c = DatabaseManager.creditControlCheckBlockBoxStatus(customerId);

		if (c.moveToFirst())
		{
			// valorile citite nu mai sunt folosite
			c.getString("CreditControlType_Android");

			// Cauzele blocarii
			c.getIntWithStringEmptyCheck("Block");
			c.getIntWithStringEmptyCheck("BlockAfterCreditLimit");
		}
		
		c.close();
	}

	/**
	 * Fills the partner section only when the customer is blocked on partner, always from
	 * partnerCredit with IsForPartner true.
	 */
	private void initPartner(){
		
		if(mCustomerDetails.getIsBlockedOnPartner()){
			
			// These shared fields now point at the partner views; initAddress repoints them later.
			maxDelayDaysLayout =  (LinearLayout) findViewById(R.id.max_delay_days);
			currentDelayDaysLayout = (LinearLayout) findViewById(R.id.current_delay_days);
			partnerCommandsBallanceLayout = (LinearLayout) findViewById(R.id.partner_commands_ballance);
			partnerNoPaymentsLayout = (LinearLayout) findViewById(R.id.partner_no_payments);
			maxLimitLayout = (LinearLayout) findViewById(R.id.max_limit);
			availableCreditLayout = 		(LinearLayout) findViewById(R.id.available_credit);
			totalFlowLayout = 	(LinearLayout) findViewById(R.id.total_flow);
			unconfirmedReceiptsLayout = (LinearLayout) findViewById(R.id.unconfirmed_receipts);
			totalFlowLayoutCmd = (LinearLayout) findViewById(R.id.total_flow_cmd);
			unconfirmedReceiptsLayoutCmd = (LinearLayout) findViewById(R.id.unconfirmed_receipts_cmd);
			
			TextView title = (TextView) findViewById(R.id.costcontrol_partnercaption);
			title.setText(getString(R.string.after_partner));
	
			// adaugare activitati button-uri
			
			Button debit = (Button) totalFlowLayoutCmd.findViewById(R.id.more);
			// The click reads the partnerCredit field at click time, opening the unpaid-invoice
			// dialog for the partner scope.
			debit.setOnClickListener(new View.OnClickListener() {
				                             
				@Override
				public void onClick(View v) {
					 initDebit(partnerCredit, true);
				}
			});
			Button unpayedInvoices = (Button) unconfirmedReceiptsLayoutCmd.findViewById(R.id.more);			 			             
			unpayedInvoices.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initUncomfirmedPayments( partnerCredit,true);
				}
			});
			
			((TextView)maxDelayDaysLayout.findViewById(R.id.name)).setText("Zile intarziere maxime ");
			value = (EditText) maxDelayDaysLayout.findViewById(R.id.editvalue);
			// days stays 0 if getMaxDueDays throws NumberFormatException.
			int days = 0;
			try{
				days = partnerCredit.getMaxDueDays();
			}catch(NumberFormatException m){m.printStackTrace();}
			// Negative maximums are shown as 0, so -5 displays as "0". The current delay below is
			// shown as returned, without this clamp.
			if( days < 0 ) value.setText("0");
			else value.setText(String.valueOf(days));
	
			((TextView)currentDelayDaysLayout.findViewById(R.id.name)).setText("Zile intarziere actuale");
			value = (EditText) currentDelayDaysLayout.findViewById(R.id.editvalue);
			days = 0;
			try{
				// Current overdue days come from a fresh query, not from partnerCredit, and
				// default to 0 when the query returns no row.
				days = getCurrentDelayDate(partnerCredit, true);
			}catch(NumberFormatException m){m.printStackTrace();}
			value.setText(String.valueOf(days));
	
			((TextView)partnerCommandsBallanceLayout.findViewById(R.id.name)).setText("Sold comenzi nesincronizate/neacceptate ");
			value = (EditText) partnerCommandsBallanceLayout.findViewById(R.id.editvalue);
	
			// getTotalOrdersSold is shown as it is returned, with no TWODFORMAT formatting.
			value.setText(partnerCredit.getTotalOrdersSold());
	
			((TextView)partnerNoPaymentsLayout.findViewById(R.id.name)).setText("Sold facturi");
			value = (EditText) partnerNoPaymentsLayout.findViewById(R.id.editvalue);
	
			// The invoice balance is the Sold total of the unpaid-debit query for this scope and
			// division.
			value.setText(Utils.TWODFORMAT.format(getInvoiceSold(partnerCredit, true)));
	
	
			((TextView)maxLimitLayout.findViewById(R.id.name)).setText("Limita maxima");
			value = (EditText) maxLimitLayout.findViewById(R.id.editvalue);
	
			value.setText(Utils.TWODFORMAT.format(partnerCredit.getMaxCreditLimitAmount()));
	
	
			((TextView)availableCreditLayout.findViewById(R.id.name)).setText("Credit disponibil");
			value = (EditText) availableCreditLayout.findViewById(R.id.editvalue);
	
			value.setText(Utils.TWODFORMAT.format(partnerCredit.getAvailableCreditLimit()));
	
	
			((TextView)totalFlowLayout.findViewById(R.id.name)).setText("Credit curent");
			value = (EditText) totalFlowLayout.findViewById(R.id.editvalue);
			value.setText(Utils.TWODFORMAT.format(partnerCredit.getTotalDebit()));
	
			((TextView)unconfirmedReceiptsLayout.findViewById(R.id.name)).setText("Incasari neconfirmate");
			value = (EditText) unconfirmedReceiptsLayout.findViewById(R.id.editvalue);
	
			// Unconfirmed receipts are the sum of PartPaymentValue over every row of the payment
			// query, plus the value stored on partnerCredit. For example, rows of 100.5 and 49.5
			// plus a stored 20 give 170.0 before formatting.
			TCursor mCursor = getUnconfirmedPaymets(partnerCredit,true);
			double totalValue = 0.0;
			// moveToFirst returning false means an empty cursor, which leaves the row sum at 0.0.
			if(mCursor.moveToFirst()){
				do{
					totalValue += mCursor.getDouble("PartPaymentValue");
				}while(mCursor.moveToNext());
			}
	
			totalValue += partnerCredit.getUnconfirmedPaymentValue();
			value.setText(Utils.TWODFORMAT.format(totalValue));
		}
	}
	
	private void initAddress(){
		
		// Mirrors initPartner for the address scope: it uses credit, IsForPartner false, and the
		// views whose ids end in 1 and 3.
		if(mCustomerDetails.getIsBlockedOnPartnerAddress()){
			
			maxDelayDaysLayout =  (LinearLayout) findViewById(R.id.max_delay_days1);
			currentDelayDaysLayout = (LinearLayout) findViewById(R.id.current_delay_days1);
			partnerCommandsBallanceLayout = (LinearLayout) findViewById(R.id.partner_commands_ballance1);
			partnerNoPaymentsLayout = (LinearLayout) findViewById(R.id.partner_no_payments1);
			maxLimitLayout = (LinearLayout) findViewById(R.id.max_limit1);
			availableCreditLayout = 		(LinearLayout) findViewById(R.id.available_credit1);
			totalFlowLayout = 	(LinearLayout) findViewById(R.id.total_flow1);
			unconfirmedReceiptsLayout = (LinearLayout) findViewById(R.id.unconfirmed_receipts1);
			totalFlowLayoutCmd = (LinearLayout) findViewById(R.id.total_flow3);
			unconfirmedReceiptsLayoutCmd = (LinearLayout) findViewById(R.id.unconfirmed_receipts3);
			

			// adaugare activitati button-uri
			
			Button debit = (Button) totalFlowLayoutCmd.findViewById(R.id.more);
			debit.setOnClickListener(new View.OnClickListener() {
				                             
				@Override
				public void onClick(View v) {
					 // The click reads the credit field at click time and queries the address
					 // scope.
					 initDebit(credit, false);
				}
			});
			Button unpayedInvoices = (Button) unconfirmedReceiptsLayoutCmd.findViewById(R.id.more);			 			             
			unpayedInvoices.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initUncomfirmedPayments(credit,false);
				}
			});
			TextView title = (TextView) findViewById(R.id.costcontrol_partneraddresscaption);
			title.setText(getString(R.string.after_address));
	
			TextView maxDelayDaysName = (TextView)maxDelayDaysLayout.findViewById(R.id.name);
			maxDelayDaysName.setText(getString(R.string.zile_intarziere_maxime));
			EditText maxDelayDaysValue = (EditText) maxDelayDaysLayout.findViewById(R.id.editvalue);
			int days = 0;
			try{
				days = credit.getMaxDueDays();
			}catch(NumberFormatException m){m.printStackTrace();}
			// Same clamp as the partner section: a negative maximum shows "0".
			if( days < 0 ) maxDelayDaysValue.setText("0");
			else  maxDelayDaysValue.setText(String.valueOf(days));
			
			
	
			TextView currentDelayDaysName = (TextView)currentDelayDaysLayout.findViewById(R.id.name);
			currentDelayDaysName.setText(getString(R.string.CreditControl_CurrentOverdueDaysCaption));
			EditText currentDelayDaysValue = (EditText) currentDelayDaysLayout.findViewById(R.id.editvalue);
			currentDelayDaysValue.setText(String.valueOf(getCurrentDelayDate(credit, false)));
			
	
			TextView partnerCommandsBalanceName = (TextView)partnerCommandsBallanceLayout.findViewById(R.id.name);
			partnerCommandsBalanceName.setText(getString(R.string.sold_comenzi_nesincronizare_adresa));
			EditText partnerCommandsBalanceValue = (EditText) partnerCommandsBallanceLayout.findViewById(R.id.editvalue);
	
			partnerCommandsBalanceValue.setText(credit.getTotalOrdersSold());
	
			TextView partnerNoPaymentsName = (TextView)partnerNoPaymentsLayout.findViewById(R.id.name);
			partnerNoPaymentsName.setText(getString(R.string.sold_facturi_adresa));
			EditText partnerNoPaymentsValue = (EditText) partnerNoPaymentsLayout.findViewById(R.id.editvalue);
	
			partnerNoPaymentsValue.setText(Utils.TWODFORMAT.format(getInvoiceSold(credit, false)));
	
	
			TextView maxLimitName = (TextView) maxLimitLayout.findViewById(R.id.name);
			maxLimitName.setText(getString(R.string.limita_maxima));
			EditText maxLimitValue =  (EditText) maxLimitLayout.findViewById(R.id.editvalue);
	
			maxLimitValue.setText(Utils.TWODFORMAT.format(credit.getMaxCreditLimitAmount()));
	
	
			TextView availableCreditName = (TextView)availableCreditLayout.findViewById(R.id.name);
			availableCreditName.setText(getString(R.string.credit_disponibil));
			EditText availableCreditValue =  (EditText) availableCreditLayout.findViewById(R.id.editvalue);
			
			availableCreditValue.setText(Utils.TWODFORMAT.format(credit.getAvailableCreditLimit()));
	
	
			TextView totalFlowName = (TextView)totalFlowLayout.findViewById(R.id.name);
			totalFlowName.setText(getString(R.string.debit_total));
			EditText totalFlowValue = (EditText) totalFlowLayout.findViewById(R.id.editvalue);
			totalFlowValue.setText(Utils.TWODFORMAT.format(credit.getTotalDebit()));
	
			TextView unconfirmedReceiptsName = (TextView)unconfirmedReceiptsLayout.findViewById(R.id.name);
			unconfirmedReceiptsName.setText(getString(R.string.incasari_neconfirmate));
			EditText unconfirmedReceiptsValue = (EditText) unconfirmedReceiptsLayout.findViewById(R.id.editvalue);
	
			TCursor mCursor = getUnconfirmedPaymets(credit,false);
			double totalValue = 0.0;
			if(mCursor.moveToFirst()){
				do{
					totalValue += mCursor.getDouble("PartPaymentValue");
				}while(mCursor.moveToNext());
			}
	
			// The cursor is closed once its rows have been summed.
			mCursor.close();
			
			totalValue += credit.getUnconfirmedPaymentValue();
			unconfirmedReceiptsValue.setText(Utils.TWODFORMAT.format(totalValue));
		}
	}
	
	private void initDivision(){
		
		// Per-division address rows appear only when both the division and the address blocks are
		// set. The division block guarantees that initControllers filled creditList.
		if(mCustomerDetails.getIsBlockedOnDivision() && mCustomerDetails.getIsBlockedOnPartnerAddress()){
					
			TextView title = (TextView) findViewById(R.id.costcontrol_partneraddressdivisioncaption);
			title.setText(getString(R.string.after_division));
			
			list = (ListView) findViewById(R.id.payments_list);
			
			// false makes every per-row query use the address scope.
			CustomDebitAdapter customDebitAdapter = new CustomDebitAdapter(creditList, this, customerName, false);
			
			list.setAdapter(customDebitAdapter);
								
		}		
	}
	
	private void initPartnerDivision(){
		
		// Per-division partner rows, under the partner block; the division block guarantees that
		// partnerCreditList is set.
		if(mCustomerDetails.getIsBlockedOnDivision() && mCustomerDetails.getIsBlockedOnPartner()){
			
			TextView title = (TextView) findViewById(R.id.costcontrol_partnerdivisioncaption);
			title.setText(getString(R.string.after_partnerdivision));
			
			partnerList = (ListView) findViewById(R.id.partnerList);
			
			CustomDebitAdapter customDebitAdapter = new CustomDebitAdapter(partnerCreditList, this, customerName, true);
			
			partnerList.setAdapter(customDebitAdapter);
			
		}
	}
	
	/**
	 * Makes all four sections and their captions visible, so displayUnblockedSections only has to
	 * hide some. Calling it first keeps a re-run from leaving an earlier hide in place.
	 */
	private void resetSections(){
		
		//resetare sectiuni si titluri vizibile
		partnerLayout.setVisibility(View.VISIBLE);
		adressLayout.setVisibility(View.VISIBLE);
		divisionLayout.setVisibility(View.VISIBLE);
		partnerDivisionLayout.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.costcontrol_partnercaption);
		title.setVisibility(View.VISIBLE);
		TextView  title1 = (TextView) findViewById(R.id.costcontrol_partneraddresscaption);
		title1.setVisibility(View.VISIBLE);
		TextView  title2 = (TextView) findViewById(R.id.costcontrol_partneraddressdivisioncaption);
		title2.setVisibility(View.VISIBLE);
		TextView  title3 = (TextView) findViewById(R.id.costcontrol_partnerdivisioncaption);
		title3.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Decides visibility from three flags. Without a division block, both division sections are
	 * hidden, and partner and address each show only when that level is blocked. With a division
	 * block, the plain partner and address sections are hidden, and each per-division list shows
	 * only when its level is blocked. For example, division plus address blocked leaves only the
	 * address-division list and its caption.
	 */
	private void displayUnblockedSections(){
		
		if(!mCustomerDetails.getIsBlockedOnDivision()){
			
			//daca nu sunt blocat dupa division, afisez PartnerAddress sau partner daca sunt blocat
			// si ascund Diviziile
			
			divisionLayout.setVisibility(View.GONE);
			TextView  title = (TextView) findViewById(R.id.costcontrol_partneraddressdivisioncaption);
			title.setVisibility(View.GONE);
			
			partnerDivisionLayout.setVisibility(View.GONE);
			TextView  title1 = (TextView) findViewById(R.id.costcontrol_partnerdivisioncaption);
			title1.setVisibility(View.GONE);
			
			
			if(!mCustomerDetails.getIsBlockedOnPartner()){
				partnerLayout.setVisibility(View.GONE);
				TextView title2 = (TextView) findViewById(R.id.costcontrol_partnercaption);
				title2.setVisibility(View.GONE);
			}
			if(!mCustomerDetails.getIsBlockedOnPartnerAddress()){
				adressLayout.setVisibility(View.GONE);
				TextView title2 = (TextView) findViewById(R.id.costcontrol_partneraddresscaption);
				title2.setVisibility(View.GONE);
			}
					
	}
	
		else
		{
			 
			// daca sunt blocat dupa division, ascund parteneri si adrese si efesez le de divizie
			
			
				adressLayout.setVisibility(View.GONE);
				TextView title2 = (TextView) findViewById(R.id.costcontrol_partneraddresscaption);
				title2.setVisibility(View.GONE);
			
			
				partnerLayout.setVisibility(View.GONE);
				TextView title3 = (TextView) findViewById(R.id.costcontrol_partnercaption);
				title3.setVisibility(View.GONE);
			
			
				if(!mCustomerDetails.getIsBlockedOnPartner()){
					partnerDivisionLayout.setVisibility(View.GONE);
					TextView title4 = (TextView) findViewById(R.id.costcontrol_partnerdivisioncaption);
					title4.setVisibility(View.GONE);
				}
				
				
				
				if(!mCustomerDetails.getIsBlockedOnPartnerAddress()){
					divisionLayout.setVisibility(View.GONE);
					TextView title5 = (TextView) findViewById(R.id.costcontrol_partneraddressdivisioncaption);
					title5.setVisibility(View.GONE);
				}
			
		}
		
	}

	/**
	 * Builds a full-screen dialog listing the unconfirmed payments for one scope and division,
	 * plus their PartPaymentValue total.
	 */
	private void initUncomfirmedPayments(PartnerCreditControl mCredit, boolean IsForPartner) {

		// Column names map by index onto the view ids passed to the adapter, so DocumentNumber
		// goes to invoice_no, DocumentDate to date and so on; the two arrays must stay the same
		// length and order.
		String from[] = { "DocumentNumber", "DocumentDate", "PaymentDate", "PartPaymentValue","CurrencyCode",
				 "InvoiceNumber", "InvoiceDate", "PaymentValue" };

		Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.credit_control_unpayed_invoice_list);
		dialog.getWindow().setTitle("Lista plati neconfirmate");

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		// Kept open while the dialog lists it, and closed by the dismiss listener below.
		final TCursor unconfirmedPaymentsCursor = getUnconfirmedPaymets(mCredit,
				IsForPartner);

		final UnconfirmedPaymentsAdapter cursorAdapter = new UnconfirmedPaymentsAdapter(
				this,
				R.layout.credit_control_unpayed_invoice_list_item,
				unconfirmedPaymentsCursor.getCursor(),
				from,
				new int[] { R.id.invoice_no,R.id.date,R.id.due,R.id.payment_value,R.id.currency,R.id.invoice_number,
							R.id.invoice_date, R.id.value});

		final ListView list = (ListView) dialog.findViewById(R.id.list);
		TextView totalValue = (TextView) dialog
				.findViewById(R.id.total_value_no);

		// The placeholder footer is added before setAdapter, the order ListView required before
		// API 19 for footers.
		if (cursorAdapter.getCount() == 0)
			list.addFooterView((LinearLayout) getLayoutInflater().inflate(
					R.layout.no_elements_in_list, null));

		list.setAdapter(cursorAdapter);
		// The total runs a second query for the same scope instead of reusing the listed cursor.
		totalValue.setText(Utils.TWODFORMAT.format(DatabaseManager
				.totalValue(getUnconfirmedPaymets(mCredit, IsForPartner),
						"PartPaymentValue")));

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				unconfirmedPaymentsCursor.close();
			}
		});

		dialog.show();

	}

	/**
	 * The payment rows depend on the customer, on whether partner or address scope is asked for,
	 * and on the division id of mCredit.
	 */
	private TCursor getUnconfirmedPaymets(PartnerCreditControl mCredit, boolean IsForPartner) {
		TCursor cursor = DatabaseManager.getUnconfirmedPayments(mCustomerDetails,
				IsForPartner, mCredit.getCommercialDivisionId());
		return cursor;
	}

	/**
	 * Returns OverdueDays from the first row of the delay query, or 0 when there is no row, and
	 * always closes the cursor.
	 */
	private int getCurrentDelayDate(PartnerCreditControl mCredit, boolean IsForPartner) {
		int value = 0;

		TCursor mCursor = DatabaseManager.getCurrentDelayDate(mCustomerDetails,
				IsForPartner, mCredit.getCommercialDivisionId());

		if (mCursor.moveToFirst()) {
			value = mCursor.getIntWithStringEmptyCheck("OverdueDays");
		}

		mCursor.close();

		return value;
	}

	/**
	 * Total of the Sold column, computed by DatabaseManager.totalValue, over the unpaid-debit
	 * query for this scope and division.
	 */
	private double getInvoiceSold(PartnerCreditControl mCredit, boolean IsForPartner){
		return DatabaseManager.totalValue(
				DatabaseManager.getUnconfirmedDebit(mCustomerDetails,
						IsForPartner, mCredit.getCommercialDivisionId()),
				"Sold");
	}

	/**
	 * Builds a full-screen dialog of unpaid invoices for one scope and division, with summary
	 * totals under the list.
	 */
	private void initDebit(PartnerCreditControl mCredit, boolean IsForPartner) {

		Cursor cursor = DatabaseManager.getUnconfirmedDebit(mCustomerDetails,
				IsForPartner, mCredit.getCommercialDivisionId()).getCursor();
		// The activity manages this cursor's lifecycle, so it is not closed here.
		startManagingCursor(cursor);

		// to and from pair by index; for example, "_id" fills invoice_no and "OverdueDays" fills
		// delay.
		int to[] = new int[] { R.id.invoice_date, R.id.invoice_no, R.id.due_date, R.id.location, R.id.total_amount_invoiced, R.id.invoice_ballance, R.id.invoice_ballance_confirmed, R.id.delay };
		String from[] = new String[] { "InternalDateFormatted", "_id", "DueDays", "LocationName", "TotalValue", "Sold", "ConfirmedSold", "OverdueDays" };

		Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.credit_control_debit_location_list);
		dialog.getWindow().setTitle("Lista facturi neachitate");
		
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		// The empty-list message is cleared only when rows exist, so it stays visible for an empty
		// result.
		if(cursor.getCount() != 0)
			((TextView) dialog.findViewById(R.id.no_items_prezent)).setText("");

		UnconfirmedDebitAdapter cursorAdapter = new UnconfirmedDebitAdapter(this, R.layout.credit_control_debit_location_list_item, cursor, from, to);

		ListView list = (ListView) dialog.findViewById(R.id.list);
		list.setAdapter(cursorAdapter);

		TextView totalValue = (TextView) dialog.findViewById(R.id.total_value_no);
		
		// Any exception while rounding the total debit falls back to "0.00".
		try{totalValue.setText(String.valueOf(Utils.roundTwoDecimals(mCredit.getTotalDebit())));}
		catch(Exception e){ e.printStackTrace(); totalValue.setText("0.00");}
		TextView totalUnpayedBillsView = (TextView) dialog.findViewById(R.id.total_unpayed_bills);
		// The unpaid-bills total is queried at the same scope the dialog was opened for.
		totalUnpayedBillsView.setText(Utils.TWODFORMAT.format(getInvoiceSold(mCredit, IsForPartner)));

		TextView unsyncOrderAmountView = (TextView) dialog.findViewById(R.id.unsync_order_amount);
		// Shown as returned, without TWODFORMAT, the same as in the sections.
		unsyncOrderAmountView.setText(mCredit.getTotalOrdersSold());

		TextView unallocatedInvoiceAmountView = (TextView) dialog.findViewById(R.id.unallocated_invoice_amount);
		// This default stays if the unallocated-payment lookup throws NullPointerException.
		String mValue = "0.00";
		try{ mValue = Utils.TWODFORMAT.format(DatabaseManager.getUnallocatedPaymentAmount(mCustomerDetails,IsForPartner));} 
		catch(NullPointerException m){m.printStackTrace();}
		 unallocatedInvoiceAmountView.setText(mValue);
		
		TextView edtInitialDebit= (TextView) dialog.findViewById(R.id.CharismaDebit);
		edtInitialDebit.setText(Utils.TWODFORMAT.format(mCredit.getInitialCharismaDebit()));

		dialog.show();
		
	}

	/**
	 * Adapter that shows one row per division entry of a credit list, all in the same scope given
	 * by IsForPartner.
	 */
	class CustomDebitAdapter extends BaseAdapter {

		ArrayList<PartnerCreditControl> creditList;
		Context context;
		Button debitButton=null, unconfirmedReceiptsButton = null;
		String CustomerName;
		boolean IsForPartner;
		
		/**
		 * customerName is stored but never read by this adapter.
		 */
		public  CustomDebitAdapter(ArrayList<PartnerCreditControl>  creditList, Context context,String customerName, boolean isForPartner){
			this.creditList = creditList;
			this.context = context;
			CustomerName = customerName;
			IsForPartner = isForPartner;
		}

		@Override
		public int getCount() {
			return creditList.size();
		}

		@Override
		public Object getItem(int position) {
			return creditList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because entries have no id of their own.
			return position;
		}
		
		/**
		 * Every bind runs three DatabaseManager queries for the entry (current delay, invoice
		 * balance and unconfirmed payments), so scrolling re-queries.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

		
			View row = convertView;
	
			// Rows are inflated only when there is no view to recycle. The tag is set just then,
			// so a recycled row keeps the position it was first built for.
			if (row == null) {
				row = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.costcontrol_division_item, parent, false);
				row.setTag(position);
			}
	
	
			TextView clientNameText = (TextView) row.findViewById(R.id.client_name);
			clientNameText.setText(creditList.get(position).getCommercialDivisionName());
			
	
			TextView maxDelayDaysText =(TextView) row.findViewById(R.id.max_delay_days);
			maxDelayDaysText.setText(String.valueOf(creditList.get(position).getMaxDueDays()));
	
	
			TextView currentDelayDaysText =(TextView) row.findViewById(R.id.current_delay_days);
			currentDelayDaysText.setText(String.valueOf(getCurrentDelayDate(creditList.get(position), IsForPartner)));
	
	
			TextView partnerCommandsBalanceText =(TextView) row.findViewById(R.id.partner_commands_ballance);
			partnerCommandsBalanceText.setText(creditList.get(position).getTotalOrdersSold());
	
	
			TextView partnerNoPaymentsText =(TextView) row.findViewById(R.id.partner_no_payments);
			partnerNoPaymentsText.setText(Utils.TWODFORMAT.format(getInvoiceSold(creditList.get(position), IsForPartner)));
	
			
			TextView maxLimitText =(TextView) row.findViewById(R.id.max_limit);
			maxLimitText.setText(Utils.TWODFORMAT.format(creditList.get(position).getMaxCreditLimitAmount()));
	
			
			TextView availableCreditText =(TextView) row.findViewById(R.id.available_credit);
			availableCreditText.setText(Utils.TWODFORMAT.format(creditList.get(position).getAvailableCreditLimit()));
	
			
			TextView totalFlowText =(TextView) row.findViewById(R.id.total_flow);
			totalFlowText.setText(Utils.TWODFORMAT.format(creditList.get(position).getTotalDebit()));
	
			
			TextView unconfirmedReceiptsText =(TextView) row.findViewById(R.id.unconfirmed_receipts);
			// Unlike the single-scope sections, this sum does not add the entry's stored
			// unconfirmed payment value.
			unconfirmedReceiptsText.setText(Utils.TWODFORMAT.format(DatabaseManager.totalValue(getUnconfirmedPaymets(creditList.get(position), IsForPartner),"PartPaymentValue")));
	
			// The field is overwritten on every bind, and the click handler below uses position,
			// not this tag.
			debitButton = (Button) row.findViewById(R.id.button_total_debit);
			debitButton.setTag(position);
			
			debitButton.setOnClickListener(new View.OnClickListener() {
			                             
				@Override
				public void onClick(View v) {
					// position is final, so each row's button opens the dialog for its own
					// division entry.
					initDebit(creditList.get(position), IsForPartner);
				}
			});
			
			 // This local shadows the adapter field of the same name, which stays null.
			 Button unconfirmedReceiptsButton =(Button) row.findViewById(R.id.button_unconfirmed_receipts);
			 
			 unconfirmedReceiptsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initUncomfirmedPayments(creditList.get(position), IsForPartner);
				}
			});
			return row;
		}
	}
}
