/*
 * Drawer adapter that binds each TabItem's title and icon resource into the tab_element layout,
 * reusing a recycled view when the list passes one in.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.TabItem;

import java.util.List;

/**
 * Rows of the navigation drawer: each tab's icon and title, drawn like the tablet tab indicator.
 */
public class TabItemAdapter extends ArrayAdapter<TabItem> {

    private final LayoutInflater mInflater;

    public TabItemAdapter(Context context, List<TabItem> items) {
        super(context, R.layout.tab_element, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All rows share one layout, so any recycled view fits; title and icon are always reset,
        // leaving nothing from the item the view showed before.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.tab_element, parent, false);
        TabItem item = getItem(position);
        ((TextView) view.findViewById(R.id.tab_title)).setText(item.title);
        ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(item.iconId);
        return view;
    }
}
