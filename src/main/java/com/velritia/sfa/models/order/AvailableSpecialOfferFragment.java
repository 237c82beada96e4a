/*
 * Fragment listing the special offers available for the current order, through a
 * SpecialOffersBaseAdapter. Three text filters feed the adapter: offer name, code and products.
 * onCreateView must build the adapter before wiring the filters, because the filter setup uses it.
 * A blocked-division list from the presenter reaches the adapter as an SQL condition. Changes to
 * an order's payment or due days re-run the offer list with the new values.
 */
package com.velritia.sfa.models.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Order;
import com.velritia.sfa.db._Entity;
import com.velritia.sfa.model.TModelFragment;
import com.velritia.sfa.so.adapters.SpecialOffersBaseAdapter;

import java.util.Observable;
import java.util.Observer;

import org.acra.ACRA;

public class AvailableSpecialOfferFragment extends TModelFragment<OrderPresenter>{

	private ListView mSpecialOfferList;
	private SpecialOffersBaseAdapter mBaseSpecialOffersAdapter;

	private Button resetFiltersOs;
	private EditText specialOffersName,specialOffersProductsFilter, offersCode;
	
	/**
	 * Expects an Order as the observable and _Entity.EntityArgs as data; anything else makes these
	 * casts throw ClassCastException.
	 */
	Observer orderHeaderObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			Order order = (Order) observable;
			_Entity.EntityArgs args = (_Entity.EntityArgs) data;
			// fields 3 and 4: order payment and due days
			if (args.getFieldId() == 3 || args.getFieldId() == 4)  {
				mBaseSpecialOffersAdapter.refreshList(order.getOrderPaymentId(), order.getDueDays());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.command_available_specialoffers, container, false);
		// Order matters: initSpecialOffersFilters ends by calling the adapter and its reset button
		// uses it, so the adapter must exist first.
		initBaseSpecialOffers(root);
		initSpecialOffersFilters(root);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	private void initSpecialOffersFilters(View root) {
		resetFiltersOs = (Button) root.findViewById(R.id.btnResetFilterOS);
		resetFiltersOs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing a non-empty field fires its TextWatcher, which already sets that filter
				// to null. The explicit null calls below also cover fields that were empty.
				if(specialOffersName.getText().toString().length() > 0)
					specialOffersName.setText("");
				if(offersCode.getText().toString().length() > 0)
					offersCode.setText("");
				if(specialOffersProductsFilter.getText().toString().length() > 0)
					specialOffersProductsFilter.setText("");
				
				if(mBaseSpecialOffersAdapter != null){
					mBaseSpecialOffersAdapter.setProductofferNameFilter(null);
					mBaseSpecialOffersAdapter.setCodeFilter(null);
					mBaseSpecialOffersAdapter.setOfferName(null);
				}
			}
		});
		
		// The fields are looked up after the click listener is attached but before any click can
		// happen, so the listener sees them set.
		specialOffersName = (EditText) root.findViewById(R.id.specialffersNameFilter);
		offersCode = (EditText) root.findViewById(R.id.specialOffersCodeFilter);
		specialOffersProductsFilter = (EditText) root.findViewById(R.id.specialOffersProductsFilter);

		
		specialOffersName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				try{
					// Empty text clears the filter with null rather than an empty string.
					if (s != null && s.length() > 0){
						mBaseSpecialOffersAdapter.setOfferName(s.toString());
					}else {
						mBaseSpecialOffersAdapter.setOfferName(null);
					}
				}catch(Exception e){
					e.printStackTrace();					
					ACRA.getErrorReporter().handleSilentException(e);
				}
				
			}
		});
		
		offersCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				try{
					if (s != null && s.length() > 0){
						mBaseSpecialOffersAdapter.setCodeFilter(s.toString());
					}else {
						mBaseSpecialOffersAdapter.setCodeFilter(null);
					}
				}catch(Exception e){
					e.printStackTrace();					
					ACRA.getErrorReporter().handleSilentException(e);
				}
				
			}
		});
		
		specialOffersProductsFilter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This is the only watcher that checks for a null adapter before filtering.
				if(mBaseSpecialOffersAdapter != null){
					try{
						if (s != null && s.length() > 0){
							mBaseSpecialOffersAdapter.setProductofferNameFilter(s.toString());
						}else {
							mBaseSpecialOffersAdapter.setProductofferNameFilter(null);
						}
					}catch(Exception e){
						e.printStackTrace();					
						ACRA.getErrorReporter().handleSilentException(e);
					}
				}
			}
		});

		
		// Starts with no code filter.
		mBaseSpecialOffersAdapter.setCodeFilter(null);
	}

	private void initBaseSpecialOffers(View root) {
		mSpecialOfferList = (ListView) root.findViewById(R.id.specialofferList);
		mBaseSpecialOffersAdapter = new SpecialOffersBaseAdapter(presenter);
		// length() is called on this value, so it must not be null.
		String filterByBlockedDivision = presenter.getFilterByBlockedDivision();
		
		// For example, "3,7" gives " i.CommercialDivisionId not in (3,7) ", which is placed into
		// the adapter's filter as written.
		if(filterByBlockedDivision.length() > 0){
			mBaseSpecialOffersAdapter.mBlockedDivisionItemFilter = String.format(" i.CommercialDivisionId not in (%s) ", filterByBlockedDivision);
		}

		mSpecialOfferList.setAdapter(mBaseSpecialOffersAdapter);
		TextView emptySpecialOfferList = (TextView) root.findViewById(R.id.noSpecialOffersText);
		// The noSpecialOffersText label shows whenever the adapter has no rows.
		mSpecialOfferList.setEmptyView(emptySpecialOfferList);
	
	}
	
	/**
	 * Asks the list to redraw from the adapter's data after an order line is deleted.
	 */
	public void onEvent(OnOrderDetailDeletedEvent event){
		mBaseSpecialOffersAdapter.notifyDataSetChanged();
	}
}
