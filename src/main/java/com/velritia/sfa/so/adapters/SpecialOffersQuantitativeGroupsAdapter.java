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

/**
 * Conditions of a quantitative offer, one row per group of the model (read from the same cursor,
 * in the same order). The row background shows whether the condition is met.
 */
public class SpecialOffersQuantitativeGroupsAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private int layout;
	private Cursor mainCursor;
	private SpecialOfferEditModel model;
	private int validColor;
	private int invalidColor;

	public SpecialOffersQuantitativeGroupsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, SpecialOfferEditModel model) {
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
		Integer id = model.getSoGroups().get(position).getSOConditionId();
		return id != null ? id : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = layoutInflater.inflate(layout, parent, false);

		SOGroup groupInfo = model.getSoGroups().get(position);
		view.setBackgroundColor(groupInfo.isValidated() ? validColor : invalidColor);

		((TextView) view.findViewById(R.id.codeSO)).setText(groupInfo.getCode());
		((TextView) view.findViewById(R.id.productSO)).setText(groupInfo.getName());
		((TextView) view.findViewById(R.id.umSO)).setText(groupInfo.getMUCode());
		((TextView) view.findViewById(R.id.fromQttySO)).setText(String.format("%.2f", groupInfo.getFromQtty()));
		((TextView) view.findViewById(R.id.toQttySO)).setText(String.format("%.2f", groupInfo.getToQtty()));
		((TextView) view.findViewById(R.id.isMultiplySO)).setText(isMultiply(position) ? "Da" : "Nu");
		return view;
	}

	private boolean isMultiply(int position) {
		int idx = mainCursor.getColumnIndex("isMultiply");
		return idx >= 0 && mainCursor.moveToPosition(position) && mainCursor.getInt(idx) != 0;
	}
}
