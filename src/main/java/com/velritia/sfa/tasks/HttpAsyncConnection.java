/*
 * Sends a map of parameters as a JSON POST body to a URL on a background thread and hands the
 * parsed JSON reply to a listener. onPreExecute notifies the listener and may show a progress
 * dialog. doInBackground calls doWork and retries once when a socket reset or timeout is reported.
 * onPostExecute dismisses the dialog and delivers the result. doWork turns offline state, read
 * timeouts and non-200 replies with a body into objects with Type 1 and a Message, and returns
 * null for other failures.
 */
package com.velritia.sfa.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.velritia.sfa.controls.CustomProgressDialog;
import com.velritia.sfa.db.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Map argument holds the request parameters and the result is the parsed reply, which can be
 * null.
 */
public class HttpAsyncConnection extends AsyncTask<Map, Void, JSONObject> {

	private static final String TAG = "HttpAsyncConnection";
	private static final boolean DEBUG = false;
	
	private AsyncConnectionListener mCallback;
	protected AsyncConnectionWorkListener mWorkerCallback;
	protected Context mContext;
	protected String mUrl;
	/**
	 * This is read in both onPreExecute and onPostExecute, so it must be set before execute is
	 * called.
	 */
	protected boolean showProgressDialog = true;
	private CustomProgressDialog mDialog;
	/**
	 * This is set in onPreExecute and used to log the total time from start to delivery.
	 */
	private long syncTime;
	
	/* when set, errors are not reported to ACRA */
	private boolean ignoreLogging = false;
	
	public HttpAsyncConnection(Context context, String Url, AsyncConnectionListener Callback) {
		mCallback = Callback;
		mUrl = Url;
		Log.i(TAG, String.format("accessing: %s", mUrl));
		this.mContext = context;
	}
	
	public HttpAsyncConnection(Context context, String Url, AsyncConnectionListener Callback, boolean ignoreLogging) {
		mCallback = Callback;
		mUrl = Url;
		Log.i(TAG, String.format("accessing: %s", mUrl));
		this.mContext = context;
		this.ignoreLogging = ignoreLogging;
	}
	
	/**
	 * The same listener fills both fields, so OnAfterRequest runs on the background thread and
	 * OnHttpRequestComplete later runs on the UI thread.
	 */
	public HttpAsyncConnection(Context context, String Url, AsyncConnectionWorkListener Callback) {
		mWorkerCallback = Callback;
		mCallback = Callback;
		mUrl = Url;
		Log.i(TAG, String.format("accessing: %s", mUrl));
		this.mContext = context;
	}
	
