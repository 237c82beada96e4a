/*
 * Posts a zone-config request for the stored device id to the sync API on a background thread and
 * parses the protobuf reply into entities of responseClass, kept for getResult. A spinner dialog
 * shown in onPreExecute is dismissed in onPostExecute. onPostExecute passes an exception returned
 * by the worker to onError and treats anything else as success. Failures travel as the background
 * result, not through a field.
 */
package com.velritia.sfa.tasks.bo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.IProtoReaderEntity;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.ApiServiceClient;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cyvetix.protobufdata.ProtoBufDataReader;

public class GetServerDataTask<TResponse extends IProtoReaderEntity> {
	protected Context context;
	private Class<TResponse> responseClass;
	/**
	 * Filled on the worker thread; read it only after the listener's onPostExecute, and expect
	 * null when the reply was null.
	 */
	private List<TResponse> response;
	private ProgressDialog pd;

	private TaskCompletionListener listener;
	private BinderInfo[] binderIndexes;
	private AsyncTask<Void, Void, Object> workerAsyncTask;

	public GetServerDataTask(Context context, Class<TResponse> responseClass) {
		this.context = context;
		this.responseClass = responseClass;

		workerAsyncTask = new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				pd = new ProgressDialog(context);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("Incarcare date ... ");
				pd.show();
			}

			@Override
			protected Object doInBackground(Void... params) {
				byte[] data;
				try {
					data = getRequestData();
					// A null reply counts as success with no entities: the listener gets
					// onPostExecute and getResult returns null.
					if (data == null) {
						return null;
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					return e1;
				} catch (WebServiceException e1) {
					e1.printStackTrace();
					return e1;
				} catch (IOException e1) {
					e1.printStackTrace();
					return e1;
				}

				response = new ArrayList<TResponse>();

				ProtoBufDataReader r = null;
				ByteArrayInputStream bais = null;

				SFA.get().getDB().beginTransaction();
				try {
					bais = new ByteArrayInputStream(data);
					r = new ProtoBufDataReader(bais);

					// Rows of every result set go into the same list, each loaded into a fresh
					// entity.
					do {
						while (r.Read()) {
							TResponse z = newEntity();
							z.loadFromReader(r);
							response.add(z);

						}
					} while (r.NextResult());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Utils.handleSilentException(e);
					return e;
				} catch (IOException e) {
					e.printStackTrace();
					Utils.handleSilentException(e);
					return e;
				} finally {
					if (bais != null) {
						try {
							bais.close();
						} catch (IOException e) {
							e.printStackTrace();
							Utils.handleSilentException(e);
						}
					}
					if (r != null) {
						r.Close();
					}
					SFA.get().getDB().endTransaction();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				pd.dismiss();

				if (listener != null) {
					// doInBackground returns the exception on failure and null on success, so the
					// type check chooses the callback.
					if (result instanceof Exception) {
						listener.onError((Exception) result);
					} else {
						listener.onPostExecute();
					}
				}
			}
		};
	}

	/**
	 * An AsyncTask runs once, so each instance may be executed once.
	 */
	public void execute() {
		workerAsyncTask.execute();
	}

	public void setTaskCompletitionListener(TaskCompletionListener listener) {
		this.listener = listener;
	}

	private byte[] getRequestData() throws InterruptedException, WebServiceException, IOException {

		ApiServiceClient client = new ApiServiceClient(SFA.get().getApiAdress());

		// The raw reply bytes are parsed as is; unlike BulkInsertsTask, they are not decompressed
		// first.
		byte[] responseData = client.post(Utils.getApiActionUri("SyncService", getMethodName()), getRequest(), byte[].class);

		return responseData;
	}

	private String getMethodName() {
		return "GetZoneConfigForDeviceUse";
	}

	private Object getRequest() {
		dto.ZoneConfigForDeviceUseRequest request = new dto.ZoneConfigForDeviceUseRequest();
		request.DeviceId = SFA.get().getStoredDeviceId();

		return request;
	}

	public List<TResponse> getResult() {
		return response;
	}

	/**
	 * responseClass must have a constructor that Utils.newInstance can use.
	 */
	private TResponse newEntity() {
		// responseClass must have a constructor that Utils.newInstance can use.
		return Utils.newInstance(responseClass);
	}
}
