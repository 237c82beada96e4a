/*
 * Shows a full-screen dialog where the user adds or edits the products of one special offer in an
 * order, then hands the result back to the caller. newInstance builds a SpecialOfferEditModel from
 * the order presenter and loads the eligible products. When the offer is already applied, it also
 * reloads the offer's earlier items for editing. onCreateView picks a type-specific
 * SpecialOfferFragment that drives product selection, while this class owns the multiplier, the
 * list of chosen products, the gross amount display and saving. An observer on the model's details
 * list revalidates the offer and tracks removed products, and save validates the groups, adds
 * bonus and valoric discount lines and passes everything to GetOnCompletionListener.OnSave.
 */
package com.velritia.sfa.SpecialOffers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.NumericKeyboardDialog;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.EntityListArgs;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.db.SpecialOfferUsedValue;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._EntityList;
import com.velritia.sfa.models.order.OrderPresenter;
import com.velritia.sfa.so.adapters.SpecialOfferProductsAdapter;
import com.velritia.sfa.sync.datasets.SpecialOffer;
import com.velritia.sfa.workflow.discount.ComputeDiscountOnProductTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.acra.ACRA;

public class DialogSO extends DialogFragment {

	int clickedGroup = 0;
	public static int ADD_MODE = 0;
	public static int EDIT_MODE = 1;
	int mMode;
	/**
	 * Passed to OnSave unchanged, except in EDIT_MODE, where save overwrites it with the current
	 * multiplier; callers can preset it through setOldMultiplyFactor.
	 */
	double oldMultiplyFactor = 1;
	
	
	ListView listConditions;
	ListView listAvailableItems;
	ListView listOrderedItems;
	EditText multiplierEdit;

	private OrderPresenter orderController;
	SpecialOfferEditModel model;
	SpecialOfferFragment soFragment;
	SpecialOfferProductsAdapter mCommandProductsAdapter;
	/**
	 * Products removed from the offer, created lazily: items stripped in newInstance and entities
	 * reported as removed by detailsObserver; it may still be null when handed to OnSave.
	 */
	private ArrayList<Item> mDeletedProducts;
	/**
	 * Items of this offer already in the order; set only when the order presenter reports the
	 * offer as applied.
	 */
	public List<Item> editedOfferItems = null;
	/**
	 * Filled only for combined packets, from EngineSO.getUsedValue for the given customer and
	 * location.
	 */
	public SpecialOfferUsedValue usedValue;

	// Callback to the listener that will handle the event of command saving
	public interface GetOnCompletionListener {
		// call back for saving the command
		// param 1: List of items involved in this discount
		// param 2: List of deleted items
		// param 3: multiplyFactor
		// param 4: valoric discount
		// param 5: old multiplyFactor
		void OnSave(List<Item> items, List<Item> deletedItems,
				double multiplyFactor, double valoricDiscount,
				double oldMultiplyFactor);

		// call back for cancel add/edit command
		void onCancel();
	}

	private GetOnCompletionListener getOnCompletionListener;

	public interface GetValoricDiscountListener {
		// call back for querying valoric discount
		// param 1: Has valoric discount
		// param 2: discount value
		void OnSave(boolean hasValoricDiscount, double discountValue);
	}

