/*
 * Pops up a title-less dialog that lists the history rows DatabaseManager.getOrderItemHistory
 * returns for one item, unit of measure and customer location. The columns No, Date, Qty, Um,
 * Price and PriceWithVAT are bound by position to the no, date, qty, um, price and priceWithVat
 * views of each row.
 */
package com.velritia.sfa.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.velritia.sfa.R;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;

public class ItemHistoryDialog extends Dialog {

	String customerLocation;

	public ItemHistoryDialog(Context context, int itemId, int itemUmId, String customerLocation) {

		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_history__lastorders);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ListView lastOrdersList = (ListView) findViewById(R.id.lastOrdersList);

		String[] from = { "No", "Date", "Qty", "Um", "Price", "PriceWithVAT" };

		TCursor cursor = DatabaseManager.getOrderItemHistory(itemId, itemUmId, customerLocation);

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context,
				R.layout.popup_history_items,
				cursor.getCursor(),
				from,
				new int[] { R.id.no, R.id.date, R.id.qty, R.id.um, R.id.price, R.id.priceWithVat },
				0) {

		};

		// With an empty cursor, an empty-list footer is added before setAdapter so the list shows
		// that footer in place of rows.
		if (adapter.getCount() == 0) {

			LinearLayout mFooterView = (LinearLayout) getLayoutInflater().inflate(R.layout.no_elements_in_list, null);
			lastOrdersList.addFooterView(mFooterView);
		}

		lastOrdersList.setAdapter(adapter);
	}
}
