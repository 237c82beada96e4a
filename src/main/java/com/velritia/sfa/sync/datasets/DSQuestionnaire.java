/*
 * Builds the escaped XML text for one marketing survey and its answers. The constructor reads the
 * survey's first row, writes the opening ExportMarketingInfoSurvey tag with its attributes, and
 * leaves the builder open. getExportableString then appends the answer elements from
 * DSQuestionnaireDetail and the closing tag once, and caches the result. Construction must
 * therefore come before export, and the two steps share the builder.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;
import android.util.Log;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;

public class DSQuestionnaire implements Exportable
{

	public static final String Q_START_TAG = "&lt;ExportMarketingInfoSurvey";
	
	public static final String Q_END_TAG = "&lt;/ExportMarketingInfoSurvey&gt;";
	

	private String exportableString;
	private int isOnline;

	private String info1;
	private String info2;
	private String info3;

	private String objectId;
	private Context context;
	private int typeId;

	private String customerLocation;

	/**
	 * Shared by the constructor and getExportableString; it is non-empty exactly when a survey row
	 * was found.
	 */
	private StringBuilder dataBuilder;

	public DSQuestionnaire(Context context, String objectId) throws EmptyObjectException
	{
		this.context = context;
		this.objectId = objectId;

		dataBuilder = new StringBuilder();
		TCursor cur = DatabaseManager.getQuestionnaireToExport(objectId);
		if (cur.moveToFirst())
		{

			// Parsed before anything is written, so a missing or non-numeric type id throws
			// NumberFormatException and no builder text is produced.
			typeId = Integer.parseInt(cur.getString("MarketingInfoSurveyTypeId"));

			dataBuilder.append(Q_START_TAG);
			
			
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("MarketingInfoSurveyTypeId",
			        cur.getString("MarketingInfoSurveyTypeId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("MarketingInfoSurveyId",
			        cur.getString("MarketingInfoSurveyId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("OrderNo", cur.getString("OrderNo"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerId", cur.getString("CustomerId"),
			        true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerLocationId",
			        cur.getString("CustomerLocationId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("MarketingInfoSurveyName",
			        cur.getString("MarketingInfoSurveyName"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("BackOfficeCustomerLocationId",
			        cur.getString("BackOfficeCustomerLocationId"), true));
			dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("SalesmanVisitId",
			        cur.getString("SalesmanVisitId"), true));
			// Closes the opening tag only; the answers are appended later as child elements.
			dataBuilder.append("&gt;");

			customerLocation = cur.getString("CustomerLocationId");
			info3 = cur.getString("CustomerLocationId");
		}

		// With no survey row the builder stays empty, so the record is rejected.
		if (dataBuilder.length() == 0)
			throw new EmptyObjectException();
	}

	public String getExportableString()
	{
		// The cache check keeps repeat calls from appending the answers and the closing tag a
		// second time.
		if ((exportableString == null) && (dataBuilder.length() > 0))
		{
			dataBuilder.append(new DSQuestionnaireDetail(context, objectId, customerLocation, typeId).getExportableString());
			
			dataBuilder.append(Q_END_TAG);
			exportableString = dataBuilder.toString();
		}
		Log.i("MSG", "DSQUESTIONNAIRE: " + exportableString);
		return exportableString;
	}

	@Override
	public String getInfo1()
	{
		return null;
	}

	@Override
	public String getInfo2()
	{
		return null;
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
