/*
 * Turns one salesman visit row into a single self-closing, escaped SalesmanVisit element for
 * export. The constructor does all the work: it reads the first row for objectId, writes the
 * attributes, stores the customer location, start and end moments as info1 to info3, and keeps the
 * raw coordinates. getExportableString only logs and returns the stored text. When no row is
 * found, the constructor throws EmptyObjectException.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;
import android.util.Log;

import com.velritia.sfa.P;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;

public class DSSalesmanVisit implements Exportable {

	public static final String START_TAG = "&lt;";
	public static final String END_TAG = "&gt;";
	public static final String SALESMANVISIT_TAG = "SalesmanVisit";
	public static final String SALESMANVISIT_START_TAG = START_TAG + SALESMANVISIT_TAG;
	public static final String SALESMANVISIT_END_TAG = "/" + END_TAG;
	
	
	private String exportableString;
	private int isOnline;
	
	private String info1;
	private String info2;
	private String info3;

	/**
	 * Raw coordinate strings copied from the visit row.
	 */
	private String startLatitude;
	private String startLongitude;
	private String endLatitude;
	private String endLongitude;
	private String objectId;
	private Context context;

	public DSSalesmanVisit(Context context, String objectId) throws EmptyObjectException {
		this.context = context;
		this.objectId = objectId;

		StringBuilder dataBuilder = new StringBuilder();

		// Only the first row is read, and the cursor is closed inside the found-row branch.
		TCursor cur = DatabaseManager.getSalesmanVisitToExport(objectId);

		if (cur.moveToFirst()) {

			dataBuilder.append(SALESMANVISIT_START_TAG);
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", cur.getString("ObjectId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerLocationId", cur.getString("CustomerLocationId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("StartMoment", cur.getString("StartMoment"), true));
			
			String endmovement;
			// An EndMoment of "0" is sent as an empty attribute, EndMoment="". The column must be
			// non-null here, because equalsIgnoreCase is called on it.
			if(cur.getString("EndMoment").equalsIgnoreCase("0"))
				endmovement = "";
			else 
				endmovement = cur.getString("EndMoment");

			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("EndMoment", endmovement, true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("StartLatitude", cur.getString("StartLatitude"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("StartLongitude", cur.getString("StartLongitude"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("EndLatitude", cur.getString("EndLatitude"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("EndLongitude", cur.getString("EndLongitude"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Notes", cur.getString("Notes"), true));
			// This is the only attribute read with getStringOrEmpty; the others use getString.
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CharismaCustomerLocationId", cur.getStringOrEmpty("CharismaCustomerLocationId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ReasonUnstartedVisit", cur.getString("ReasonUnstartedVisit"), true));
			// Always written as NoOrderOnVisitReasonId="", because KeyValuePair keeps empty
			// strings.
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("NoOrderOnVisitReasonId", "", true));
			
									
			dataBuilder.append(SALESMANVISIT_END_TAG);
			
			// info1 to info3 hold the unescaped column values, not the attribute text.
			info1 = cur.getString("CustomerLocationId");
			info2 = cur.getString("StartMoment");
			// Uses the raw EndMoment, so a stored "0" stays "0" here even though the exported
			// attribute is empty.
			info3 = cur.getString("EndMoment");
			
			
			this.startLatitude = cur.getString("StartLatitude");
			this.startLongitude = cur.getString("StartLongitude");
			this.endLatitude = cur.getString("EndLatitude");
			this.endLongitude = cur.getString("EndLongitude");
	
			cur.close();
			
			
			P.ls("SSSS = "+ dataBuilder.toString());
		}

		// Without a row nothing was appended, so construction fails rather than producing an empty
		// record.
		if (dataBuilder.length() == 0) {
			throw new EmptyObjectException();
		}

		if (dataBuilder != null) {
			this.exportableString = dataBuilder.toString();
			Log.i("MSG", dataBuilder.toString());
		}
	}

	public String getExportableString() {
		P.ls("EXPORTED STRING = "+ exportableString);
		return this.exportableString;
	}

	@Override
	public String getInfo1()
	{
		return info1;
	}

	@Override
	public String getInfo2()
	{
		return info2;
	}

	@Override
	public String getInfo3()
	{
		return info3;
	}

	@Override
	public int getIsOnline()
	{
		return isOnline;
	}
}
