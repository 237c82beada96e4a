/*
 * Shows a group-of-products offer: a list of groups and a list of the items in the clicked group.
 * Clicking a group loads its items (type 3, filtered by the group id) into the second list and
 * reuses the existing adapter by swapping its cursor. Clicking an item adds it with the group's
 * position. A group with a fixed quantity and only one item adds that item automatically, unless
 * the model is being edited. Once the listeners are set, every offer row flagged AutoAdd gets a
 * programmatic click. Validation reports each unvalidated group and scrolls to the first one.
 */
package com.velritia.sfa.SpecialOffers;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.adapters.AlternatingRows;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.so.adapters.GroupOffersAdapter;

import org.acra.ACRA;

public class OfertaPeGrupeDeProduseFragment extends SpecialOfferFragment {
	private ListView soGrup;
	GroupOffersAdapter mGroupAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root;
		root = inflater.inflate(R.layout.os_command_offer_group_products, container, false);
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
		
		mGroupAdapter = new GroupOffersAdapter(root.getContext(), R.layout.os_command_group_list_item_row, model);
		soGrup.setAdapter(mGroupAdapter);
		
		// With a non-null root, inflate attaches the row to the holder and returns the holder
		// itself. So the cast and the background colour apply to MainGroupHeaderHolder, which must
		// be a LinearLayout. The same holds for the subgroup holder below.
		LinearLayout listHeaderView  = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.os_command_group_list_item_row, (ViewGroup) root.findViewById(R.id.MainGroupHeaderHolder));
		listHeaderView.setBackgroundColor(Color.parseColor("#407BA4"));
		
		 LinearLayout subGroupHeaderView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.os_group_list_item_row_subgroup_header, (ViewGroup) root.findViewById(R.id.subGroupHeaderHolder));
		 subGroupHeaderView.setBackgroundColor(Color.parseColor("#407BA4"));
		soGrup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int mainPosition, long arg3) {
				P.ls(" item clicked"); 
				
				int[] to = new int[] {R.id.code_sub_GOO, R.id.product_sub_GOO, R.id.um_sub_GOO};
				String[] from = new String[] {"_id", "Name", "Um"};
				
				// The group adapter's item id for the clicked row, cast to int, is the filter for
				// type-3 item rows.
				TCursor mCursor = EngineSO.getItemsOffersCursor(3, model.getSpecialOffer().getSpecialOfferId(), 
						(int) mGroupAdapter.getItemId(mainPosition));
				// Only the first click creates the adapter; later clicks swap the cursor on the
				// same adapter.
				AlternatingRows adapter = (AlternatingRows) groupItems.getAdapter();
				if(adapter != null) {
					adapter.changeCursor(mCursor.getCursor()); 
				} else {
					adapter = new AlternatingRows(root.getContext(), R.layout.os_group_list_item_row_subgroup_header, mCursor.getCursor(), from, to);
					groupItems.setAdapter(adapter);
				}
				// The listener is replaced on every group click so that it captures the currently
				// clicked mainPosition.
				groupItems.setOnItemClickListener(new ListView.OnItemClickListener() { 
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						model.runAddItemWorkflow(getItemContextOnAdd((Cursor) parent.getItemAtPosition(position)), mainPosition);
					}
				}); 
				
				// Example: a group with from = 5 and to = 5 and a single item adds that item with
				// qtty 5. A range such as 2 to 5 adds nothing automatically.
				if (adapter.getCount() == 1 && !model.isEdited()) {
					GroupOffersAdapter soAdapter = (GroupOffersAdapter) soGrup.getAdapter();
					SOGroup g = (SOGroup) soAdapter.getItem(mainPosition);
					if (g.getFromQtty() == g.getToQtty()) {
						ItemContextOnAdd ctx = getItemContextOnAdd((Cursor) adapter.getItem(0));
						ctx.qtty = g.getFromQtty();
						model.runAddItemWorkflow(ctx, mainPosition);
					}
				}
					
			}
		});
		
		
		// performItemClick with a null view runs the group listener above for each row whose
		// AutoAdd is 1, so every listener must be set before this loop.
		if (mainCursor != null) {
			try {
				Cursor c = mainCursor.getCursor();
				c.moveToFirst();
				do {
					if (c.getInt(c.getColumnIndexOrThrow("AutoAdd")) == 1) {
						soGrup.performItemClick(null, c.getPosition(), 0);
					}
				} while(c.moveToNext());
			}  catch (Exception e) {
				e.printStackTrace();
				ACRA.getErrorReporter().handleSilentException(e);
			}
		}
		// This cursor is used only by setGroups and the auto-add scan, never by an adapter, so it
		// is closed here.
		mainCursor.close();
	}
	
	@Override
	public TCursor getAllItemsCursor() {
		return EngineSO.getItemsOffersCursor(3, model.getSpecialOffer().getSpecialOfferId(), -1 );
	}
	
	@Override
	public String checkIfGroupsAreValidated() {
		// Builds one line per unvalidated group. Example: group A with from = to = 10 and a
		// current quantity of 4 gives "grupul [A] are cantitatea 4.00 si trebuie sa aiba
		// cantitatea 10.00. Adaugati 6.00". An empty result means every group is valid.
		StringBuffer result = new StringBuffer();
		// Only the first unvalidated group is scrolled into view.
		boolean highlightPosition = true; 
		for (SOGroup gr : model.getSoGroups()) {
			if (!gr.isValidated()) {
				if (highlightPosition) {
					int idx = model.getSoGroups().indexOf(gr);
					if (idx >= 0)
						soGrup.setSelection(idx);
					highlightPosition = false; 
				}
				
				// Passing null for the last two arguments sums the items the model already holds
				// for this group.
				double qtty = ValidatorSO.getItemsQtty(gr, model.getSODetails(), null, null);
				if (gr.getFromQtty() == gr.getToQtty())
					result.append(String.format("grupul [%s] are cantitatea %.2f si trebuie sa aiba cantitatea %.2f. Adaugati %.2f\n", gr.getCode(), qtty, gr.getFromQtty(), (gr.getFromQtty() - qtty))); 
				else
					result.append(String.format("grupul [%s] are cantitatea %.2f si trebuie sa se incadreze intre %.2f si %.2f\n", gr.getCode(), qtty, gr.getFromQtty(), gr.getToQtty()));
			}
		}
		return result.toString();
	};
	
	@Override
	public void notifyDataSetChanged() {
		if (mGroupAdapter != null) mGroupAdapter.notifyDataSetChanged();
	}
	

	/**
	 * In this offers is needed SODGroupConditionId from cursor
	 */
	@Override
	public SpecialOfferFragment.ItemContextOnAdd getItemContextOnAdd(Cursor cursor) {
		// Item rows come from the type-3 cursor, which carries the SODGroupConditionId column read
		// here.
		SpecialOfferFragment.ItemContextOnAdd ctx = super.getItemContextOnAdd(cursor);
		ctx.soDGroupConditionId = cursor.getInt(cursor.getColumnIndex("SODGroupConditionId"));
		return ctx;
	}
}
