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
 * Product groups of a value offer per group: code, name and the value range each group must
 * reach. getItem gives the group condition id (SODGroupConditionId) the group's items are read by.
 */
public class ValoricGroupOffersAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private int layout;
	private SpecialOfferEditModel model;
	private int validColor;
	private int invalidColor;

	public ValoricGroupOffersAdapter(Context context, int layout, Cursor c, String[] from, int[] to, boolean b, SpecialOfferEditModel model) {
		this.layout = layout;
		layoutInflater = LayoutInflater.from(context);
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
		return model.getSoGroups().get(position).getSodGroupConditionId();
	}

	@Override
	public long getItemId(int position) {
		return model.getSoGroups().get(position).getSodGroupConditionId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = layoutInflater.inflate(layout, parent, false);

		SOGroup groupInfo = model.getSoGroups().get(position);
		view.setBackgroundColor(groupInfo.isValidated() ? validColor : invalidColor);

		((TextView) view.findViewById(R.id.code_VGO)).setText(groupInfo.getCode());
		((TextView) view.findViewById(R.id.name_VGO)).setText(groupInfo.getName());
		((TextView) view.findViewById(R.id.minVal_VGO)).setText(Utils.TWODFORMAT.format(groupInfo.getFromValue()));
		((TextView) view.findViewById(R.id.maxVal_VGO)).setText(Utils.TWODFORMAT.format(groupInfo.getToValue()));
		return view;
	}
}
