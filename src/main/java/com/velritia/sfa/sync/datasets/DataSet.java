/*
 * Packs sync master records into one compressed NewDataSet XML document. createNewDataSetsStrings
 * wraps the cached schema and each record's serialized structure in NewDataSet tags and compresses
 * the text with Util.compressStringToByteArray. It then pairs the bytes with the records' object
 * ids, kept in the same order.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;

import com.velritia.sfa.R;
import com.velritia.sfa.sync.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class DataSet {

	public static final String NEWDATASET_START_TAG = "<NewDataSet>";
	public static final String NEWDATASET_END_TAG = "</NewDataSet>";
	
	
	/**
	 * Holds the compressed bytes of the document text.
	 */
	private byte [] newDataSetString;
	private List<String> modifiedObjectIds;
	
	/**
	 * Static cache: the schema resource is read on the first call and reused by every later call
	 * in the process.
	 */
	private static String newDataSetSchema;
	
	public DataSet(byte [] newDataSetString, LinkedList<String> modifiedObjectIds) 
	{
		setModifiedObjectIds(modifiedObjectIds);
		setNewDataSetString(newDataSetString);
	}
	
	public byte [] getNewDataSetString() {
		return newDataSetString;
	}

	public void setNewDataSetString(byte [] newDataSetString) {
		this.newDataSetString = newDataSetString;
	}

	public List<String> getModifiedObjectIds() {
		return modifiedObjectIds;
	}
	
	public void setModifiedObjectIds(List<String> modifiedObjectIds) {
		this.modifiedObjectIds = modifiedObjectIds;
	}
	
	private static String getNewDataSetSchema(Context context) throws IOException{
		if (newDataSetSchema == null) 
		{
			InputStream inputStream = context.getResources().openRawResource(R.raw.newdataset_schema);
			// read it all into a byte buffer
			byte[] buf = new byte[inputStream.available()];
			inputStream.read(buf);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write(buf);
			outputStream.close();
			inputStream.close();
			// convert it to a string
			newDataSetSchema = outputStream.toString();
		}
		return newDataSetSchema;
	}
	
	/**
	 * Returns a list holding exactly one DataSet; an empty input list still yields the wrapper
	 * tags and schema, with no ids.
	 */
	public static List<DataSet> createNewDataSetsStrings(List<SyncMasterTableStructure> syncMasterTablesList, Context context) throws IOException {
		
		List<DataSet> newDataSets = new LinkedList<DataSet>();
		StringBuilder sb = new StringBuilder();
		
		LinkedList<String> modifiedObjectIds = new LinkedList<String>();
		sb.append(DataSet.NEWDATASET_START_TAG);
		// The schema text sits right after the opening tag and before any record.
		sb.append(getNewDataSetSchema(context));
		for(SyncMasterTableStructure smt : syncMasterTablesList) {
			sb.append(smt.getSerializedStructure());
			// The id list follows the same order as the records appended to the document.
			modifiedObjectIds.add(smt.getObjectId());
		}
		sb.append(DataSet.NEWDATASET_END_TAG);
		newDataSets.add(new DataSet(Util.compressStringToByteArray(sb.toString()), modifiedObjectIds));
		
		if (newDataSets.isEmpty())
			newDataSets = null; 
		
		return newDataSets;
	}
}
