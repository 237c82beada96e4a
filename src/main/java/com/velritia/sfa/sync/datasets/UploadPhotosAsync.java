/*
 * Uploads one locally stored questionnaire photo in the background and, on success, marks the
 * related unit of work as posted and deletes the photo file. doInBackground takes the image guid
 * from the first parameter, and uploadPhotos reads the jpg named after it and posts its bytes to
 * the server. onPostExecute gets the guid back only when no caught exception occurred.
 */
package com.velritia.sfa.sync.datasets;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.UploadDbAsync;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.ApiServiceClient;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class UploadPhotosAsync extends AsyncTask<String, Integer, String>{
	
	String deviceId;
	public UploadPhotosAsync(String deviceId){ this.deviceId = deviceId; }
	
	@Override
	protected String doInBackground(String... params) {
		// Stays null if uploadPhotos throws any of the caught exceptions, which makes
		// onPostExecute skip the state update and keep the file.
		String result = null;
		try {
			uploadPhotos(params[0], this.deviceId);
			result = params[0];
		} catch (InterruptedException e) {
			e.printStackTrace();
			Utils.handleSilentException(e);
		} catch (WebServiceException e) {
			e.printStackTrace();
			Utils.handleSilentException(e);
		} catch (IOException e) {
			e.printStackTrace();
			Utils.handleSilentException(e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Utils.handleSilentException(e);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String args){
		if (args != null){
			SQLiteDatabase db = SFA.get().getDB();
			db.beginTransaction();
			try{
				// The image guid serves as the unit-of-work key, and both state arguments are set
				// to Posted.
				DatabaseManager.updateUnitOfWorkState(args, "Posted", "Posted");
				db.setTransactionSuccessful();
			}
			catch (SQLException e){
				e.printStackTrace();
				Utils.handleSilentException(e);
			}
			finally{
				// endTransaction is in the finally block, so an SQLException from the update does not
				// leave the transaction open.
				db.endTransaction();
			}
			try{
				String PATH = 
						Environment.getExternalStorageDirectory() + "/SFA/Questionnaires/" + 
						args + ".jpg";
				 File file = new File(PATH);
				 // The photo is removed only after the upload returned without an exception, so a
				 // failed upload leaves the file in place.
				 if(file.exists()) {  
			            file.delete();   
			   }				 				
			}
			catch (SQLException e){
				e.printStackTrace();
				Utils.handleSilentException(e);
			}
		}		
	}
	
	public void uploadPhotos(String imageGuid, String deviceId) throws IOException, WebServiceException, XmlPullParserException, InterruptedException{
								
		File file = loadPhotos(imageGuid);
		// The whole file is read into memory and sent as one byte array in the UploadFile body,
		// with the file's own name as FileName.
		byte[] imageBuffer = UploadDbAsync.readFile(file);
	
		try {
			for (int i = 0; i < imageGuid.length(); i++){
				if (imageGuid.charAt(i) == '@'){
					imageGuid.substring(0, i-1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.handleSilentException(e);
		}	
		
		ApiServiceClient client = new ApiServiceClient(SFA.get().getApiAdress());
		
		dto.UploadFile data = new dto.UploadFile();
		data.Data = imageBuffer;
		data.FileName = file.getName();
		client.post(
				Utils.getApiActionUri("SyncService", "UploadPhoto"), 
				data, 
				String.class);
	}
	
	/**
	 * Only builds the path <external storage>/SFA/Questionnaires/<guid>.jpg and does not check
	 * that the file exists.
	 */
	public static File loadPhotos(String imageGuid){		
		String PATH = 
				Environment.getExternalStorageDirectory() + "/SFA/Questionnaires/" + 
				imageGuid + ".jpg";
		
		File file = new File(PATH);
		
		return file;
	}
}
