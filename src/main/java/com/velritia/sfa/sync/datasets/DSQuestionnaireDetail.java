/*
 * Renders every answer row of one survey as an escaped ExportMarketingInfoSurveyAnswer element,
 * each holding any self-closing Photo elements for that answer's subject. Building the text also
 * starts one UploadPhotosAsync per exported photo, keyed by the device id from default shared
 * preferences, so the first call to getExportableString has side effects. The result is cached,
 * and later calls return it unchanged.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velritia.sfa.P;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

import java.text.ParseException;

import org.acra.ACRA;

class DSQuestionnaireDetail implements Exportable
{

	/**
	 * Photo elements reuse the escaped tag form, and PHOTO_END_TAG makes them self-closing.
	 */
	public static final String START_TAG = "&lt;";
	public static final String END_TAG = "&gt;";
	public static final String PHOTO_TAG = "Photo";
	public static final String PHOTO_START_TAG = START_TAG + PHOTO_TAG;
	public static final String PHOTO_END_TAG = "/" + END_TAG;

	private String exportableString;

	private String objectId;
	private int typeId;

	private Context context;

	private String customerLocationId;

	/**
	 * Only stores its arguments; no database work happens until getExportableString is called.
	 */
	DSQuestionnaireDetail(Context context, String objectId, String customerLocationId, int typeId)
	{
		this.context = context;
		this.objectId = objectId;
		this.typeId = typeId;
		this.customerLocationId = customerLocationId;
	}

	public String getExportableString()
	{
		if (exportableString == null)
		{
			StringBuilder qDetailsBuilder = new StringBuilder();

			// With no answer rows the result is the empty string, and that empty string is still
			// cached.
			TCursor cursor = DatabaseManager.getRawQuestionnaireDetails(objectId);
			if (cursor.moveToFirst())
			{

				do
				{
					qDetailsBuilder.append("&lt;ExportMarketingInfoSurveyAnswer");

					qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("MarketingInfoSurveyId",
					        cursor.getString("MarketingInfoSurveyId"), true));
					qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("MarketingInfoSurveyAnswerId",
					        cursor.getString("MarketingInfoSurveyAnswerId"), true));
					qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("MarketingInfoSubjectId",
					        cursor.getString("MarketingInfoSubjectId"), true));
					qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("MarketingInfoSubjectAnswerId",
					        cursor.getString("MarketingInfoSubjectAnswerId"), true));
					qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("StringAnswer",
					        cursor.getString("StringAnswer"), true));

					// A null FloatAnswer is sent as an empty attribute, FloatAnswer="", not left
					// out, because KeyValuePair drops only null values, not empty strings.
					if (cursor.getCursor().isNull(cursor.getCursor().getColumnIndexOrThrow("FloatAnswer")))
						qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("FloatAnswer", "", true));
					else
						qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("FloatAnswer",
						        cursor.getString("FloatAnswer"), true));

					try
					{
						// DateAnswer is parsed with Utils.DATEFORMAT and rewritten in
						// Utils.DBDATEFORMAT; a null column gives an empty attribute.
						if (cursor.getCursor().isNull(cursor.getCursor().getColumnIndexOrThrow("DateAnswer")))
							qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("DateAnswer", "", true));
						else
						{
							qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("DateAnswer", Utils.DBDATEFORMAT.format(Utils.DATEFORMAT.parse(cursor.getString("DateAnswer"))), true));
						}
					}
					catch (IllegalArgumentException e1)
					{
						// On either a parse failure or an IllegalArgumentException the DateAnswer
						// attribute is left out. The error is reported silently through ACRA, and
						// the row is still exported.
						e1.printStackTrace();
						ACRA.getErrorReporter().handleSilentException(e1);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
						ACRA.getErrorReporter().handleSilentException(e);
					}

					// End Export Marketing Survey detail
					qDetailsBuilder.append(END_TAG);

					// Get Photos
					TCursor photosCursor = DatabaseManager.queryGetPhotosToExport(objectId,
					        cursor.getIntOptimized("MarketingInfoSubjectId"));

					// Photos are matched by the survey objectId and this answer's subject id, and
					// are written inside the answer element before its closing tag.
					if (photosCursor.moveToFirst())
					{
						do
						{
							// Logs each column of the current answer row, not the photo row, once
							// per photo.
							for (String columnName : cursor.getColumnNames())
								Log.d("MSG", columnName + ": " + cursor.getString(columnName));

						
						qDetailsBuilder.append(PHOTO_START_TAG);
						
						qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("MarketingInfoSurveyTypeId",
						        photosCursor.getStringOrEmpty("MarketingInfoSurveyTypeId"), true));
						qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("MarketingInfoSubjectId",
						        photosCursor.getStringOrEmpty("MarketingInfoSubjectId"), true));
						qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("PhotoName",
						        photosCursor.getStringOrEmpty("PhotoName"), true));
						qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerLocationId",
						        photosCursor.getStringOrEmpty("CustomerLocationId"), true));
						qDetailsBuilder.append(KeyValuePair.buildKeyValueFormattedString("PhotoDate",
						        photosCursor.getStringOrEmpty("PhotoDate"), true));

						// end export photo
						qDetailsBuilder.append(PHOTO_END_TAG);
						P.inf(photosCursor.getStringOrEmpty("PhotoName"));

						// A missing device id falls back to the empty string.
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						// Each upload starts as its photo is written, before this method returns
						// its text.
						new UploadPhotosAsync(prefs.getString("com.velritia.sfa.DEVICE_ID", "")).execute(photosCursor
						        .getStringOrEmpty("PhotoName"));
						} while(photosCursor.moveToNext());
					}
					// The photo cursor is closed for each answer row before the loop moves on.
					photosCursor.close();
					qDetailsBuilder.append("&lt;/ExportMarketingInfoSurveyAnswer&gt;");

				}
				while (cursor.moveToNext());
			}
			cursor.close();

			// Because of this cache, a second call neither re-queries the database nor starts the
			// uploads again.
			this.exportableString = qDetailsBuilder.toString();
			P.ls("MSG QuestionnaireDetail: " + exportableString);
		}
		return this.exportableString;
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
		return null;
	}

	@Override
	public int getIsOnline()
	{
		return 0;
	}

}
