/*
 * Shows product details in a full-screen dialog whose tab host currently holds a single "Stoc" tab
 * backed by the stock list fragment. The caller sets the product (setItem and setProduct write the
 * same field) and the partner address id before showing; the child fragment then reads both from
 * this parent. Across recreation only the item id and partner address id are kept in the saved
 * state, and onCreate rebuilds an Item that has only that id set. The last chosen tab tag is kept
 * in a string preference and reselected each time the view is built.
 */
package com.velritia.sfa.popup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.Utils;

public class DocumentDetailAditionalInfoDialogFragment extends DialogFragment {
	
	private Context mContext;
	
	/**
	 * Preference key under which the selected tab tag is stored.
	 */
	public static final String USETT_PRODUCT_DESCRIPTION_ACTIVE_TAB_NAME = "USETT_PRODUCT_DESCRIPTION_ACTIVE_TAB_NAME";

	private Integer partnerAddressId;
	public void setContext(Context context){ 
		mContext = context; }
	public Item getItem()
	{
		return product;
	}
	public void setItem(Item product)
	{
		this.product = product;
	}
	public Integer getPartnerAddressId()
	{
		return partnerAddressId;
	}
	public void setPartnerAddressId(Integer partnerAddressId)
	{
		this.partnerAddressId = partnerAddressId;
	}
	private Item product;

	private static final int TYPE_LEFT = 0;
	private static final int TYPE_MIDDLE = 1;
	private static final int TYPE_RIGHT = 2;
	
    public DocumentDetailAditionalInfoDialogFragment() {
    }

	private static final String STATE_ITEM_ID = "itemId";
	private static final String STATE_PARTNER_ADDRESS_ID = "partnerAddressId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Rebuilds the product only when none was set directly and a saved id exists, so an Item
		// passed in by the caller is never replaced.
		if (product == null && savedInstanceState != null && savedInstanceState.containsKey(STATE_ITEM_ID)) {
			product = new Item();
			product.setId(savedInstanceState.getInt(STATE_ITEM_ID));
			if (savedInstanceState.containsKey(STATE_PARTNER_ADDRESS_ID))
				partnerAddressId = savedInstanceState.getInt(STATE_PARTNER_ADDRESS_ID);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each key is written only when its value is non-null. A missing partner address id leaves
		// the field null after a restore.
		if (product != null)
			outState.putInt(STATE_ITEM_ID, product.getId());
		if (partnerAddressId != null)
			outState.putInt(STATE_PARTNER_ADDRESS_ID, partnerAddressId);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.product_description, null);
        // Falls back to the hosting activity when setContext was never called.
        if (mContext == null) {
            mContext = getActivity();
        }
        getDialog().setTitle(mContext.getString(R.string.product_details));
        
        
        FragmentTabHost mTabHost = (FragmentTabHost) v.findViewById(R.id.productdescriptiontabhost);
        
		// setup must run before addTab. It uses the child fragment manager, which makes each tab
		// fragment a child whose getParentFragment returns this dialog.
		mTabHost.setup(
				   mContext,
		                getChildFragmentManager(), R.id.realtabcontent);
		
	    mTabHost.addTab(
	    		mTabHost.newTabSpec("Stoc").setIndicator(createTabView(mTabHost.getContext(),
	    			"Stoc", TYPE_LEFT)), DocumentDetailAditionalInfoStockFragment.class, savedInstanceState);

	    	// Restore the last selected tab and remember changes to it
	    	String activeTabTag = Utils.getStringPreference(v.getContext(), USETT_PRODUCT_DESCRIPTION_ACTIVE_TAB_NAME);
	    	// With no stored tag, the first added tab stays current.
	    	if (!TextUtils.isEmpty(activeTabTag))
	    	{
	    		mTabHost.setCurrentTabByTag(activeTabTag);
	    	}
	    	// The listener is attached after the restore, so restoring the tab does not write the
	    	// preference again; only later changes are saved.
	    	mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

				@Override
				public void onTabChanged(String tabId) 
				{
					Utils.saveStringPreference(getContext(), USETT_PRODUCT_DESCRIPTION_ACTIVE_TAB_NAME, tabId);
				}
	    	});
        	
        Button btnCloseReleaseNote = (Button) v.findViewById(R.id.btnCloseReleaseNote);
        btnCloseReleaseNote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	DocumentDetailAditionalInfoDialogFragment.this.dismiss();
            }
        });
        
        return v;
    }
    @Override
    public void onResume() {
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
   
    }
    
	/**
	 * The type picks the left, middle or right background selector. Any other value leaves the
	 * layout's own background.
	 */
	private static View createTabView(final Context context, final String text, int type) {
	    View view = LayoutInflater.from(context).inflate(R.layout.tabs_layout, null);
	    
	    switch (type) {
			case TYPE_LEFT:
				view.setBackgroundResource(R.drawable.tab_left_background_selector);
				break;
				
			case TYPE_MIDDLE:
				view.setBackgroundResource(R.drawable.tab_middle_background_selector);
				break;
				
			case TYPE_RIGHT:
				view.setBackgroundResource(R.drawable.tab_right_background_selector);
				break;
	    }
	    
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    return view;
	}
	
	public Item getProduct()
	{
		return product;
	}
	public void setProduct(Item product)
	{
		this.product = product;
	}
}
