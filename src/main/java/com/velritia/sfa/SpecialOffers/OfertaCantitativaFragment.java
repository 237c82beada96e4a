/*
 * Shows a quantitative special offer as two lists: the offer's condition groups and the offer's
 * products. setContent loads the offer cursor from EngineSO, hands it to setGroups and then binds
 * its Cursor to the groups adapter. Clicking a group fills the free-products list with that
 * group's condition items. Clicking a product sends its row to model.runAddItemWorkflow. The offer
 * counts as configured when at least one group in model.getSoGroups() reports itself validated.
 */
package com.velritia.sfa.SpecialOffers;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.adapters.AlternatingRows;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.so.adapters.SpecialOffersQuantitativeGroupsAdapter;
import com.velritia.sfa.so.adapters.SpecialOffersQuantitativeProductsAdapter;

public class OfertaCantitativaFragment extends SpecialOfferFragment {
	private ListView soGrup;
	private ListView sodList;
	private SpecialOffersQuantitativeGroupsAdapter mGroupsAdapter;
	private SpecialOffersQuantitativeProductsAdapter mProductsAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root;
		root = inflater.inflate(R.layout.os_command_products_offer, container, false);
		setContent(root);
		return root;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	
	private void setContent(final View root){
		soGrup = (ListView) root.findViewById(R.id.groupSO);
		final ListView freeProductsList = (ListView) root.findViewById(R.id.free_products_list);
		
		TCursor mainCursor;
		// The same cursor, chosen by the offer's own type id and offer id, is read by setGroups
		// first and is then bound to the groups adapter.
		mainCursor = EngineSO.getOffersCursor( model.getSpecialOffer().getSpecialOfferTypeId(), model.getSpecialOffer().getSpecialOfferId());
		
		setGroups(mainCursor);
		
		mGroupsAdapter = new SpecialOffersQuantitativeGroupsAdapter(root.getContext(), R.layout.os_command_products_group_list_item_row, mainCursor.getCursor(), 
				EngineSO.getCursorHeaderColumns(2), new int[] {R.id.codeSO, R.id.productSO, R.id.umSO, R.id.fromQttySO, R.id.toQttySO, R.id.isMultiplySO}, model);
		
		soGrup.setAdapter(mGroupsAdapter);
		
		soGrup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int mainPosition, long arg3) {
				P.ls(" item clicked");
				
				// Condition items are queried with the fixed type 14, the offer id and the clicked
				// group's SOConditionId. A new AlternatingRows adapter replaces the previous one
				// on every click.
				TCursor mCursor = EngineSO.getConditionItemsOffersCursor(14, 
						model.getSpecialOffer().getSpecialOfferId(), ((SOGroup) mGroupsAdapter.getItem(mainPosition)).getSOConditionId());

				String[] from = EngineSO.getCursorBodyColumns(2, false);
				AlternatingRows adapter = new AlternatingRows(root.getContext(), R.layout.os_free_products_free_list_item_row, mCursor.getCursor(), 
						from, new int[] {R.id.code_sub_VO, R.id.product_sub_VO, R.id.um_sub_VO, R.id.qtty_sub_VO, R.id.discount_sub_VO});
				
				freeProductsList.setAdapter(adapter);
			}
		});
		
		sodList = (ListView) root.findViewById(R.id.groupSOD);
		
		// mainCursor is reused for the product list, and -1 is passed as the last filter argument.
		// The product headers use column set 14, while the groups use set 2.
		mainCursor = EngineSO.getItemsOffersCursor( model.getSpecialOffer().getSpecialOfferTypeId(), model.getSpecialOffer().getSpecialOfferId(), -1 );
		mProductsAdapter = new SpecialOffersQuantitativeProductsAdapter(root.getContext(), R.layout.os_command_special_list_item_row, mainCursor.getCursor(), 
				EngineSO.getCursorHeaderColumns(14), new int[] {R.id.codeSO, R.id.productSO, R.id.umSO, R.id.fromQttySO, R.id.toQttySO, R.id.isMultiplySO}, model);
		sodList.setAdapter(mProductsAdapter);
		
		sodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				Cursor c = (Cursor) parent.getItemAtPosition(position); 
				// Passes -1 as the group position, where the group-offer fragment passes the
				// clicked group's position.
				model.runAddItemWorkflow(getItemContextOnAdd(c), -1);
			}
		});
	}
	
	@Override
	public TCursor getAllItemsCursor() {
		// Uses the fixed type 2 here, not the offer's own type id that setContent uses.
		return EngineSO.getItemsOffersCursor(2, model.getSpecialOffer().getSpecialOfferId(), -1 );
	}
	
	@Override
	public String checkIfGroupsAreValidated() {
		StringBuffer result = new StringBuffer();
		boolean isValid = false;
		
		for (SOGroup gr : model.getSoGroups()) {
			if (gr.isValidated()) {
				isValid = true;
				break;
			}
		}
		
		if (!isValid) {
			result.append("oferta trebuie configurata corect!");
		}
		
		return result.toString();
	};
	
	@Override
	public void notifyDataSetChanged() {
		// Guards calls made before setContent has built the adapter.
		if (mGroupsAdapter != null) mGroupsAdapter.notifyDataSetChanged();
	}
}
