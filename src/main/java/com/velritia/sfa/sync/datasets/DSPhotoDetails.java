/*
 * Describes one photo record for export through the Exportable interface, with the photo tag
 * written as escaped entity text. The constructor throws EmptyObjectException when its builder
 * holds no text; otherwise it keeps that text, which getExportableString logs through P.ls and
 * returns.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;

import com.velritia.sfa.P;

public class DSPhotoDetails implements Exportable {

	/**
	 * Tags are built from the entity text &lt; and &gt;, not raw angle brackets.
	 */
	public static final String START_TAG = "&lt;";
	public static final String END_TAG = "&gt;";
	public static final String PHOTO_TAG = "Photo";
	public static final String PHOTO_START_TAG = START_TAG + PHOTO_TAG;
	/**
	 * Ending with /&gt; makes each photo element self-closing.
	 */
	public static final String PHOTO_END_TAG = "/" + END_TAG;
	
	
	private String exportableString;
	private int isOnline;
	
	private String info1;
	private String info2;
	private String info3;
	
	
	public DSPhotoDetails(Context context, String objectId) throws EmptyObjectException {
		StringBuilder dataBuilder = new StringBuilder();

		if (dataBuilder.length() == 0) {
			throw new EmptyObjectException();
		}

		if (dataBuilder != null) {
			this.exportableString = dataBuilder.toString();
			P.ls(" New photo details to be exported = "+ dataBuilder.toString());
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
