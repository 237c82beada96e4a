/*
 * Hosts a two-tab dialog for one product: a stock tab and a description tab, whose child fragments
 * read the product id and index back from this parent. The last tab picked is kept in a string
 * preference and reselected when the view is built. newInstance sets mIndex and mProductId, and
 * they are saved to and restored from the instance state so they survive recreation.
 */
package com.velritia.sfa.popup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Utils;

public class ProductDescriptionDialogFragment extends DialogFragment {

	/**
	 * Preference key under which the tag of the last chosen tab is stored.
	 */
	public static final String USETT_PRODUCT_DESCRIPTION_ACTIVE_TAB_NAME = "USETT_PRODUCT_DESCRIPTION_ACTIVE_TAB_NAME";
	protected Context mContext;
	private String mIndex;
	private int mProductId;
	private static final String STATE_INDEX = "index";
	private static final String STATE_PRODUCT_ID = "productId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// After the framework recreates the fragment, newInstance has not set mContext, so the
		// hosting activity is used instead.
		if (mContext == null)
			mContext = getActivity();
		if (savedInstanceState != null) {
			mIndex = savedInstanceState.getString(STATE_INDEX);
			mProductId = savedInstanceState.getInt(STATE_PRODUCT_ID);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_INDEX, mIndex);
		outState.putInt(STATE_PRODUCT_ID, mProductId);
	}

	public static ProductDescriptionDialogFragment newInstance(Context context, String index, int productId) {
		ProductDescriptionDialogFragment f = new ProductDescriptionDialogFragment();
		f.mContext = context;
		f.setIndex(index);
		f.setProductId(productId);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.product_description, null);
		getDialog().setTitle(mContext.getString(R.string.product_details));

		FragmentTabHost mTabHost = (FragmentTabHost)v.findViewById(R.id.productdescriptiontabhost);
		// Setting up with the child fragment manager makes the tab fragments children of this
		// dialog, which is what their getParentFragment casts rely on.
		mTabHost.setup(this.mContext, getChildFragmentManager(), R.id.realtabcontent);
		// The tab tags double as the stored preference values, so the tags passed to newTabSpec
		// must match what setCurrentTabByTag is given later.
		mTabHost.addTab(mTabHost.newTabSpec("Stoc").setIndicator(createTabView(mTabHost.getContext(), "Stoc", TYPE_LEFT)), ProductDescriptionStockFragment.class, savedInstanceState);
		mTabHost.addTab(mTabHost.newTabSpec("Descriere").setIndicator(createTabView(mTabHost.getContext(), "Descriere", TYPE_RIGHT)), ProductDescriptionWebViewFragment.class, savedInstanceState);

		// The saved tab is restored before the change listener is attached, so this restore is not
		// written back to the preference.
		String activeTabTag = Utils.getStringPreference(v.getContext(), USETT_PRODUCT_DESCRIPTION_ACTIVE_TAB_NAME);
		if (!TextUtils.isEmpty(activeTabTag))
			mTabHost.setCurrentTabByTag(activeTabTag);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				Utils.saveStringPreference(getContext(), USETT_PRODUCT_DESCRIPTION_ACTIVE_TAB_NAME, tabId);
			}
		});

		Button btnCloseReleaseNote = (Button) v.findViewById(R.id.btnCloseReleaseNote);
		btnCloseReleaseNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		// Unlike the print request dialog, this one stretches the window to fill the screen on
		// each resume.
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
		super.onResume();
	}

	/**
	 * Tab position codes for createTabView, choosing the left, middle or right background
	 * selector.
	 */
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_MIDDLE = 1;
	private static final int TYPE_RIGHT = 2;

	/**
	 * Inflates one tab indicator with the given label. A type outside the three codes keeps the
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

	public String getIndex() {
		return mIndex;
	}

	public void setIndex(String index) {
		this.mIndex = index;
	}

	public int getProductId() {
		return mProductId;
	}

	public void setProductId(int productId) {
		this.mProductId = productId;
	}
}
