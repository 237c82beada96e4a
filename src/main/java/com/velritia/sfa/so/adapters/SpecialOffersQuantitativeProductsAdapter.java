/*
 * Cursor adapter for the items of a quantitative offer, built on AlternatingRows, whose row layout
 * has more views than the three it binds.
 */
package com.velritia.sfa.so.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velritia.sfa.SpecialOffers.SpecialOfferEditModel;
import com.velritia.sfa.adapters.AlternatingRows;

import java.util.Arrays;

/**
 * The items of a quantitative offer (code, name, measuring unit); a click adds the item at the
 * cursor row.
 */
public class SpecialOffersQuantitativeProductsAdapter extends AlternatingRows {

	private int[] mTo;

	/**
	 * The first three views of "to" show the item's code, name and measuring unit.
	 */
	public SpecialOffersQuantitativeProductsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, SpecialOfferEditModel model) {
		// The given from array is replaced: _id, Name and Um go to the first three views, so the
		// code shown is the row's _id value.
		super(context, layout, c, new String[] {"_id", "Name", "Um"}, Arrays.copyOf(to, 3));
		mTo = to;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// super binds only the first three views, so every view from the fourth on is set to empty
		// text on each bind.
		super.bindView(view, context, cursor);
		// the item rows carry no quantity limits of their own
		for (int i = 3; i < mTo.length; i++)
			((TextView) view.findViewById(mTo[i])).setText("");
	}
}
