/*
 * Fragment showing the order's product lines and its totals: discount, totals with and without
 * VAT, VAT and quantity. onCreate registers a presenter listener whose item, offer, list and
 * detail callbacks recompute the totals. onCreateView builds the views and shows the first totals.
 * A selection requested while the UI is inactive is kept in startPosition and applied in onResume.
 */
package com.velritia.sfa.models.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.adapters.CommandProductsAdapter;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.TModelFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderDetatilsFragment extends TModelFragment<OrderPresenter>{

	// Totals labels
	private TextView mTotalWithoutVAT;
	private TextView mTotalWithVAT;
	private TextView mTotalVAT;
	private TextView mDiscount;
	private TextView mTotalQtty;

    private ListView mCommandProductsListView;
    private CommandProductsAdapter mCommandProductsAdapter;
    /**
     * -1 means no pending selection; selectDetail stores a position here and onResume applies it
     * and resets it.
     */
    private int startPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// refreshTotals reads labels created in onCreateView, so these callbacks must only fire
    	// once the view is built.
    	presenter.addOnChangeListener(new OrderPresenter.OnItemStatusChangeListener() {
			
			@Override
			public void onSpecialOfferRemove(int OfferId) {
				refreshTotals();
			}
			
			@Override
			public void onListChanged() {
				refreshTotals();
			}
			
			@Override
			public void onItemAdd(Item product) {
				refreshTotals();
			}
			
			@Override
			public void onDetailsChanged(int lastDetailPosition) {
				refreshTotals();
			}
			
			@Override
			public void onItemUpdate(Item product, int position) {
				refreshTotals();
			}
			
			@Override
			public void onItemRemove(Item product) {
				refreshTotals();				
			}
			
			// This is the only callback that leaves the totals untouched.
			@Override
			public void onItemNext(int position) {
				
			}
		}); 
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.command_details, container, false);
		initCommandDetailsView(root);
		// The listener reacts only to later changes, so the totals are filled once here.
		refreshTotals();
		return root;
	}
	
	private void initCommandDetailsView(View mCommandDetatilsView){

		mTotalWithoutVAT = (TextView) mCommandDetatilsView.findViewById(R.id.total_order_without_vat);
		mTotalWithVAT = (TextView) mCommandDetatilsView.findViewById(R.id.total_order_with_vat);
		mTotalVAT = (TextView) mCommandDetatilsView.findViewById(R.id.total_vat);
		mDiscount = (TextView) mCommandDetatilsView.findViewById(R.id.vat_value);
		mTotalQtty = (TextView) mCommandDetatilsView.findViewById(R.id.total_qtty);

		mCommandProductsListView = (ListView) mCommandDetatilsView.findViewById(R.id.commandProductsList); 
		
		// The quantity total row is made visible only when the SFA_RefMUId parameter is non-empty;
		// otherwise it keeps its layout visibility.
		if(!TextUtils.equals(Params.getParam("SFA_RefMUId", ""), "")){
			mCommandDetatilsView.findViewById(R.id.total_qtty_layout).setVisibility(View.VISIBLE);
		}
		
		List<Item> products = new ArrayList<Item>();
		mCommandProductsAdapter = new CommandProductsAdapter(presenter);
		mCommandProductsListView.setAdapter(mCommandProductsAdapter);
	}
	
	@Override
	public void onResume() {
		// Applies a selection that selectDetail deferred while the UI was inactive, then clears it
		// so it is not applied again.
		if(startPosition != -1){
			mCommandProductsListView.setSelection(startPosition);
			startPosition = -1;
		}
		super.onResume();
	}

	public void onEvent(OnOrderDetailDeletedEvent event){
		mCommandProductsAdapter.notifyDataSetChanged();
	}

	public void onEvent(RefreshOrderDetailListEvent event){
		// invalidateViews only redraws the visible rows and does not signal a data change, unlike
		// the delete handler.
		mCommandProductsListView.invalidateViews();
	}
	
	public void refreshTotals(){
		// The discount comes from the model and the other values from its summary. Every value is
		// formatted with TWODFORMAT, and all except quantity get a leading space.
		mDiscount.setText(" " + Utils.TWODFORMAT.format(presenter.getModel().getValoricDiscount()));
		mTotalWithoutVAT.setText(" " + Utils.TWODFORMAT.format(presenter.getModel().getSummary().getTotalAmount()));
		mTotalWithVAT.setText(" " + Utils.TWODFORMAT.format(presenter.getModel().getSummary().getTotalPayment()));
		mTotalVAT.setText(" " + Utils.TWODFORMAT.format(presenter.getModel().getSummary().getVatAmount()));
		mTotalQtty.setText(Utils.TWODFORMAT.format(presenter.getModel().getSummary().getTotalQtty()));
	}
	
	public void selectDetail(int position){
		// When the UI is inactive the list is not touched, and the position waits for onResume.
		if(isFragmentUIActive()){
			mCommandProductsListView.setSelection(position);
		}else startPosition = position;
	}
  }
