/*
 * Builds the export of one customer in two stages. The constructor reads the customer row and
 * writes the opening Customer tag with its attributes. It also keeps the escaped name, the fiscal
 * code or personal PIN, and the escaped category name as info1 to info3. getExportableString then
 * appends the customer's property values and hierarchy items from DSCustomerDetails and
 * DSCustomerHierarchyItems, closes with CUSTOMER_END_TAG and caches the result.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

/**
 * Exports a customer as escaped XML ("&lt;" rather than "<"), so the markup travels as text inside
 * another document.
 */
public class DSCustomer implements Exportable {
	public static final String START_TAG = "&lt;";
	public static final String END_TAG = "&gt;";
	public static final String CUSTOMER_TAG = "Customer";
	public static final String CUSTOMER_START_TAG = START_TAG + CUSTOMER_TAG;
	/**
	 * Renders as &lt;/Customer&gt; and is appended only after the child elements.
	 */
	public static final String CUSTOMER_END_TAG = START_TAG + "/" + CUSTOMER_TAG + END_TAG;
	private String exportableString;
	private String info1;
	private String info2;
	private String info3;
	private int isOnline;
	StringBuilder dataBuilder = new StringBuilder();
    private Context context;
    private String objectId;

	public DSCustomer(Context context, String objectId) throws EmptyObjectException {
		this.context = context;
		this.objectId = objectId;

        TCursor c = DatabaseManager.getCustomerToExport(objectId);

		if (c.moveToFirst()) {

			for(String s : c.getColumnNames()) {
				Log.d("MSG", s);
			}

			dataBuilder.append(START_TAG);
			dataBuilder.append(CUSTOMER_TAG);

			// Every one of these attributes is written for every customer, in this fixed order,
			// with none left out.
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerCategoryId", c.getStringOrEmpty("CustomerCategoryId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Name", c.getStringOrEmpty("Name"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Contact", c.getStringOrEmpty("Contact"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("FiscalCode", c.getStringOrEmpty("FiscalCode"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ComercialRegistration", c.getStringOrEmpty("ComercialRegistration"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PartnerTypeId", c.getStringOrEmpty("PartnerTypeId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PersonPIN", c.getStringOrEmpty("PersonPIN"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PersonIdentityCardNo", c.getStringOrEmpty("PersonIdentityCardNo"), true));

			// END_TAG closes only the opening tag, so the element stays open. getExportableString
			// adds the children and CUSTOMER_END_TAG later.
			dataBuilder.append(END_TAG);

			info1 = Utils.escapeXmlElement(c.getStringOrEmpty("Name"));
			info2 = c.getStringOrEmpty("FiscalCode");
			// A customer without a fiscal code falls back to the personal PIN, so info2 holds
			// whichever of the two identifiers the row has.
			if(TextUtils.isEmpty(info2)) {
				info2 = c.getStringOrEmpty("PersonPIN");
			}
			info3 = Utils.escapeXmlElement(c.getStringOrEmpty("CustomerCategoryName"));

			c.close();
		}

		// With no row nothing was appended, so an unknown objectId throws instead of giving an
		// empty export.
		if(dataBuilder.length() == 0) {
			throw new EmptyObjectException();
		}

		if (dataBuilder != null) {
		}
	}

	@Override
	public String getExportableString() {
		// Because exportableString is set below, the children and the closing tag are appended
		// once. A second call returns the cached string instead of appending again.
		if (exportableString == null) {
			if(dataBuilder.length() > 0) {
				// The children are queried with the same context and objectId, and their output
				// goes inside the open Customer element before it is closed.
				dataBuilder.append(new DSCustomerDetails(context, objectId).getExportableString());
				dataBuilder.append(new DSCustomerHierarchyItems(context, objectId).getExportableString());

				dataBuilder.append(CUSTOMER_END_TAG);

				exportableString=dataBuilder.toString();
			}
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
}
