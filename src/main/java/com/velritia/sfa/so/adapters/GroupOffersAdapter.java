/*
 * Shows the special offer's condition groups from the edit model as list rows with code, name,
 * quantity range and discount, coloring each row by whether its group is validated. Rows reuse
 * their views through a ViewHolder kept in the view tag. The static helper sizes a ListView to the
 * full height of its rows so it can sit inside a scrolling parent without scrolling itself.
 */
package com.velritia.sfa.so.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SpecialOffers.SpecialOfferEditModel;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.db.Utils;

public class GroupOffersAdapter extends BaseAdapter 
{
	Context mContext;
	private LayoutInflater mInflater;
	int mLayout;
	
	/**
	 * The group list is read from the model on every call, so after the model changes the rows
	 * only need a notify or redraw.
	 */
	private SpecialOfferEditModel model;
	private int validColor;
	private int invalidColor;
	
	public GroupOffersAdapter(Context context, int layout, SpecialOfferEditModel model) 
	{
		super();
	
		mContext = context;
		mLayout = layout;
		mInflater = LayoutInflater.from(mContext);
		this.model = model;
		
		validColor = ContextCompat.getColor(context, R.color.so_condition_valid);
		invalidColor = ContextCompat.getColor(context, R.color.so_condition_invalid);
	}
	
	
	public static void setListViewHeightBasedOnChildren(ListView listView) 
	{
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null)
        {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < 
        		listAdapter.getCount(); i++) 
        {
            View listItem = listAdapter.getView(i, null, listView);
            // Each row is built without a recycled view and measured with spec 0, which is
            // MeasureSpec UNSPECIFIED, so it reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }    

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights plus one divider for each gap between rows: three rows of 40 px with a 2 px
        // divider give 120 + 2 × 2 = 124 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
	}


	@Override
	public int getCount() 
	{
		return model.getSoGroups().size();
	}

		
	@Override
	public Object getItem(int position) 
	{
		return model.getSoGroups().get(position);
	}

	
	@Override
	public long getItemId(int position) 
	{
		SOGroup soGroup = model.getSoGroups().get(position);
		// Row ids are the group's condition id, while SpecialOffersAdapter uses the special offer
		// detail id.
		return soGroup.getSodGroupConditionId();
	}
	

    @Override
    public View getView(int position, View view, ViewGroup parent) 
    {
    	final ViewHolder holder;

    	SOGroup groupInfo = model.getSoGroups().get(position);
    	
    	double minQtty;   
        double maxQtty;
        
        // A new view is inflated and its holder tagged only when no recycled view is given. A
        // recycled view already carries its holder.
        if (view == null)
    	{
    		view = mInflater.inflate(mLayout, parent, false);
    		
    		holder = new ViewHolder();
    		holder.code = (TextView)view.findViewById(R.id.code_GO);
    		holder.name = (TextView)view.findViewById(R.id.name_GO);
    		holder.minQtty = (TextView)view.findViewById(R.id.minQtty_GO);
    		holder.maxQtty = (TextView)view.findViewById(R.id.max_qtty_GO);
    		holder.discount = (TextView)view.findViewById(R.id.discount_GO);
    		view.setTag(holder);
    	}
        else
        { 
    		holder = (ViewHolder)view.getTag();
        }
        
        if (groupInfo.isValidated())
        	view.setBackgroundColor(validColor);
        else
        	view.setBackgroundColor(invalidColor);
        
        holder.code.setText(groupInfo.getCode());
        holder.name.setText(groupInfo.getName());
        
        minQtty = groupInfo.getFromQtty();
        // Quantities show two decimals in the default locale, so 5.0 becomes 5.00.
        holder.minQtty.setText(String.format("%.2f", minQtty));
        
        maxQtty = groupInfo.getToQtty();
        holder.maxQtty.setText(String.format("%.2f", maxQtty));
        
        holder.discount.setText(Utils.TWODFORMAT.format(groupInfo.getDiscount()));
        
        return view;
    }   
 
    
    class ViewHolder
    {
    	TextView code;
    	TextView name;   
        TextView minQtty;
        TextView maxQtty;
        TextView discount;
    }
}
