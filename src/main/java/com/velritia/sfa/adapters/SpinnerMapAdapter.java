/*
 * Spinner adapter over a map's string values whose item ids are the map's keys.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpinnerMapAdapter extends ArrayAdapter<String>
{
    private List<String> values;
    private Object[] indexes;

    public SpinnerMapAdapter(Context context, Map<?, String> values)
    {
        super(context, android.R.layout.simple_spinner_item, new ArrayList<String>(values.values()));

        this.values = new ArrayList<String>(values.values());
        // Keys and values come from the same map, so position n pairs the nth value with the nth
        // key in the map's iteration order; getItemId casts each key to Integer, so other key
        // types throw ClassCastException.
        indexes = values.keySet().toArray();

        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public long getItemId(int position) {
        return (Integer)indexes[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView name = (TextView)super.getView(position, convertView, parent);

        String data = values.get(position);
        name.setText(data);
        return name;
    }


    static class ViewHolder
    {
        TextView name;
    }
}
