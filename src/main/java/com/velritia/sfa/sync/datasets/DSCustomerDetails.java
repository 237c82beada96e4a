/*
 * Produces one self-closing, escaped CustomerPropertyValues element for each property row of a
 * customer. DSCustomer nests these inside its Customer element. The query runs on the first
 * getExportableString call and the text is cached. The info getters return null and isOnline
 * returns 0, because the element has no summary of its own.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;
import android.util.Log;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;

class DSCustomerDetails implements Exportable {
	private String exportableString;
	private Context context;
	private String objectId;

	DSCustomerDetails(Context context, String objectId) {
		this.context = context;
		this.objectId = objectId;
	}

	@Override
	public String getExportableString() {
		if (exportableString == null) {
			StringBuilder builder = new StringBuilder();

			TCursor c = DatabaseManager.getRawCustomerDetails(objectId);

			// A customer with no property rows gives an empty string, which adds nothing to the
			// parent's output.
			if (c.moveToFirst()) {
				do {
					for(String s : c.getColumnNames()) {
						Log.d("MSG", s + ": " + c.getStringOrEmpty(s));
					}

					builder.append("&lt;");
					builder.append("CustomerPropertyValues");
					// Each row writes the same three attributes in this order.
					builder.append(KeyValuePair.buildKeyValueFormattedString("PropertyId", c.getStringOrEmpty("PropertyId"), true));
					builder.append(KeyValuePair.buildKeyValueFormattedString("PropertyValue", c.getStringOrEmpty("PropertyValue"), true));
					builder.append(KeyValuePair.buildKeyValueFormattedString("NumericPropValue", c.getStringOrEmpty("NumericPropValue"), true));

					// Each row closes its own element with "/&gt;", so rows need no matching end
					// tag.
					builder.append("/&gt;");
				} while(c.moveToNext());
			}

			// Closed after the loop whether or not a row was found.
			c.close();

			exportableString = builder.toString();

			Log.i("MSG", "CustomerDetails: " + exportableString);
		}
		return exportableString;
	}

	@Override
	public String getInfo1() {
		return null;
	}

	@Override
	public String getInfo2() {
		return null;
	}

	@Override
	public String getInfo3() {
		return null;
	}

	@Override
	public int getIsOnline() {
		return 0;
	}
}
