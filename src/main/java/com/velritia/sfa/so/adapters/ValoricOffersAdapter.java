package com.velritia.sfa.so.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SpecialOffers.SpecialOfferEditModel;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.db.Utils;

/**
 * Value conditions of a value offer: from / to value, discount percent and value, one row per
 * group of the model (read from the same cursor, in the same order).
 */
public class ValoricOffersAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private int layout;
	private Cursor mainCursor;
	private SpecialOfferEditModel model;
	private int validColor;
	private int invalidColor;

	public ValoricOffersAdapter(Context context, int layout, Cursor c, String[] from, int[] to, SpecialOfferEditModel model) {
		this.layout = layout;
		layoutInflater = LayoutInflater.from(context);
		this.mainCursor = c;
		this.model = model;

		validColor = ContextCompat.getColor(context, R.color.so_condition_valid);
		invalidColor = ContextCompat.getColor(context, R.color.so_condition_invalid);
	}

	@Override
	public int getCount() {
		return model.getSoGroups().size();
	}

	@Override
	public Object getItem(int position) {
		return model.getSoGroups().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = layoutInflater.inflate(layout, parent, false);

		SOGroup groupInfo = model.getSoGroups().get(position);
		view.setBackgroundColor(groupInfo.isValidated() ? validColor : invalidColor);

		((TextView) view.findViewById(R.id.from_value_VO)).setText(Utils.TWODFORMAT.format(groupInfo.getFromValue()));
		((TextView) view.findViewById(R.id.to_value_VO)).setText(Utils.TWODFORMAT.format(groupInfo.getToValue()));
		((TextView) view.findViewById(R.id.discount_percentage_VO)).setText(Utils.TWODFORMAT.format(groupInfo.getDiscount()));
		((TextView) view.findViewById(R.id.discount_VO)).setText(Utils.TWODFORMAT.format(groupInfo.getValoricDiscount()));
		int idx = mainCursor.getColumnIndex("isMultiply");
		boolean multiply = idx >= 0 && mainCursor.moveToPosition(position) && mainCursor.getInt(idx) != 0;
		((TextView) view.findViewById(R.id.is_multiply_VO)).setText(multiply ? "Da" : "Nu");
		return view;
	}
}
