/*
 * Lists the special offer's groups from the edit model, one row per group with name, measure unit,
 * starting quantity, pack count and code, colored by validation state. toggle fills a nested list
 * inside a row with the offer items for that group, fetched through EngineSO, and sizes it to show
 * every item at once. The static helper does the same sizing for any ListView.
 */
package com.velritia.sfa.so.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SpecialOffers.EngineSO;
import com.velritia.sfa.SpecialOffers.SpecialOfferEditModel;
import com.velritia.sfa.db.SOGroup;

public class SpecialOffersAdapter extends BaseAdapter {
	
	Context mContext;
	int layout;
	
	private LayoutInflater layoutInflater;
	Cursor mainCursor;
	int two = 1;
	
	private SpecialOfferEditModel model;
	private int validColor;
	private int invalidColor;
	
	public SpecialOffersAdapter(Context context, int layout, Cursor c, String[] from, int[] to, SpecialOfferEditModel model) 
	{ 		
		mContext=context;
		this.layout=layout;
		layoutInflater = LayoutInflater.from(context);
		this.mainCursor = c;
		this.model = model;
		
		validColor = ContextCompat.getColor(context, R.color.so_condition_valid);
		invalidColor = ContextCompat.getColor(context, R.color.so_condition_invalid);
	}

    public int getCount() 
    {
        return model.getSoGroups().size();
    }


    public Object getItem(int position) 
    {   
    	return model.getSoGroups().get(position);
    }

    
    public long getItemId(int position) 
    {   
    	SOGroup soGroup = model.getSoGroups().get(position);
		// Row ids are the group's special offer detail id, and toggle uses this id to pick the
		// group's items.
		return soGroup.getSpecialOfferDetailId();
    }

    
    class ViewHolder 
    {
        public TextView productSO;
        public TextView umSO;
        public TextView fromQttySO;
        public TextView packNo;
        public TextView codeSO;
        public LinearLayout subGroupBodyContainer;
    }

    
    @Override
    public View getView(int position, View view, ViewGroup parent) 
    {
    	ViewHolder viewHolder;
		
		if (view == null) 
		{
			// With a null root, the layout params of the row's root element are not applied
			// against the list.
			view = layoutInflater.inflate(layout, null, true);
			viewHolder = new ViewHolder();
			
            viewHolder.productSO = (TextView) view.findViewById(R.id.productSO);            
            viewHolder.umSO = (TextView)view.findViewById(R.id.umSO);
            viewHolder.fromQttySO = (TextView) view.findViewById(R.id.pack_qtty);
            viewHolder.packNo = (TextView) view.findViewById(R.id.pack_no);
            viewHolder.codeSO = (TextView) view.findViewById(R.id.codeSO);
            viewHolder.subGroupBodyContainer = (LinearLayout)view.findViewById(R.id.OsSpecialListContainer);
		} 
		else 
		{
			// A recycled view gets its holder back from the tag set at the end of an earlier call.
			viewHolder = (ViewHolder) view.getTag();
		}
		
		SOGroup groupInfo = model.getSoGroups().get(position);
		
		// color
        if (groupInfo.isValidated())
        	view.setBackgroundColor(validColor);
        else
        	view.setBackgroundColor(invalidColor);
		
		viewHolder.productSO.setText(groupInfo.getName());
		
		viewHolder.umSO.setText(groupInfo.getMUCode());
		
		double fromQtty = groupInfo.getFromQtty();
		// Two decimals in the default locale, so 3.5 shows as 3.50.
		viewHolder.fromQttySO.setText(String.format("%.2f", fromQtty));
		
		viewHolder.packNo.setText(Integer.toString(groupInfo.getPacksNo()));
		
		viewHolder.codeSO.setText(groupInfo.getCode());
		        
		// The holder is tagged on every call, reused views included, so toggle and later reuse can
		// read it.
		view.setTag(viewHolder);
		
        return view;
    }
    
    
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null)
        {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) 
        {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }    

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider for each gap between rows: two rows of 50 px with a 1 px divider give
        // 100 + 1 = 101 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    } 
    
	public void toggle(int position, View view)
	{
		ViewHolder tag = (ViewHolder)view.getTag();
		
		// The group is identified by its special offer detail id, the row id.
		int id = (int)getItemId(position);
		// The nested list is looked up inside the view passed in, so that view must be the row
		// built for this position.
		ListView lv = (ListView) view.findViewById(R.id.os_special_products_list);
		
		int[] to = new int[] {R.id.code_sub_SO ,R.id.product_sub_SO,R.id.um_sub_SO,R.id.discount_sub_SO,R.id.qtty_sub_SO};	
		// The group's items are queried by the offer id and the group's detail id, which is cast
		// to int from the long row id.
		Cursor mCursor = EngineSO.getItemsOffersCursor(2, model.getSpecialOffer().getSpecialOfferId(), id).getCursor();
		String[] from = EngineSO.getCursorBodyColumns(2,false);
		// Flags 0 means the adapter registers no content observer, so the nested list does not
		// requery on its own when the data changes.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter
				(
						mContext,
						R.layout.os_special_list_from_list_item_row,
						mCursor,
						from, // Fields for columns
						to,// Fields for views
						0
				);	 
		
		lv.setAdapter(adapter);			
		
		ListAdapter listAdapter = lv.getAdapter(); 
        if (listAdapter != null)
        {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) 
            {
                // Each row is measured with spec 0, MeasureSpec UNSPECIFIED, so it reports its
                // natural height.
                View listItem = listAdapter.getView(i, null, lv);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }    

            ViewGroup.LayoutParams params = lv.getLayoutParams();
            params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
            lv.setLayoutParams(params);
            
            // The nested list is fixed at its full height and made non-focusable, disabled and
            // non-clickable, so it takes no focus or clicks of its own.
            lv.setFocusable(false);
            lv.setEnabled(false);
            lv.setClickable(false);
        }          
	}	
}
