/*
 * Binds each product group's code, name and value range with Utils.TWODFORMAT; the row colour and
 * view reuse come from SOGroupRowsAdapter.
 */
package com.velritia.sfa.so.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SpecialOffers.SpecialOfferEditModel;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.db.Utils;

/**
 * Product groups of a value offer per group: code, name and the value range each group must
 * reach. getItem gives the group condition id (SODGroupConditionId) the group's items are read by.
 */
public class ValoricGroupOffersAdapter extends SOGroupRowsAdapter {

	public ValoricGroupOffersAdapter(Context context, int layout, Cursor c, String[] from, int[] to, boolean b, SpecialOfferEditModel model) {
		super(context, layout, c, model);
	}

	@Override
	public Object getItem(int position) {
		// getView reads the group through GroupOffersAdapter.getItem, so this override changes
		// only what outside callers of getItem receive.
		return ((SOGroup) super.getItem(position)).getSodGroupConditionId();
	}

	@Override
	void bindGroup(View view, SOGroup groupInfo, int position) {
		((TextView) view.findViewById(R.id.code_VGO)).setText(groupInfo.getCode());
		((TextView) view.findViewById(R.id.name_VGO)).setText(groupInfo.getName());
		((TextView) view.findViewById(R.id.minVal_VGO)).setText(Utils.TWODFORMAT.format(groupInfo.getFromValue()));
		((TextView) view.findViewById(R.id.maxVal_VGO)).setText(Utils.TWODFORMAT.format(groupInfo.getToValue()));
	}
}
