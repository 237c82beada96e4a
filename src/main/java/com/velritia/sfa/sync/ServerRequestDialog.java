/*
 * Shows a non-cancelable, indeterminate dialog for the whole request, so the user cannot leave it
 * half way. The listener's onPreExecute runs before the dialog appears. onPostExecute calls
 * exactly one of the two outcome callbacks.
 */
package com.velritia.sfa.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velritia.sfa.sync.client.IRemoteClient;

/**
 * Runs a sync client in the background behind a progress dialog: execute, then processResult.
 * The listener hears the result, or the exception that stopped the request, on the UI thread.
 */
public class ServerRequestDialog {

	public static void show(Context context, String title, String message, final IRemoteClient client, final SoapRequestListener listener) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

		new AsyncTask<Void, Void, Object>() {
			// Written on the worker thread and read in onPostExecute. AsyncTask orders these two
			// steps, so the value is visible without extra locking.
			private Exception error;

			@Override
			protected void onPreExecute() {
				listener.onPreExecute();
				dialog.show();
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					client.execute();
					return client.processResult();
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// Dismissed only while showing, so a dialog that is already gone is not touched
				// again.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (error != null) {
					listener.onRequestError(error);
				} else {
					listener.onRequestCompleted(result);
				}
			}
		}.execute();
	}
}
