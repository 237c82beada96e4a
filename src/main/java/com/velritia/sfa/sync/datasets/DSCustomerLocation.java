/*
 * Builds the escaped-XML export of one customer location in the same way as DSCustomer. The
 * constructor reads the location row and writes the opening CustomerLocation tag with its address
 * and customer attributes. It keeps SyntheticName, CustomerName and CustomerId, with ampersands
 * and double quotes escaped, as info1 to info3. On the first getExportableString call, the
 * location's property values from the inner DSCustomerLocationDetails and its hierarchy items from
 * DSCustomerLocationHierarchyItems are appended, then CUSTOMERLOCATION_END_TAG. The
 * exportableComplete flag keeps that from happening twice.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;
import android.util.Log;

import com.velritia.sfa.P;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;

public class DSCustomerLocation implements Exportable {
	public static final String CUSTOMERLOCATION_TAG = "CustomerLocation";
	public static final String START_TAG = "&lt;";
	public static final String END_TAG = "&gt;";
	public static final String CUSTOMERLOCATION_START_TAG = START_TAG + CUSTOMERLOCATION_TAG;
	/**
	 * Renders as &lt;/CustomerLocation&gt;.
	 */
	public static final String CUSTOMERLOCATION_END_TAG = START_TAG + "/" + CUSTOMERLOCATION_TAG + END_TAG;

    private String info1;
    private String info2;
	private String info3;
	private int isOnline;
	private String exportableString;
	/**
	 * False until the children and the closing tag have been appended. exportableString is already
	 * non-null after construction, so unlike in DSCustomer it cannot show whether the text is
	 * complete.
	 */
	private boolean exportableComplete;

    private Context context;
    private String objectId;

	public DSCustomerLocation(Context context, String objectId) throws EmptyObjectException {
		this.context = context;
        this.objectId = objectId;
        // A local builder here, unlike in DSCustomer. Its text is copied into exportableString at
        // the end of the constructor.
        StringBuilder dataBuilder = new StringBuilder();
		TCursor c = DatabaseManager.getCustomerLocationToExport(objectId);

		if (c.moveToFirst()) {

			for(String s : c.getColumnNames()) {
				Log.d("MSG", s + ": " + c.getStringOrEmpty(s));
			}

			dataBuilder.append(START_TAG);
			dataBuilder.append(CUSTOMERLOCATION_TAG);

			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("SyntheticName", c.getStringOrEmpty("SyntheticName"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Street", c.getStringOrEmpty("Street"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("LocalNumber", c.getStringOrEmpty("LocalNumber"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("BuildingNumber", c.getStringOrEmpty("BuildingNumber"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("FlatNumber", c.getStringOrEmpty("FlatNumber"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("FloorNumber", c.getStringOrEmpty("FloorNumber"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("StairNumber", c.getStringOrEmpty("StairNumber"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Phone", c.getStringOrEmpty("Phone"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Fax", c.getStringOrEmpty("Fax"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("City", c.getStringOrEmpty("City"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("FiscalCode", c.getStringOrEmpty("FiscalCode"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerName", c.getStringOrEmpty("CustomerName"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerId", c.getStringOrEmpty("CustomerId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("IsSocialAddress", c.getStringOrEmpty("IsSocialAddress"), true));		
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CityId", c.getStringOrEmpty("CityId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DistrictId", c.getStringOrEmpty("DistrictId"), true));
            // AddressTypeId is the only optional attribute. A NULL column leaves it out entirely,
            // while every other column is written for every location.
            if(!c.isNull(c.getColumnIndex("AddressTypeId"))) {
				dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("AddressTypeId", c.getStringOrEmpty("AddressTypeId"), true));
			}

			// Closes only the opening tag, so the element stays open for its children.
			dataBuilder.append(END_TAG);

			info1 = c.getStringOrEmpty("SyntheticName");

			info2 = c.getStringOrEmpty("CustomerName");

			// The lines that follow escape info1 (SyntheticName), info2 (CustomerName) and
			// info3 (CustomerId) in the same way.
			info3 = c.getStringOrEmpty("CustomerId");
            // Ampersands are replaced before quotes. Otherwise the & in each &quot; just inserted
            // would be escaped again into &amp;quot;. For example, A&"B becomes A&amp;&quot;B.
            info3 = info3.replace("&", "&amp;");
            info3 = info3.replaceAll("\"", "&quot;");
            info1 = info1.replace("&", "&amp;");
            info1 = info1.replaceAll("\"", "&quot;");
            info2 = info2.replace("&", "&amp;");
            info2 = info2.replaceAll("\"", "&quot;");

			c.close();
		}

		// With no row nothing was appended, so a missing location throws EmptyObjectException.
		if(dataBuilder.length() == 0) {
			throw new EmptyObjectException();
		}

		if (dataBuilder != null) {
			// Only the open element is stored here, and getExportableString completes it.
			exportableString=dataBuilder.toString();
		}
	}

	@Override
	public String getExportableString() {
		
				// Cached: the children and the closing tag are appended on the first call only.
				if (!exportableComplete) {
				// Both children are queried with this location's context and objectId. A child
				// with no rows gives an empty string and adds nothing.
				exportableString += new DSCustomerLocationDetails(context, objectId).getExportableString();
				exportableString += new DSCustomerLocationHierarchyItems(context, objectId).getExportableString();				
				exportableString += CUSTOMERLOCATION_END_TAG;
				exportableComplete = true;
				}
				
		return exportableString;
	}

	public String getInfo1() {
		return info1;
	}

	public String getInfo2() {
		return info2;
	}

	public String getInfo3() {
		return info3;
	}
	public int getIsOnline() {
		return isOnline;
	}

	
	/**
	 * An inner class that uses the outer START_TAG and END_TAG. Each property row becomes a
	 * self-closing escaped CustomerLocationPropertyValues element with PropertyId, PropertyValue
	 * and NumericPropValue, built on the first call and cached.
	 */
	class DSCustomerLocationDetails implements Exportable {
		private String exportableString;
		private Context context;
		private String objectId;

		DSCustomerLocationDetails(Context context, String objectId) {
			this.context = context;
			this.objectId = objectId;
		}

		@Override
		public String getExportableString() {
			if (exportableString == null) {			
				StringBuilder builder = new StringBuilder();
				TCursor c = DatabaseManager.getRawCustomerLocationDetails(objectId);
				if (c.moveToFirst()) {
					do {
						for(String s : c.getColumnNames()) {
							Log.d("MSG", s + ": " + c.getStringOrEmpty(s));
						}
						builder.append(START_TAG);
						builder.append("CustomerLocationPropertyValues");						
						builder.append(KeyValuePair.buildKeyValueFormattedString("PropertyId", c.getStringOrEmpty("PropertyId"), true));
						builder.append(KeyValuePair.buildKeyValueFormattedString("PropertyValue", c.getStringOrEmpty("PropertyValue"), true));
						builder.append(KeyValuePair.buildKeyValueFormattedString("NumericPropValue", c.getStringOrEmpty("NumericPropValue"), true));						
						// "/" + END_TAG gives "/&gt;", so each row's element closes itself.
						builder.append("/" + END_TAG);						
					} while(c.moveToNext());
				}
				// Closed whether or not a row was found.
				c.close();
				exportableString = builder.toString();
				P.ls("CustomerLocationDetails: " + exportableString);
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

}
