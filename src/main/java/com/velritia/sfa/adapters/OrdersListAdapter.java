/*
 * Backs the orders list of an OrdersListFragment. The full list is kept by reference, filter()
 * builds the shown subset, and getView draws each row from that subset. Filtering matches the
 * customer or location name and, unless told otherwise, drops orders whose sync state is Deleted.
 * Rows show a sync-state icon, an optional highlight of the matched text, dates, totals and a
 * comments button, and delete clicks go back to the fragment through deleteReceiver. Rows
 * alternate background shades and turn blue when the external status id equals 2, and colours
 * saved at inflation are restored otherwise.
 */
package com.velritia.sfa.adapters;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.sfa.OrdersListFragment;
import com.velritia.sfa.R;
import com.velritia.sfa.db.Order;
import com.velritia.sfa.db.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OrdersListAdapter extends BaseAdapter {                                                    

    int two = 0;
    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat mFullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The owning fragment. It supplies the activity for inflating rows and showing dialogs, and it
     * receives delete clicks.
     */
    public OrdersListFragment mContext;

    private List<Order> mOrders;
    private List<Order> mFilteredOrders;
    private SimpleDateFormat mDisplayedDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Lower-cased filter text, or null when no filter is active.
     */
    private String mFilter;
    private String HTML_HIGHLIGHT_COLOR = "#468d25";;

    private boolean mHighlightFilter;

    public OrdersListAdapter(OrdersListFragment context) {
        mContext = context;
        mOrders = new ArrayList<Order>();
        mFilteredOrders = new ArrayList<Order>();

        // Starts unfiltered with Deleted orders hidden. The list is still empty at this point.
        filter(null, false, false);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the filtered subset changes.
        return position;
    }
                     
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            // Rows can only be built while the fragment is attached, since getActivity() supplies
            // the inflater's context.
            view = (LinearLayout) LayoutInflater.from(mContext.getActivity()).inflate(R.layout.order_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.customerName = (TextView) view.findViewById(R.id.customerName);
            viewHolder.rowIcon = (ImageView) view.findViewById(R.id.rowIcon);
            viewHolder.customerLocation = (TextView) view.findViewById(R.id.customerLocation);
            viewHolder.orderStatus = (TextView) view.findViewById(R.id.orderStatus);
            viewHolder.btnShowComments = (Button) view.findViewById(R.id.btnOrderComments);
            viewHolder.orderNo = (TextView) view.findViewById(R.id.orderNo);
            viewHolder.orderDate = (TextView) view.findViewById(R.id.orderDate);
            viewHolder.orderDueDays = (TextView) view.findViewById(R.id.orderDueDays);
            viewHolder.orderDeliveryDate = (TextView) view.findViewById(R.id.orderDeliveryDate);
            viewHolder.orderValue = (TextView) view.findViewById(R.id.orderValue);

            viewHolder.orderTotalValue = (TextView) view.findViewById(R.id.orderTotalValue);

            viewHolder.rowDelete = (ImageView) view.findViewById(R.id.rowDelete);

            // Captures each text view's colours as inflated, in this order: name, location,
            // status, number, date, due days, delivery date, value, total. The indices 0 to 8 used
            // at the end of getView depend on this order.
            viewHolder.defaultColors = new ColorStateList[] { viewHolder.customerName.getTextColors(),
                    viewHolder.customerLocation.getTextColors(), viewHolder.orderStatus.getTextColors(),
                    viewHolder.orderNo.getTextColors(), viewHolder.orderDate.getTextColors(),
                    viewHolder.orderDueDays.getTextColors(), viewHolder.orderDeliveryDate.getTextColors(),
                    viewHolder.orderValue.getTextColors(), viewHolder.orderTotalValue.getTextColors() };

            view.setTag(R.id.view_holder, viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag(R.id.view_holder);
        }

        final Order order = mFilteredOrders.get(position);

        String customerName = order.getCustomerName();
        // Same highlight as the invoice list. With filter "ab" and name "Xabc", the characters at
        // indices 1 to 3 are wrapped in the colour tag, keeping the original casing.
        if (mFilter != null && mHighlightFilter) {
            int filterStart = customerName.toLowerCase().indexOf(mFilter);
            int filterEnd = filterStart + mFilter.length();

            if (filterStart != -1) {
                String spannableTitle = customerName.substring(0, filterStart) + "<font color='" + HTML_HIGHLIGHT_COLOR + "'>" + customerName.substring(filterStart, filterEnd) + "</font>" + customerName.substring(filterEnd);
                Log.i("SFA", spannableTitle);

                viewHolder.customerName.setText(Html.fromHtml(spannableTitle), TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.customerName.setText(customerName);
            }
        } else {
            viewHolder.customerName.setText(customerName);
        }

        // syncState must be non-null here, because equals is called on it. Each branch sets
        // visibility so that recycled rows reset, and unlisted states hide the icon.
        if (order.syncState.equals("Rejected")) {
            viewHolder.rowIcon.setBackgroundResource(R.drawable.ic_delete);
            viewHolder.rowIcon.setVisibility(View.VISIBLE);
        } else if (order.syncState.equals("Posted")) {
            viewHolder.rowIcon.setBackgroundResource(R.drawable.ic_checkmark);
            viewHolder.rowIcon.setVisibility(View.VISIBLE);
        } else if (order.syncState.equals("Deleted")) {
            viewHolder.rowIcon.setBackgroundResource(R.drawable.btn_star_big_on);
            viewHolder.rowIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rowIcon.setVisibility(View.INVISIBLE);
        }
        
        String customerLocation = order.getLocationName();
        if (mFilter != null && mHighlightFilter) {
            int filterStart = customerLocation.toLowerCase().indexOf(mFilter);
            int filterEnd = filterStart + mFilter.length();

            if (filterStart != -1) {
                String spannableTitle = customerLocation.substring(0, filterStart) + "<font color='" + HTML_HIGHLIGHT_COLOR + "'>" + customerLocation.substring(filterStart, filterEnd) + "</font>" + customerLocation.substring(filterEnd);
                viewHolder.customerLocation.setText(Html.fromHtml(spannableTitle), TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.customerLocation.setText(customerLocation);
            }
        } else {
            viewHolder.customerLocation.setText(customerLocation);
        }
        

        viewHolder.orderStatus.setText(order.getOrderStatus());

        // A new listener is built on every bind and captures this row's order, so the dialog shows
        // comments for the order currently drawn.
        viewHolder.btnShowComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext.getActivity());
                builder1.setTitle("Comentariu")
                .setMessage(order.getComments())
                .setCancelable(true)
                .setPositiveButton("Inchide", null);
      
                builder1.show();
                
            }
        });
        
        
        // Delete reads the order from the tag set below, which is refreshed on every bind, rather
        // than from a captured variable.
        viewHolder.rowDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mContext.deleteReceiver((Order) v.getTag());
			}
		});
        

        viewHolder.orderNo.setText(String.valueOf(order.getOrderNumber()));
        // Null dates give an empty cell. Other dates show as dd-MM-yyyy.
        viewHolder.orderDate.setText(order.getOrderInternalDate() != null ? mDisplayedDateFormat.format(order.getOrderInternalDate()) : "");
        viewHolder.orderDueDays.setText(String.valueOf(order.getDueDays()));
        viewHolder.orderDeliveryDate.setText(order.getOrderDeliveryDate() != null ? mDisplayedDateFormat.format(order.getOrderDeliveryDate()) : "");
        viewHolder.orderValue.setText(Utils.TWODFORMAT.format(order.getOrderValue()));

        viewHolder.orderTotalValue.setText(Utils.TWODFORMAT.format(order.getOrderTotalValue()));

        viewHolder.rowDelete.setTag(order);
        // Even positions get opaque white and odd ones a faint blue with alpha 10 of 255.
        // Positions count within the filtered list, so the striping follows the rows actually
        // shown.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.argb(255, 255, 255, 255));
        } else {
            view.setBackgroundColor(Color.argb(10, 50, 50, 255));
        }

        // Matching rows turn every text view blue. Other rows are restored from defaultColors, so
        // a recycled row that was blue does not stay blue.
        if (Utils.equals(order.getExtOrderStatusId(), 2)) {
            viewHolder.customerName.setTextColor(Color.BLUE);
            viewHolder.customerLocation.setTextColor(Color.BLUE);
            viewHolder.orderStatus.setTextColor(Color.BLUE);
            viewHolder.orderNo.setTextColor(Color.BLUE);
            viewHolder.orderDate.setTextColor(Color.BLUE);
            viewHolder.orderDueDays.setTextColor(Color.BLUE);
            viewHolder.orderDeliveryDate.setTextColor(Color.BLUE);
            viewHolder.orderValue.setTextColor(Color.BLUE);
            viewHolder.orderTotalValue.setTextColor(Color.BLUE);
            
        } else {
            viewHolder.customerName.setTextColor(viewHolder.defaultColors[0]);
            viewHolder.customerLocation.setTextColor(viewHolder.defaultColors[1]);
            viewHolder.orderStatus.setTextColor(viewHolder.defaultColors[2]);
            viewHolder.orderNo.setTextColor(viewHolder.defaultColors[3]);
            viewHolder.orderDate.setTextColor(viewHolder.defaultColors[4]);
            viewHolder.orderDueDays.setTextColor(viewHolder.defaultColors[5]);
            viewHolder.orderDeliveryDate.setTextColor(viewHolder.defaultColors[6]);
            viewHolder.orderValue.setTextColor(viewHolder.defaultColors[7]);
            viewHolder.orderTotalValue.setTextColor(viewHolder.defaultColors[8]);
        }
        
        // The order goes in the row's plain tag, while the holder stays under its view_holder key,
        // so both coexist on the view.
        view.setTag(order);

        return view;
    }
        


    /**
     * Caches a row's child views and their original colours, so each is looked up once per
     * inflated row.
     */
    class ViewHolder {
        TextView customerName;
        ImageView rowIcon;
        TextView customerLocation;
        TextView orderStatus;
        Button btnShowComments;
        TextView orderNo;
        TextView orderDate;
        TextView orderDueDays;
        TextView orderDeliveryDate;
        TextView orderValue;
        TextView orderTotalValue;
        ImageView rowDelete;
        ColorStateList[] defaultColors;
        
    }

    @Override
    public int getCount() {
        return mFilteredOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredOrders.get(position);
    }

    /**
     * Rebuilds mFilteredOrders from mOrders. When includeValid is false, Deleted orders are
     * skipped in both branches. For example, with filter "ion" and includeValid false, an order at
     * location "Union" in state Deleted is dropped, but the same order in state Posted is kept.
     * Null or blank text keeps all remaining orders and clears mFilter.
     */
    public void filter(String filter, boolean highlightFilter, boolean includeValid) {
    	try{
	        mFilteredOrders.clear();
	        if (filter == null || filter.trim().length() == 0) {
	            mFilter = null;
	            for (Order order : mOrders) {
	            	if(!includeValid && TextUtils.equals(order.getSyncState(), "Deleted")) {
	                	continue;
	                }
	            	
	                mFilteredOrders.add(order);
	            }
	        } else {
	            mFilter = filter.toLowerCase();
	            for (Order order : mOrders) {
	                if (order.getCustomerName().toLowerCase().indexOf(mFilter) != -1 || order.getLocationName().toLowerCase().indexOf(mFilter) != -1) {
	                	if(!includeValid && TextUtils.equals(order.getSyncState(), "Deleted")) {
	                    	continue;
	                    }
	                    mFilteredOrders.add(order);
	                }
	            }
	        }
	        // The highlight flag is stored even without a filter. getView only highlights when
	        // mFilter is also set.
	        mHighlightFilter = highlightFilter;
	        notifyDataSetChanged();
    	} catch (Exception e) {
    		// After an exception the filtered list stays as far as it was built, and no redraw is
    		// requested.
    		e.printStackTrace();
    	}
    }

    /**
     * Keeps the given list by reference after emptying the previous one, unless it is the same
     * list. It then resets to the unfiltered view with Deleted orders hidden.
     */
    public void setItems(List<Order> items) {
        if (mOrders != items) {
            mOrders.clear();
        }
        mOrders = items;
        notifyDataSetChanged();
        // filter must follow the swap, or the shown rows would still be the old orders. Empty text
        // clears mFilter, and includeValid false hides Deleted orders.
        filter("", false, false);
    }
}