	/*
	 * The instance is managed by controller
	 */
	public static DialogSO newInstance(OrderPresenter orderController,
			SpecialOffer specialOffer,
			GetOnCompletionListener getOnCompletionListener, String customerId,
			String specialcustomerLocationId,
			String blockedDivisionItemsInOrder) {
		// Setup order matters: the model needs the offer and the order model before products are
		// loaded, initSODetails must run before addProducts fills the details list, and the
		// observer is attached last so reloading earlier items neither triggers validation nor
		// records deletions.
		DialogSO dialogSO = new DialogSO();

		dialogSO.orderController = orderController;
		dialogSO.getOnCompletionListener = getOnCompletionListener;
		dialogSO.model = new SpecialOfferEditModel();
		dialogSO.model.setSpecialOffer(specialOffer);
		dialogSO.model.setOrderModel(orderController.getModel());
		dialogSO.model.setItemLoader(orderController);
		
		dialogSO.model.onPositionChangedListener(dialogSO.positionChangedListener);
		
		if (EngineSO.isCombinedPacket(dialogSO.model.getSpecialOffer()
				.getSpecialOfferId())) {
			dialogSO.usedValue = EngineSO.getUsedValue(dialogSO.model
					.getSpecialOffer().getSpecialOfferId(), customerId,
					specialcustomerLocationId);
		}
		dialogSO.model.setAllProducts(DatabaseManager
				.getListOfProductsForSpecialOffer(
						Integer.toString(dialogSO.model.getSpecialOffer()
								.getSpecialOfferId()),
						dialogSO.orderController.getModel()
								.getCustomerDetails().getPartnerId(),
						dialogSO.orderController.getModel()
								.getCustomerDetails().getPartnerAddressId(),
						blockedDivisionItemsInOrder, dialogSO.orderController
								.getModel().isNonOrderDocument(),		
						dialogSO.orderController.getEditOrderId()));
		
		/*
		 * if offer has been already applied, get the previous saved items from
		 * this offer, so we can call the edit offer screen
		 */
		if (orderController.offerApplied(specialOffer)) {
			dialogSO.editedOfferItems = orderController
					.getOfferItems(specialOffer.getSpecialOfferId());
		}
		if (dialogSO.editedOfferItems != null) {
			// avem offerItem-ii care apartin acestei oferte, deci editam
			dialogSO.model.setEdited(true);

			// Pentru oferte de la valoare, verificam sa nu mai avem items-uri
			// cu discount valoric sau bonuri de valoare
			if (Utils.equals(Integer.valueOf(dialogSO.model.getSpecialOffer()
					.getSpecialOfferTypeId()), Integer.valueOf(1))) {
				// For type 1 offers, walks backwards so removing by index does not skip the next
				// element. An item is dropped if it has its own condition value id or links to an
				// offer detail with a non-null, non-zero condition value id; each dropped item
				// moves to mDeletedProducts.
				for (int i = dialogSO.editedOfferItems.size() - 1; i >= 0; i--) {
					Item orderItem = dialogSO.editedOfferItems.get(i);
					boolean hasDeleted = false;
					// stergere discounturi valorice
					if (orderItem.getSoConditionValueId() != null)
						hasDeleted = true;
					// stergere bonuri valorice
					if (hasDeleted == false
							&& orderItem.getSpecialOfferList() != null) {
						for (OrderDetailXSpecialOfferDetail orderDetailXSpecialOfferDetail : orderItem
								.getSpecialOfferList()) {
							if (orderDetailXSpecialOfferDetail
									.getSOConditionValueId() != null
									&& !Utils
											.equals(orderDetailXSpecialOfferDetail
													.getSOConditionValueId(),
													Integer.valueOf(0))) {
								hasDeleted = true;
							}
						}
					}
					if (hasDeleted) {
						dialogSO.editedOfferItems.remove(i);
						if (dialogSO.mDeletedProducts == null) {
							dialogSO.mDeletedProducts = new ArrayList<Item>();
						}
						dialogSO.mDeletedProducts.add(orderItem);
					}
				}
			}
		} else {
			dialogSO.model.setEdited(false);
		}
		dialogSO.model.initSODetails();

		if (dialogSO.editedOfferItems != null
				&& dialogSO.editedOfferItems.size() > 0) {
			// Reloads earlier items into the details list; addProducts may also restore the saved
			// multiplier from the first item.
			dialogSO.addProducts(dialogSO.editedOfferItems);
		}

		dialogSO.model.getSODetails().addObserver(dialogSO.detailsObserver);
		return dialogSO;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.os_command_offers_details, null);
				
		Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.menu_special_offer_edit);
		// The add-all action is offered only for offer types 3 and 4.
		if(model.getSpecialOffer().getSpecialOfferTypeId() != 3 && model.getSpecialOffer().getSpecialOfferTypeId() != 4){
			toolbar.getMenu().findItem(R.id.add_all).setVisible(false);
		}
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;
                if (item.getItemId() == R.id.save) {
                    save();
                    result = true;
                } else if (item.getItemId() == R.id.add_all) {
                    addAll();
                    result = true;
                }
                return result;
            }
        });
        toolbar.setTitle(model.getSpecialOffer().getSpOfferName());
        
		// The child fragment is created here so soFragment exists before onViewCreated calls
		// setContent, which reads canBeMultyplied from it.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Class<? extends SpecialOfferFragment> soFragmentClass = getSpecialOfferFragment(model.getSpecialOffer().getSpecialOfferTypeId());
		soFragment = Utils.newInstance(soFragmentClass);
		soFragment.setSpecialOfferEditModel(model); 
		ft.replace(R.id.offer_fragment_container, soFragment);
		ft.commit();
		
		return v;
	}


	/*
	 * Form initialization
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setContent(view);
	}
	
	private void setContent(View root) {
		// Not cancelable, so back presses go to dialogKeyListener instead of closing the dialog
		// directly.
		this.setCancelable(false);
		
		CheckBox isMultiply = (CheckBox) root.findViewById(R.id.isMultiplySOD);
		isMultiply.setEnabled(false);

		multiplierEdit = (EditText) root.findViewById(R.id.qttySOD);
		listOrderedItems = (ListView) root.findViewById(R.id.commandSOD);
		
		isMultiply.setChecked(soFragment.canBeMultyplied());
		
		// The field starts at 1 but is replaced at the end of setContent by the model's
		// multiplier, which may have been restored from edited items.
		multiplierEdit.setText("1");
		// nu i facem editabil nimic, se va editeaza prin keyboard
		multiplierEdit.setFocusable(false);
		multiplierEdit.setFocusableInTouchMode(false);

		multiplierEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is limited to whole numbers of at least 1, so multiplierModified
				// can parse its input with Integer.parseInt.
				NumericKeyboardDialog nkd = new NumericKeyboardDialog(
						orderController.getContext(), "");
				nkd.setDefaultValue(multiplierEdit.getText().toString());
				nkd.setMinValue("1");
				nkd.setDecimalLength(0);

				nkd.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() {
					@Override
					public void OnNextClick() {
					}

					@Override
					public void OnEnterClick(NumericKeyboardDialog kbv) {
						multiplierModified(kbv.getInputStr());
					}
				});
				nkd.show();
			}
		});

		multiplierEdit.setEnabled(soFragment.canBeMultyplied());
		mCommandProductsAdapter = new SpecialOfferProductsAdapter(
				getActivity(), model);
		listOrderedItems.setAdapter(mCommandProductsAdapter);
		setGrossAmmountVisibility(root);
		
		// Reapplying the model's own factor runs the group updates and validation once the adapter
		// exists.
		multiplierModified(Integer.toString(model.getMultiplyFactor()));
	}

	private void addAll() {

		// Takes every item the type fragment offers and adds them all in a background task.
		TCursor cursor = soFragment.getAllItemsCursor();
		addAllAsync addAllAsync = new addAllAsync(cursor,
				model.getAllProducts());
		addAllAsync.execute();

	}

	/**
	 * Feeds each cursor row through the model's add workflow with dataset notifications suspended,
	 * then refreshes the list once on the UI thread.
	 */
	class addAllAsync extends AsyncTask<Object, Integer, List<Item>> {
		TCursor cursor;
		List<Item> allProducts;

		public addAllAsync(TCursor cursor, List<Item> allProducts) {
			this.cursor = cursor;
			this.allProducts = allProducts;
		}

		@Override
		protected List<Item> doInBackground(Object... arg0) {
			List<Item> items = new ArrayList<Item>();
			int groupPosition;
			// Notifications stay suspended until onPostExecute, so the adapter refreshes once
			// instead of once per added row.
			model.suspendDatasetChangedNotifications = true;

			// In cazul eliminarii listener-ului se alege o singura celula din lista, celula curenta!!!
			model.onPositionChangedListener(null);
			
			// Each row is matched to a group by SODGroupConditionId; groupPosition stays -1 when
			// no group matches and is passed on as is. Example: a row with id 7 and groups with
			// ids 5 and 7 gives position 1.
			if (cursor.moveToFirst()) {
				do {
					groupPosition = -1;
					for (int i = 0; i < model.getSoGroups().size(); i++) {
						if (Utils.equals(
								cursor.getIntNull("SODGroupConditionId"),
								model.getSoGroups().get(i).getSodGroupConditionId())) {
							groupPosition = i;
							break;
						}
					}
					model.runAddItemWorkflow(
							soFragment.getItemContextOnAdd(cursor.getCursor()),
							groupPosition);
				} while (cursor.moveToNext());
			}
			// The cursor is closed before the position listener is restored and is not used again.
			cursor.close();
			
			// Adaugam listener-ul
			model.onPositionChangedListener(positionChangedListener);
			
			return items;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(List<Item> result) {
			model.suspendDatasetChangedNotifications = false;
			mCommandProductsAdapter.notifyDataSetChanged();
			Toast.makeText(orderController.getContext(),
					"Toate produsele au fost adaugate", Toast.LENGTH_LONG)
					.show();
		};
	}

	private void save() {
		// An empty message means every group passed validation; any other text is shown in an
		// alert and nothing is saved.
		String verification = soFragment.checkIfGroupsAreValidated();

		if (verification.length() == 0) {
			List<Item> itemsToBeSaved = new ArrayList<Item>();
			double valoricDiscount = 0;
			valoricDiscount = EngineSO.getValoricDiscount(model
					.getSpecialOffer().getSpecialOfferId());
			double discount = EngineSO.getDiscount(model.getSpecialOffer()
					.getSpecialOfferId());
			int multiplyFactor = model.getMultiplyFactor();

			// In EDIT_MODE the old factor sent to OnSave becomes the current multiplier,
			// overriding any value set through setOldMultiplyFactor.
			if(mMode == EDIT_MODE)
				oldMultiplyFactor = model.getMultiplyFactor();

			// Every detail row gets the offer's discount item id and the current multiplier; the
			// engine's discount is copied onto rows only when it is non-zero and the offer is not
			// of type 1.
			for (int i = 0; i < model.getSODetails().size(); i++) {
				if (discount != 0
						&& model.getSpecialOffer().getSpecialOfferTypeId() != 1)
					model.getSODetails().get(i).setDiscount(discount);
				model.getSODetails()
						.get(i)
						.setDiscountId(
								model.getSpecialOffer().getDiscountItemId());
				model.getSODetails().get(i).setMultiplyFactor(multiplyFactor);
			}

			// Only rows with a positive quantity are saved; rows left at zero are dropped.
			for (Item item : model.getSODetails()) {
				if (item.getQuantity() > 0) {
					itemsToBeSaved.add(item);
				}
			}
			/*
			 * Verificam daca unul dintre produsele cumparate face parte dintr-o
			 * oferta de bonuri valorice
			 */
			if (model.getSpecialOffer().getSpecialOfferTypeId() == 1) {
				// Type 1 offers also get bonus lines built by addBonusItems from the engine's
				// offer rows.
				List<Item> bonusItems = addBonusItems();
				for (Item item : bonusItems) {
					itemsToBeSaved.add(item);
				}
			}
			/*
			 * repartizam valoarea discountului pe categofiile de tva.
			 */
			if(valoricDiscount != 0 ){
				// The valoric discount is split across VAT rates in proportion to each rate's
				// undiscounted amount. vatApplied is kept in descending order of VAT percent: a
				// new rate goes before the first entry with a lower percent.
				ArrayList<VAT> vatApplied = new ArrayList<VAT>();
				double soValue = 0;
				for(int i=0;i<itemsToBeSaved.size();i++){
					Item is = itemsToBeSaved.get(i);
					boolean isVatApplied = false;
					int j;
					for(j=0;j<vatApplied.size();j++){
						VAT v = vatApplied.get(j);
						if(Utils.equals(v.vATPercent, is.getVATPercent())){
							v.amount += is.getUndiscountedAmount();
							isVatApplied = true;
							break;
						}
						if(v.vATPercent < is.getVATPercent()){
							break;
						}
					}
					// j below the size means the scan stopped at a lower percent, so the new rate
					// is inserted there; otherwise it is appended as the lowest so far.
					if((isVatApplied ==false) && (j < vatApplied.size())){
						vatApplied.add(j,new VAT(is.getVATId(),is.getVATPercent(),is.getUndiscountedAmount()));						
					}
					else if(isVatApplied ==false){
						vatApplied.add(new VAT(is.getVATId(),is.getVATPercent(),is.getUndiscountedAmount()));						
					}
					soValue += is.getUndiscountedAmount();
					
				}
				double totalValueCalculated =0;
				for(int i=0;i<vatApplied.size();i++){
					VAT v = vatApplied.get(i);
					double valoricDiscountCalculated = 0;
					// Every rate but the last gets its share rounded to two decimals, and the last
					// gets the remainder, so the parts add up exactly to the discount. Example: a
					// discount of 10 over amounts 60 and 40 gives 6.00 and 4.00; three equal
					// amounts give 3.33, 3.33 and 3.34.
					if(i<vatApplied.size()-1){
						valoricDiscountCalculated = Utils.roundTwoDecimals(v.amount / soValue * valoricDiscount);
					}
					else{
						valoricDiscountCalculated = valoricDiscount-totalValueCalculated;
					}

					Item discountItem = new Item();
					// The discount line is based on the item id in the SFA_ValoricDiscountItem
					// parameter, with a default id when the parameter is unset; one such line is
					// made per VAT rate.
					String valoricDiscountItemId = com.velritia.sfa.db.Params.getParam("SFA_ValoricDiscountItem", "100");
					
					// Loads that item with its measuring unit id, code and name aliased as UMId,
					// UMCode and UMName for getValoricDiscountItem.
					TCursor cursor = new TCursor(
							"select i.MeasuringUnitId as UMId, mu.Code as UMCode, mu.Name as UMName,  i.* from Item i join MeasuringUnit mu on i.MeasuringUnitId = mu.MeasuringUnitId where i.ItemId ="
									+ valoricDiscountItemId);
					// The offer code comes from the first detail row, so this step needs at least
					// one detail.
					discountItem = DatabaseManager.getValoricDiscountItem(
							cursor, valoricDiscountCalculated, model
									.getSpecialOffer().getSpecialOfferId(),
							model.getSODetails().get(0).getOfferCode(),
							model.getMultiplyFactor());

					discountItem.setStockTotal(model.getMultiplyFactor());
					// Each discount line carries the VAT id and percent of its own rate, so the
					// discount lowers each rate's base.
					discountItem.setVATPercent(v.vATPercent);
					discountItem.setVATId(v.vATId);
					discountItem.isValoricOffer = true;
					
					itemsToBeSaved.add(discountItem);
					totalValueCalculated += valoricDiscountCalculated;
				}
			}
			// When the presenter reports the detail line limit as reached, the dialog stays open
			// and the listener is not called.
			if (!orderController
					.isDetalisNoLimitReached(itemsToBeSaved.size())) {
				getOnCompletionListener.OnSave(itemsToBeSaved, mDeletedProducts,
						model.getMultiplyFactor(), valoricDiscount, oldMultiplyFactor);
				dismiss();
			}
		} else {

			// The dialog stays open behind the alert so the user can correct the offer.
			AlertDialog alertValidationMessage = (new AlertDialog.Builder(
					orderController.getContext()))
					.setTitle("Eroare configurare oferta!")
					.setMessage(verification)
					.setPositiveButton("Ok", null).create();
			alertValidationMessage.show();
		}

	}

	public List<Item> getEditedOfferItems() {
		return editedOfferItems;
	}

	/*
	 * Implementation
	 */
	private void multiplierModified(String multyplier) {
		// Updates both the field and the model. For types 3 and 4, each group also gets the new
		// factor, and for auto-add groups the first listed product linked to that group's
		// condition gets the group's from-quantity.
		multiplierEdit.setText(multyplier);
		model.setMultiplyFactor(Integer.parseInt(multyplier));

		if (model.getSpecialOffer().getSpecialOfferTypeId() == 3
				|| model.getSpecialOffer().getSpecialOfferTypeId() == 4) {

			// An exception while updating groups is logged and reported silently through ACRA;
			// validation still runs afterwards.
			try {
				for (SOGroup g : model.getSoGroups()) {
					g.setMultiplyFactor(model.getMultiplyFactor());

					if (g.isAutoAdd()) {
						for (int i = 0; i < mCommandProductsAdapter.getCount(); i++) {
							Item item = mCommandProductsAdapter.getItem(i);

							OrderDetailXSpecialOfferDetail odxsod = item
									.getSpecialOfferById(g.getSpecialOfferId());
							if (odxsod != null) {
								if (Utils.equals(odxsod
										.getSODGroupConditionId(), g
										.getSodGroupConditionId())) {
									item.setQuantity(g.getFromQtty());
									break;
								}
							}
						}
					}
				}
				mCommandProductsAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
				ACRA.getErrorReporter().handleSilentException(ex);
			}

		}
		// run engine workflow
		model.runValidateWorkflow();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature is requested before any content is set, so the dialog has no title bar
		// and the layout's toolbar shows the offer name.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set in onResume, once the dialog exists; the dialog is also sized to fill the screen.
		getDialog().setOnKeyListener(dialogKeyListener);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the observer so the details list no longer calls into this fragment after it is
		// destroyed.
		model.getSODetails().deleteObserver(detailsObserver);
	}

	/**
	 * For each engine offer row, the first product whose code and unit id both match is cloned and
	 * marked as a bonus of this offer; a row with no matching product adds nothing.
	 */
	private List<Item> addBonusItems() {
		Cursor cursor = EngineSO.getItemsOffersCursor(
				1, model.getSpecialOffer()
						.getSpecialOfferId(), 0).getCursor();
		List<Item> bonusItems = new ArrayList<Item>();
		if (cursor.moveToFirst()) {
			do {
				String codeArt = cursor.getString(cursor.getColumnIndex("Code"));
				int umCode = cursor.getInt(cursor.getColumnIndex("Mui"));
				for (Item pr : model.getAllProducts()) {
					if (pr.code.equals(codeArt)) {
						if (pr.getUmId() == umCode) {
							Item productbonus = pr;

							try {
								productbonus = (Item) pr.clone();
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
								ACRA.getErrorReporter().handleSilentException(e);
							}
							try {
								productbonus.setGroupCode(cursor
										.getString(cursor
												.getColumnIndex("SOConditionValueId")));
								productbonus
										.setSoConditionValueId(cursor
												.getInt(cursor
														.getColumnIndex("SOConditionValueId")));
							} catch (Exception ex) {
								ex.printStackTrace();
								ACRA.getErrorReporter().handleSilentException(ex);
							}
							productbonus.setOfferCode(model.getSpecialOffer()
									.getSpOfferCode());
							productbonus.setSpecialOfferId(model
									.getSpecialOffer().getSpecialOfferId());
							// Bonus lines belong to no group condition, and a multiplier of -1
							// sets them apart from products chosen in the offer itself.
							productbonus.setSodGroupConditionId(null);
							// DIFERENTIERE intre produsele care sunt selectate
							// ca bonus prin oferte de valoare
							productbonus.setMultiplyFactor(-1);
							// The group code read from SOConditionValueId above is replaced by the
							// validated group's code, and the group's discount is replaced in turn
							// by OfferPercent when that column reads without error.
							productbonus.setDiscount(model.getSoGroups().get(
									model.INDEX_OF_SPECIAL_OFFER_VALIDATED_GROUP).getDiscount());
							productbonus.setGroupCode(model.getSoGroups().get(
									model.INDEX_OF_SPECIAL_OFFER_VALIDATED_GROUP).getCode());
							try { 
								productbonus.setDiscount(cursor
										.getDouble(cursor
												.getColumnIndex("OfferPercent")));
								productbonus.setQuantity(cursor
										.getDouble(cursor
												.getColumnIndex("OfferQtty")));
							} catch (Exception e) {
								ACRA.getErrorReporter().handleSilentException(e);
							}

							bonusItems.add(productbonus);
							break; // daca am gasit produsul, iesim din for
						}
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return bonusItems;
	}

	DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
			// Only a back press while the dialog shows is acted on, but the listener returns true,
			// so every key event reaching it is consumed.
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_BACK)
					&& (getDialog().isShowing())) {
				// With products listed, the user is asked whether to save. Yes runs save, which
				// keeps the dialog open if validation fails; no rolls back the edits on earlier
				// items and calls onCancel. With an empty list the dialog closes without calling
				// onCancel.
				if (mCommandProductsAdapter.getCount() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							orderController.getContext());
					String message = orderController
							.getContext()
							.getString(R.string.save_special_command_confirmation);
					builder.setMessage(message);
					builder.setPositiveButton(
							orderController.getContext().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									save();
								}
							});
					builder.setNegativeButton(
							orderController.getContext().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
		
									if (editedOfferItems != null) {
										for (Item detail : editedOfferItems) {
											// Undoes the changes made to order items after
											// beginEdit in addProducts.
											detail.cancelEdit();
										}
									}
									getOnCompletionListener.onCancel();
									dialog.dismiss();
									dismiss();							
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					dismiss();
				}
			}

			return true;
		}
	};

	/*
	 * Model observer
	 */
	Observer detailsObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			// Only entity list notifications are handled; their data is then an EntityListArgs.
			if (_EntityList.class.isAssignableFrom(observable.getClass())) {
				EntityListArgs arg = (EntityListArgs) data;
				switch (arg.getOperationType()) {
				// Operation types 1 and 2 revalidate and refresh the gross amount. Type 3 also
				// records the removed item for deletion, but only when its CharismaId is set.
				case 1:
				case 2:
					model.runValidateWorkflow();
					computeGrossAmount();
					break;
				case 3:
					model.runValidateWorkflow();
					if (mDeletedProducts == null)
						mDeletedProducts = new ArrayList<Item>();

					if (((Item) arg.getEntity()).getCharismaId() != null)
						mDeletedProducts.add((Item) arg.getEntity());
					
					computeGrossAmount();
					break;
				}
			}
		}
	};

	/**
	 * Expects ADD_MODE or EDIT_MODE; only EDIT_MODE changes how save fills oldMultiplyFactor.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}
	
	public void setOldMultiplyFactor(double multiplyFactor){
		oldMultiplyFactor = multiplyFactor;

	}
	
	/**
	 * Reads the multiplier from the text field rather than from the model, so the view must
	 * already exist.
	 */
	public double getMultiplyFactor(){
		return Double.parseDouble(multiplierEdit.getText().toString());
	}
	
	SpecialOfferEditModel.PositionChangedListener positionChangedListener = new SpecialOfferEditModel.PositionChangedListener() {

		@Override
		public void onNewPosition(int position) {			
				// Scrolls the product list to the position the model reports.
				listOrderedItems.setSelection(position);
		}
	};

	// Adds the given items to the details of the special offer
	public void addProducts(Collection<Item> items){
		// The multiplier of the first item is kept and restored into the model at the end, so
		// editing restarts from the saved factor.
		Integer multiplyFactor = null;
		for (Item orderDetailItem : items) {
			Item item;
			try {
				String groupCode = "";				
				// With tracking on, the order's own item is edited in place after beginEdit so
				// cancelEdit can undo it. Its links to other offers are removed, iterating
				// backwards, and its discount is recomputed; otherwise a clone is edited, and an
				// item whose clone fails is skipped.
				if (SFA.enableEditableObjectTracking) {
					item = orderDetailItem;
					item.beginEdit();
					List<OrderDetailXSpecialOfferDetail> lst = item.getSpecialOfferList();
					if (lst != null) {
						for (int i = lst.size()-1; i >= 0; i--) {
							OrderDetailXSpecialOfferDetail orderDetailXSpecialOfferDetail = lst.get(i);
							if (!Utils.equals(orderDetailXSpecialOfferDetail.getSpecialOfferId(), Integer.valueOf(model.getSpecialOffer().getSpecialOfferId()))) {
								lst.remove(i);
							}
						}
					}
					item.setDiscount(ComputeDiscountOnProductTask.execute(item, model.getOrderModel().isFiscalNote(), model.getOrderModel().isNonOrderDocument()));
				} else {
					item = (Item) orderDetailItem.clone();
				}
				// Group code by type: empty for type 1, the product code for type 2, the group
				// condition id as text for types 3 and 4, and empty for any other type.
				switch (model.getSpecialOffer().getSpecialOfferTypeId()) {
				case 1:
					groupCode = "";
					break;
				case 2:
					groupCode = orderDetailItem.code;
					break;
				case 3:
					// Type 3 applies the matching group's discount unless the item has an editable
					// offer discount, then falls through into case 4 to get its group code; equals
					// is called on the item's group condition id, so that id must be set.
					for (int i = 0; i < model.getSoGroups().size(); i++) {
						if (item.getSodGroupConditionId().equals(model.getSoGroups().get(i).getSodGroupConditionId())) {
							if (!item.hasSOEditableDiscount())
								item.setDiscount(model.getSoGroups().get(i).getDiscount());
						}
					}
				case 4:
					if (orderDetailItem.getSodGroupConditionId() == null){
						groupCode = null;
					}
					else{
						groupCode = Integer.toString(orderDetailItem.getSodGroupConditionId());
					}
					break;
				}
				if (multiplyFactor == null)
					multiplyFactor = item.getMultiplyFactor();
				item.setOfferCode(model.getSpecialOffer().getSpOfferCode());
				item.setGroupCode(groupCode);
				model.getSODetails().add(item);
			} catch (CloneNotSupportedException e) {
			}
		}
		if (multiplyFactor != null) {
			// set to original one already existing
			model.setMultiplyFactor(multiplyFactor);
		}
	}

	private void computeGrossAmount() {
		//the gross amount shall be calculated only for special offers of type valoric (TypeId==1) or valoric per discount pack(TypeId==4)
		if(model.getSpecialOffer().getSpecialOfferTypeId() != 1 && model.getSpecialOffer().getSpecialOfferTypeId() != 4){
			return;
		}
		// Sums the undiscounted amounts of all detail rows, including zero-quantity ones, and
		// writes into the fragment's current view.
		double grossAmount = 0;
		for(Item item : model.getSODetails()){
			grossAmount += item.getUndiscountedAmount();
		}
		TextView grossAmountTextView = (TextView) this.getView().findViewById(R.id.gross_amount);
		grossAmountTextView.setText(Utils.TWODDISPLAYFORMAT.format(grossAmount));
	}

	private void setGrossAmmountVisibility(View root){
		//the gross amount shall be calculated only for special offers of type valoric (TypeId==1) or valoric per discount pack(TypeId==4)
		if(model.getSpecialOffer().getSpecialOfferTypeId() != 1 && model.getSpecialOffer().getSpecialOfferTypeId() != 4){
			return;
		}
		// Reveals the gross amount area and starts it at zero; computeGrossAmount updates it on
		// later changes.
		View grossAmountView = root.findViewById(R.id.gross_amount_view);
		grossAmountView.setVisibility(View.VISIBLE);
		TextView grossAmountTextView = (TextView) root.findViewById(R.id.gross_amount);
		grossAmountTextView.setText(Utils.TWODDISPLAYFORMAT.format(0));
	}

	/**
	 * Accumulates one VAT rate while the valoric discount is split: its id, its percent and the
	 * summed undiscounted amount.
	 */
	class VAT{
		
		Integer vATId;
		Double vATPercent;
		Double amount = 0.0;
		
		public VAT(Integer vATId, Double vATPercent){
			this.vATId = vATId;
			this.vATPercent = vATPercent;
		}
		public VAT(Integer vATId, Double vATPercent, Double amount){
			this(vATId, vATPercent);
			this.amount = amount;
		}
	}

	/**
	 * Maps an offer type id to its fragment class; ids other than 1, 2, 3, 4 and 14 give null.
	 */
	private Class<? extends SpecialOfferFragment> getSpecialOfferFragment(int specialOfferTypeId) {
		Class<? extends SpecialOfferFragment> frClass;
		switch(specialOfferTypeId){
		
		case 1:
			frClass = OfertaValoricaFragment.class;
			break;
		case 2:
			frClass = OfertaProduseCuGratuitatiFragment.class;
			break;
		case 3:
			frClass = OfertaPeGrupeDeProduseFragment.class;
			break;
		case 4:
			frClass = OfertaValoricaPeGrupeDeProduseFragment.class;
			break;
		case 14:
			frClass = OfertaCantitativaFragment.class;
			break;
		default:
			frClass = null;
			break;
		}
		return frClass;
	}

}
