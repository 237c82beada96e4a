/*
 * Shows each condition group's code, name, measuring unit, quantity range and multiply flag; the
 * row colour and view reuse come from SOGroupRowsAdapter. Row ids come from the group's condition
 * id.
 */
package com.velritia.sfa.so.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SpecialOffers.SpecialOfferEditModel;
import com.velritia.sfa.db.SOGroup;

/**
 * Conditions of a quantitative offer, one row per group of the model (read from the same cursor,
 * in the same order). The row background shows whether the condition is met.
 */
public class SpecialOffersQuantitativeGroupsAdapter extends SOGroupRowsAdapter {

	public SpecialOffersQuantitativeGroupsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, SpecialOfferEditModel model) {
		super(context, layout, c, model);
	}

	@Override
	public long getItemId(int position) {
		Integer id = ((SOGroup) getItem(position)).getSOConditionId();
		// Example: a group at position 3 with no condition id gets id 3.
		return id != null ? id : position;
	}

	@Override
	void bindGroup(View view, SOGroup groupInfo, int position) {
		((TextView) view.findViewById(R.id.codeSO)).setText(groupInfo.getCode());
		((TextView) view.findViewById(R.id.productSO)).setText(groupInfo.getName());
		((TextView) view.findViewById(R.id.umSO)).setText(groupInfo.getMUCode());
		((TextView) view.findViewById(R.id.fromQttySO)).setText(String.format("%.2f", groupInfo.getFromQtty()));
		((TextView) view.findViewById(R.id.toQttySO)).setText(String.format("%.2f", groupInfo.getToQtty()));
		((TextView) view.findViewById(R.id.isMultiplySO)).setText(isMultiply(position) ? "Da" : "Nu");
	}
}
