/*
 * Lists stock per site for the item and partner address held by its parent product dialog.
 * onCreate reads both values from the parent fragment, so it must be hosted as a child of
 * DocumentDetailAditionalInfoDialogFragment. An empty filter request makes the adapter query on a
 * background thread and swap in the resulting cursor. CursorHelper caches the column indexes for
 * each cursor, and bindView uses them, showing an order number only when that column exists.
 */
package com.velritia.sfa.popup;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

public class DocumentDetailAditionalInfoStockFragment  extends ListFragment {

	private String mUrl;
    private String mDeviceId;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.document_detail_description_stock_fragment, container, false);
		((TextView)root.findViewById(R.id.siteName)).setTextColor(Color.WHITE);
		((TextView)root.findViewById(R.id.orderNo)).setTextColor(Color.WHITE);
		((TextView)root.findViewById(R.id.stock)).setTextColor(Color.WHITE);
		
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 

    	DocumentDetailAditionalInfoDialogFragment parent = (DocumentDetailAditionalInfoDialogFragment)this.getParentFragment();
        StockListAdapter adapter = new StockListAdapter(getActivity(), R.layout.document_detail_description_stock_item, parent.getItem().getId(), parent.getPartnerAddressId());
        setListAdapter(adapter);
        // Filtering starts the load: runQueryOnBackgroundThread ignores the constraint and the
        // result goes through changeCursor.
        adapter.getFilter().filter("");	
    }
    
	public static class CursorHelper {
		public int siteNameIndex;
		public int orderNoIndex;
		public int stockIndex;
		
		/**
		 * SiteName and Stock are required, and getColumnIndexOrThrow throws
		 * IllegalArgumentException if either is missing. OrderNo is optional and gives -1 when
		 * absent.
		 */
		public static CursorHelper get(Cursor cursor) {
			CursorHelper helper = new CursorHelper();
			helper.siteNameIndex = cursor.getColumnIndexOrThrow("SiteName");
			helper.orderNoIndex = cursor.getColumnIndex("OrderNo");
			helper.stockIndex = cursor.getColumnIndexOrThrow("Stock");
			return helper;
		}
	}
	
    public static class StockListAdapter extends SimpleCursorAdapter {
    	private CursorHelper helper;
    	private int itemId;
    	private Integer partnerAddressId;
    	private int normalColor;
    	private int noStockColor;

        public StockListAdapter(Context context, int layout, int itemId, Integer partnerAddressId) {
        	// Starts with no cursor and empty column mappings, so nothing is bound automatically
        	// and bindView fills every field. The flag makes the adapter watch the cursor for
        	// content changes.
        	super(context, layout, null, new String[] {}, null, FLAG_REGISTER_CONTENT_OBSERVER);
        	this.itemId = itemId;
        	this.partnerAddressId = partnerAddressId;
        	this.normalColor = ContextCompat.getColor(context, R.color.black);
        	this.noStockColor = ContextCompat.getColor(context, R.color.red); 
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	ViewHolder holder = (ViewHolder) view.getTag();
        	holder.siteName.setText(cursor.getString(helper.siteNameIndex));
        	
        	// -1 means the cursor has no OrderNo column, so the field is cleared; otherwise a
        	// recycled row would show a stale value.
        	if (helper.orderNoIndex != - 1) {
        		holder.orderNo.setText(cursor.getString(helper.orderNoIndex));
        	} else {
        		holder.orderNo.setText("");
        	}
        	
        	holder.stock.setText(Utils.TWODFORMAT.format(cursor.getDouble(helper.stockIndex)));
        }

        @Override
    	public View newView(Context context, Cursor cursor, ViewGroup parent) {
    		// super.newView inflates the layout given to the constructor. The holder caches the
    		// three lookups so bindView avoids findViewById.
    		View view = super.newView(context, cursor, parent);
    		
    		ViewHolder holder = new ViewHolder();
    		holder.siteName = (TextView) view.findViewById(R.id.siteName);
    		holder.orderNo = (TextView) view.findViewById(R.id.orderNo);
    		holder.stock = (TextView) view.findViewById(R.id.stock);
    		view.setTag(holder);
    		
    		return view;
    	}
        
		@Override
		public void changeCursor(Cursor c) {
			super.changeCursor(c);

			// Index positions are refreshed to match each new cursor; a null cursor keeps the
			// previous helper.
			if (c != null) {
				helper = CursorHelper.get(c);
			}
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// Also builds the helper here, on the background thread, from the cursor returned by
			// getStockBySite.
			Cursor c = DatabaseManager.getStockBySite(itemId, partnerAddressId).getCursor();

			if (c != null) {
				helper = CursorHelper.get(c);
			}
			return c;
		}
		
		class ViewHolder {
			TextView siteName;
			TextView orderNo;
			TextView stock;
		}

    }
}
