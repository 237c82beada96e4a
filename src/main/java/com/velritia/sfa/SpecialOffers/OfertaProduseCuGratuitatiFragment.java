/*
 * Shows an offer with free products: a list of groups and a list of the free products for the
 * clicked group. Clicking a group first runs the add workflow for that group's own item, built
 * from SOGroup data with quantity 0. It then shows that group's free products, loaded with type 2
 * and the group's SpecialOfferDetailId. The cursor-based getItemContextOnAdd throws, so items are
 * added only through the SOGroup overload. The offer is valid when any group is validated, and it
 * cannot be multiplied.
 */
package com.velritia.sfa.SpecialOffers;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velritia.sfa.R;
import com.velritia.sfa.adapters.AlternatingRows;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.so.adapters.SpecialOffersAdapter;

public class OfertaProduseCuGratuitatiFragment extends SpecialOfferFragment {
	private ListView soGrup;
	SpecialOffersAdapter mSOAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root;
		root = inflater.inflate(R.layout.os_command_offer_with_free_products, container, false);
		setContent(root);
		return root;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

	}
	
	private void setContent(final View root){
		soGrup = (ListView) root.findViewById(R.id.groupSOD);
		final ListView groupItems = (ListView) root.findViewById(R.id.itemsSOD);
		TCursor mainCursor;
		mainCursor = EngineSO.getOffersCursor(model.getSpecialOffer().getSpecialOfferTypeId(), model.getSpecialOffer().getSpecialOfferId());
		
		setGroups(mainCursor);
		mSOAdapter = new SpecialOffersAdapter(root.getContext(), R.layout.os_free_products_group_list_item_row, mainCursor.getCursor(), 
				EngineSO.getCursorHeaderColumns(2), new int[] {R.id.codeSO, R.id.productSO, R.id.umSO, R.id.fromQttySO, R.id.toQttySO, R.id.isMultiplySO}, model);
		
		soGrup.setAdapter(mSOAdapter);
		
		soGrup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int mainPosition, long arg3) {
				// The position indexes model.getSoGroups() here but indexes the adapter below, so
				// the two must list the groups in the same order.
				SOGroup group = model.getSoGroups().get(mainPosition);
				model.runAddItemWorkflow(getItemContextOnAdd(group), mainPosition);
				
				TCursor mCursor = EngineSO.getItemsOffersCursor(2, model.getSpecialOffer().getSpecialOfferId(), 
						( (SOGroup)mSOAdapter.getItem(mainPosition) ).getSpecialOfferDetailId() );

				String[] from = EngineSO.getCursorBodyColumns(2, false);
				// The free-product columns put discount before qtty, the reverse of the
				// quantitative offer's mapping.
				AlternatingRows adapter = new AlternatingRows(root.getContext(), R.layout.os_free_products_free_list_item_row, mCursor.getCursor(), 
						from, new int[] {R.id.code_sub_VO, R.id.product_sub_VO, R.id.um_sub_VO, R.id.discount_sub_VO, R.id.qtty_sub_VO});
				
				groupItems.setAdapter(adapter);
			}
		});
		
	}
	
	
	@Override
	public TCursor getAllItemsCursor() {
		return EngineSO.getItemsOffersCursor(2, model.getSpecialOffer().getSpecialOfferId(), -1);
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
		if (mSOAdapter != null) mSOAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean canBeMultyplied() {
		// Offers of this kind cannot be multiplied.
		return false;
	}
	
	@Override
	public void readGroupAditionalInfo(SOGroup sGroup, TCursor c) {
		
	}
	
	@Override
	public SpecialOfferFragment.ItemContextOnAdd getItemContextOnAdd(Cursor cursor) {
		// Rows for this offer are built from SOGroup, so any cursor-based call fails at once with
		// this message.
		throw new RuntimeException("Aceasta oferta nu foloseste cursor!");
	}

	public ItemContextOnAdd getItemContextOnAdd(SOGroup group) {
		SpecialOfferFragment.ItemContextOnAdd ctx = new SpecialOfferFragment.ItemContextOnAdd();
		ctx.itemId = group.getItemId();
		ctx.measuringUnitId = group.getMeasuringUnitId();
		ctx.specialOfferDetailId = group.getSpecialOfferDetailId();
		ctx.discount = group.getDiscount();
		// Starts at 0 and leaves the quantity to the add workflow.
		ctx.qtty = 0d;
		return ctx;
	}
}
