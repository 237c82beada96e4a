/*
 * Binds each value condition's range, discount percent, discount value and multiply flag, all but
 * the flag with Utils.TWODFORMAT; the row colour and view reuse come from SOGroupRowsAdapter.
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
 * Value conditions of a value offer: from / to value, discount percent and value, one row per
 * group of the model (read from the same cursor, in the same order).
 */
public class ValoricOffersAdapter extends SOGroupRowsAdapter {

	public ValoricOffersAdapter(Context context, int layout, Cursor c, String[] from, int[] to, SpecialOfferEditModel model) {
		super(context, layout, c, model);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so a row's id changes when groups before it are added or
		// removed.
		return position;
	}

	/**
	 * The multiply flag comes from the cursor row at the same position, not from groupInfo.
	 */
	@Override
	void bindGroup(View view, SOGroup groupInfo, int position) {
		((TextView) view.findViewById(R.id.from_value_VO)).setText(Utils.TWODFORMAT.format(groupInfo.getFromValue()));
		((TextView) view.findViewById(R.id.to_value_VO)).setText(Utils.TWODFORMAT.format(groupInfo.getToValue()));
		((TextView) view.findViewById(R.id.discount_percentage_VO)).setText(Utils.TWODFORMAT.format(groupInfo.getDiscount()));
		((TextView) view.findViewById(R.id.discount_VO)).setText(Utils.TWODFORMAT.format(groupInfo.getValoricDiscount()));
		((TextView) view.findViewById(R.id.is_multiply_VO)).setText(isMultiply(position) ? "Da" : "Nu");
	}
}
