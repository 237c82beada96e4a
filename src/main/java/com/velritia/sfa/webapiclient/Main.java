/*
 * Runs one sample request and prints the returned session id. The request is a BackOfficeElements
 * with a fixed device id and the current time in epoch milliseconds, posted to the
 * SyncService/GetBackOfficeElements path. On failure it prints the error details instead.
 * writeToFile saves response bytes.
 */
package com.velritia.sfa.webapiclient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Main {
	 public static void main(String[] args) {
	      ApiServiceClient client = new ApiServiceClient("http://localhost:3468/api/");
	      try{
		      dto.BackOfficeElements req = new dto.BackOfficeElements();
		      req.DeviceId = "TEST";
		      req.SyncDate = (new Date()).getTime();
		      dto.BackOfficeElementsResponse resp = client.post("SyncService/GetBackOfficeElements", req, dto.BackOfficeElementsResponse.class);
		      System.out.println(resp.SessionId);
	      }catch(WebServiceException e){
	    	  System.out.println(e.getErrorMessage());
	    	  System.out.println(e.getMessage());
	    	  System.out.println(e.ExceptionMessage);
	      }catch(Exception e){
	    	  System.out.println(e.getMessage());
	      }
	 }
	 	
	public static void writeToFile(byte[] data) {
		try {
			File yourFile = new File("resp.dat");
			
			if (!yourFile.exists())
			    yourFile.createNewFile(); // if file already exists will do nothing 
			
			// Append mode, so each call adds to the end of resp.dat in the working directory. Null
			// data leaves the file unchanged.
			FileOutputStream fos = new FileOutputStream(yourFile, true); 
			
			if(data != null){
				fos.write(data);
			}
			
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
