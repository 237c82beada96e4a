/*
 * Base for adapters that draw the offer's groups in their own layouts: getView inflates or reuses
 * the row, colours it by the group's validated flag and hands the group to bindGroup. The cursor
 * is kept only to read isMultiply by position, which matches the group only while the groups keep
 * cursor order.
 */
package com.velritia.sfa.so.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velritia.sfa.R;
import com.velritia.sfa.SpecialOffers.SpecialOfferEditModel;
import com.velritia.sfa.db.SOGroup;

/**
 * The offer's groups (as in GroupOffersAdapter: one row per group of the model, coloured by
 * whether its condition is met) in another row layout, which the subclass fills. The cursor is
 * the one the groups were read from, in the same order.
 */
abstract class SOGroupRowsAdapter extends GroupOffersAdapter {

	private final Cursor mainCursor;

	SOGroupRowsAdapter(Context context, int layout, Cursor c, SpecialOfferEditModel model) {
		super(context, layout, model);
		this.mainCursor = c;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(mLayout, parent, false);

		// Calls GroupOffersAdapter.getItem directly, so a subclass that overrides getItem still
		// gets the SOGroup here.
		SOGroup groupInfo = (SOGroup) super.getItem(position);
		view.setBackgroundColor(ContextCompat.getColor(mContext,
				groupInfo.isValidated() ? R.color.so_condition_valid : R.color.so_condition_invalid));
		bindGroup(view, groupInfo, position);
		return view;
	}

	abstract void bindGroup(View view, SOGroup groupInfo, int position);

	/** The isMultiply flag of the group's cursor row. */
	boolean isMultiply(int position) {
		int idx = mainCursor.getColumnIndex("isMultiply");
		// Gives false when the column is missing or the position is past the cursor's end; a
		// successful read moves the shared cursor.
		return idx >= 0 && mainCursor.moveToPosition(position) && mainCursor.getInt(idx) != 0;
	}
}