	/**
	 * Returns this so calls can be chained, as in new HttpAsyncConnection(ctx, url,
	 * cb).setShowProgressDialog(false).execute(map).
	 */
	public HttpAsyncConnection setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		syncTime = System.currentTimeMillis();
		if (mCallback != null) {
			mCallback.OnHttpBeforeRequest();
		}
		if ((mContext != null) && showProgressDialog) {
			mDialog = CustomProgressDialog.show(mContext);
		}
	}

	@Override
	protected JSONObject doInBackground(Map... params) {
		Stopwatch sw = new Stopwatch("HttpAsyncConnection_online");
		
		// Trace of a reset on both tries: the first try sets recall, and 1 > 0 passes with resets
		// now 0. The second try sets recall again, but 0 > 0 fails, so there are at most two
		// attempts.
		int resets = 1;
		boolean recall = false;
		
		// a reset or timed out connection is retried once
		do {
			try {
				// Only the first map is sent, and the finally block still logs the elapsed time
				// after a successful return.
				return doWork(params[0]);
			} catch (JSONException e) {
			  e.printStackTrace();
				  if (!ignoreLogging){
					  ACRA.getErrorReporter().handleSilentException(e);
				  }
			} catch (SocketException e) {
			  e.printStackTrace();
				  if (!ignoreLogging){
					  ACRA.getErrorReporter().handleSilentException(e);
				  }
			  
			  String message = e.getMessage();
			  recall = message.contains("ECONNRESET") || message.contains("ETIMEDOUT");
			} finally {
			  sw.logElapsedTime();
			}
		} while (recall && resets-- > 0);
		
		// This is reached when retries run out or after a JSONException.
		return null;	
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		super.onPostExecute(response);
		try {
			if(showProgressDialog){
				if (mContext != null) {
					// The dialog exists only if a context was present in onPreExecute, and any
					// exception here is logged without blocking delivery.
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
				  if (!ignoreLogging){
					  ACRA.getErrorReporter().handleSilentException(e);
				  }
		}
		
		// This times only the listener callback, while syncTime covers the whole run.
		long time = System.currentTimeMillis();
		if (mCallback != null) {
			mCallback.OnHttpRequestComplete(response);
		}
		Log.i(TAG, String.format("\nafter sync: %dms\nsync total time: %dms",
				System.currentTimeMillis() - time,
				System.currentTimeMillis() - syncTime));
	}
	
	private JSONObject doWork(Map params) throws SocketException, JSONException  {
		
		try {
			if(mContext!=null){	
				// The device is checked before any connection is opened, and a JSONException from
				// these puts is caught by the handler below.
				if(!Utils.isOnline(mContext)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Type", 1);
					jsonObject.put("Message", "Dispozitivul nu este conectat la internet! Reincercati!");
					jsonObject.put("Data", null);
					return jsonObject;
				}
			}
			long timerStart = System.currentTimeMillis();
			
			JSONObject jsonParams = new JSONObject(params);
			String encodedString = jsonParams.toString();
			// Bytes are counted, not characters, because the fixed streaming length below must
			// match the body exactly.
			byte[] encodedBytes = encodedString.getBytes("utf-8");
			
			URL url = new URL(mUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The connect timeout is 5 seconds and the read timeout is 200 seconds.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(200000); // milliseconds
			connection.setDoInput(true);
			connection.setDoOutput(true);
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8;");
	        connection.addRequestProperty("Cache-Control", "no-cache");
	        if ((Build.VERSION.SDK != null) && (Build.VERSION.SDK_INT > 13)) {
	        	connection.setRequestProperty("Connection", "close");
	        }   
			connection.setFixedLengthStreamingMode(encodedBytes.length);
			
			connection.setUseCaches(false);
	        
			connection.connect();
	
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.write(encodedBytes);
			wr.flush();
			wr.close();
	
			int responseCode = connection.getResponseCode();
			
			long contentLength = -1;
			try {
				Log.i(TAG, connection.getHeaderFields().toString());
				// The length stays -1 when the header is absent, and it is only logged, so parse
				// failures here do not stop the request.
				if (connection.getHeaderField("Content-Length") != null) {
					contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
				}
				Log.i(TAG, "content-length: " + contentLength);
			} catch (Exception e) {
				e.printStackTrace();
					  if (!ignoreLogging){
						  ACRA.getErrorReporter().handleSilentException(e);
					  }
			}

			connection.getResponseMessage();
	
			StringBuilder sb = new StringBuilder();				
			BufferedReader reader = null;
			try {
				// For status 400 and above, the error stream is read when one exists, so the
				// server's error text reaches the result.
				reader = new BufferedReader(new InputStreamReader((responseCode >= 400 && connection.getErrorStream() != null) ? connection.getErrorStream() : connection.getInputStream(), "utf-8"));								
				String line = null;
				while ((line = reader.readLine()) != null)
		        {
	              sb.append(line + "\n");
	            }
			} catch (Exception e) {
				e.printStackTrace();

					  if (!ignoreLogging){
						  ACRA.getErrorReporter().handleSilentException(e);
					  }
			}	finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
							  if (!ignoreLogging){
								  ACRA.getErrorReporter().handleSilentException(e);
							  }
					}
				}

			}
			
			connection.disconnect();
			Log.i("SyncTimer", String.format("connection time %dms", (System.currentTimeMillis() - timerStart)));		
			JSONObject result = null;
			// A "d" member holds the real payload as a JSON string, so {"d":"{\"Type\":0}"} yields
			// {"Type":0}.
			if (responseCode == HttpURLConnection.HTTP_OK) {						
					JSONObject parentObj = new JSONObject(sb.toString());
					if (parentObj.has("d")) {
						result = new JSONObject(parentObj.getString("d"));
					} else {
						result = parentObj;
					}
						
					// This runs on the background thread, before onPostExecute delivers the same
					// object.
					if (mWorkerCallback != null) {
						mWorkerCallback.OnAfterRequest(result);
					}
			} else {
				// A non-200 reply with an empty body gives null.
				if (sb.length() > 0) {
					result = new JSONObject();
					result.put("Type", 1);
					result.put("Message", sb);
				}
			}
			return result;
		} catch (JSONException e) {
			Log.e(TAG, "JSONException while parsing parameters: " + e.getMessage());
		} catch (SocketException e) {
			throw e;
		} catch (SocketTimeoutException e){
			e.printStackTrace();
				  if (!ignoreLogging){
					  ACRA.getErrorReporter().handleSilentException(e);
				  }
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Type", 1);
			jsonObject.put("Message", "S-a depasit timpul de asteptare! Reincercati!");
			jsonObject.put("Data", null);
			return jsonObject;
		}catch (IOException e) {
			e.printStackTrace();
				  if (!ignoreLogging){
					  ACRA.getErrorReporter().handleSilentException(e);
				  }
		} 
		return null;
	}
	
	public interface AsyncConnectionListener {
		public void OnHttpBeforeRequest();
		public void OnHttpRequestComplete(JSONObject response);
	}
	
	/**
	 * OnAfterRequest is called only for HTTP 200 replies.
	 */
	public interface AsyncConnectionWorkListener extends AsyncConnectionListener {
		public void OnAfterRequest(JSONObject response);
	}
}
