/*
 * Pops up a dialog listing the products from a customer location's orders, with the quantity each
 * had in the last order and in the one before. OrdersAdapter builds its product list from
 * getPreviouslyAndLastOrder, then adds up Qty per product code from getLastOrder and
 * getLastPreviousOrder into display strings. All of this runs in its constructor, so the figures
 * are fixed once the dialog is built. An empty-list footer with the no_result text is added when
 * the adapter has no products.
 */
package com.velritia.sfa.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.List;

public class LastOrdersDialog extends Dialog {

	String customerLocation;

	public LastOrdersDialog(Context context, String customerLocation) {

		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_lastorders);

		getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ListView lastOrdersList = (ListView) findViewById(R.id.lastOrdersList);

		OrdersAdapter adapter = new OrdersAdapter(context, customerLocation);

		LinearLayout mFooterView =
				(LinearLayout) getLayoutInflater().inflate(R.layout.no_elements_in_list, null);
		TextView textView = (TextView) mFooterView.findViewById(R.id.Result);
		textView.setText(context.getString(R.string.no_result));

		// The footer is attached before setAdapter so that it appears under the empty list.
		if (adapter.getCount() == 0) {
			lastOrdersList.addFooterView(mFooterView);
		}

		lastOrdersList.setAdapter(adapter);

	}

	public class OrdersAdapter extends BaseAdapter {

		private Context context;

		List<ProductItem> productItems;
		LayoutInflater inflater;
		String customerLocation;

		public OrdersAdapter(Context context, String customerLocation) {
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.customerLocation = customerLocation;
			productItems = new ArrayList<ProductItem>();

			// Each cursor row becomes one ProductItem, with the code taken from _id and the name
			// from Name. Both quantities stay null until the matching pass below.
			TCursor allOrdersItemsCursor = DatabaseManager.getPreviouslyAndLastOrder(customerLocation);

			if (allOrdersItemsCursor.moveToFirst()) {
				do {
					ProductItem item = new ProductItem();
					item.setName(allOrdersItemsCursor.getString("Name"));
					item.setCode(allOrdersItemsCursor.getString("_id"));
					productItems.add(item);
				} while (allOrdersItemsCursor.moveToNext());
			}

			checkIfItemExistedInPreviousOrders();
		}

		/**
		 * For each row of the last order, every item whose code equals the row's _id gets the
		 * row's Qty added to lastQtty. A second pass over the previous order fills previousQtty
		 * the same way. Items with no matching row keep null, which getView sets as empty text.
		 */
		private void checkIfItemExistedInPreviousOrders() {

			double qty;

			TCursor lastOrderCursor = DatabaseManager.getLastOrder(customerLocation);

			if (lastOrderCursor.moveToFirst()) {
				do {
					for (ProductItem item : productItems) {
						if (item.getCode().equals(lastOrderCursor.getString("_id"))) {
							try {
								// On an item's first match lastQtty is still null, so
								// Double.parseDouble throws NullPointerException and the sum
								// starts at 0. Later matches parse the stored text back, so rows
								// of 2 and 3 for one code reach 5 before formatting.
								qty = Double.parseDouble(item.getLastQtty());
							} catch (NullPointerException npexc) {
								qty = 0;
								npexc.printStackTrace();
							}
							qty = qty + lastOrderCursor.getDouble("Qty");
							item.setLastQtty(Utils.TWODDISPLAYFORMAT.format(qty));
						}
					}
				} while (lastOrderCursor.moveToNext());
			}

			lastOrderCursor.close();

			TCursor prevOrderCursor = DatabaseManager.getLastPreviousOrder(customerLocation);

			if (prevOrderCursor.moveToFirst()) {
				do {
					for (ProductItem item : productItems) {
						if (item.getCode().equals(prevOrderCursor.getString("_id"))) {
							try {
								// Same start-at-zero rule as the last-order pass, applied to
								// previousQtty.
								qty = Double.parseDouble(item.getPreviousQtty());
							} catch (NullPointerException npexc) {
								qty = 0;
								npexc.printStackTrace();
							}
							qty = qty + prevOrderCursor.getDouble("Qty");
							item.setPreviousQtty(Utils.TWODDISPLAYFORMAT.format(qty));
						}
					}
				} while (prevOrderCursor.moveToNext());
			}

			prevOrderCursor.close();
		}

		@Override
		public int getCount() {
			return productItems.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads productItems by position itself, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as is. All three texts are set on every call so no values
			// linger from the row it last showed.
			if (convertView == null) {
				convertView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.popup_lastorders_list, parent, false);
			}

			TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
			TextView lastOderQtty = (TextView) convertView.findViewById(R.id.lastorderqqty);
			TextView prevOrderQtty = (TextView) convertView.findViewById(R.id.previousOrderQtty);

			itemName.setText(productItems.get(position).getName());
			lastOderQtty.setText(productItems.get(position).getLastQtty());
			prevOrderQtty.setText(productItems.get(position).getPreviousQtty());

			return convertView;
		}
	}
}
