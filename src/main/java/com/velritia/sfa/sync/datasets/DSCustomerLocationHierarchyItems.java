/*
 * Turns the hierarchy links of one customer location into escaped text for DSCustomerLocation.
 * Each query row becomes a self-closing CustomerLocationHierarchyItem element with HierarchyId and
 * HierarchyItemId attributes. The text is built on the first getExportableString call and cached
 * in exportableString, so later calls do not query again. No rows give an empty string, and the
 * info getters return null and isOnline returns 0.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;
import android.util.Log;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;

class DSCustomerLocationHierarchyItems implements Exportable {
	private String exportableString;
	private Context context;
	private String objectId;

	DSCustomerLocationHierarchyItems(Context context, String objectId) {
		this.context = context;
		this.objectId = objectId;
	}

	@Override
	public String getExportableString() {
		// Null means not yet built. An empty result is cached as "" too.
		if (exportableString == null) {
			StringBuilder builder = new StringBuilder();

            TCursor c = DatabaseManager.getCustomerLocationHierarchyItems(objectId);

			if (c.moveToFirst()) {
				do {
					for(String s : c.getColumnNames()) {
						Log.d("MSG", s + ": " + c.getStringOrEmpty(s));
					}

					builder.append("&lt;");
					builder.append("CustomerLocationHierarchyItem");

					builder.append(KeyValuePair.buildKeyValueFormattedString("HierarchyId", c.getStringOrEmpty("HierarchyId"), true));
					builder.append(KeyValuePair.buildKeyValueFormattedString("HierarchyItemId", c.getStringOrEmpty("HierarchyItemId"), true));
					
					builder.append("/&gt;");
				} while(c.moveToNext());
			}

			// Closed after the loop whether or not any row was found.
			c.close();

			exportableString = builder.toString();

			Log.i("MSG", "CustomerHierarchyItems: " + exportableString);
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
