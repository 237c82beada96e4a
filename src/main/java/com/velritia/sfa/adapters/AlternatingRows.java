/*
 * Cursor adapter built with flags 0, so it neither requeries nor registers a content observer by
 * itself; it tints rows by their position in the list.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor adapter whose rows alternate between white and a faint blue tint.
 */
public class AlternatingRows extends SimpleCursorAdapter {

    public AlternatingRows(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Every row gets a colour, not only odd ones, because a recycled view keeps the background
        // of the row it showed before; position 0 is plain white.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.argb(255, 255, 255, 255));
        } else {
            view.setBackgroundColor(Color.argb(10, 50, 50, 255));
        }
        return view;
    }
}
