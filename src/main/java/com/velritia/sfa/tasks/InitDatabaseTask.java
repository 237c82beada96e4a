/*
 * Opens the database and loads parameters on a background thread behind a non-cancelable progress
 * dialog whose text follows migration broadcasts. The receiver is registered on the application
 * object in onPreExecute and unregistered in onPostExecute. onPostExecute then either shows the
 * error and finishes the activity, or calls runAfterDatabaseCheck. setActivity must be called
 * before execute, since the dialog and results use the activity.
 */
package com.velritia.sfa.tasks;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.velritia.sfa.LoginActivity;
import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;

public class InitDatabaseTask extends AsyncTask<Void, String, Exception> {
	private LoginActivity activity;
	private ProgressDialog dialog;
	private DatabaseMigrationInfoReceiver receiver;

	public void setActivity(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		receiver = new DatabaseMigrationInfoReceiver();
		SFA.get().registerReceiver(receiver, new IntentFilter("com.velritia.sfa.DB_MIGRATION_INFO"));		
		
		// The dialog is indeterminate and not cancelable, so the empty cancel listener has nothing
		// to handle.
		dialog = ProgressDialog.show(activity, "Initializare date!", "Procesare...", true, false, new OnCancelListener() {				
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});		
	}
	
	@Override
	protected Exception doInBackground(Void... params) {
		// Failures are returned rather than thrown, so the UI thread can show their message.
		Exception errorOnInit = null;
		try {
			SFA.get().getDB();
			Params.load();				
		} catch (Exception e) {
			errorOnInit = e;
			e.printStackTrace();
		}
		return errorOnInit;
	}
	
	@Override
	protected void onPostExecute(final Exception error) {
		super.onPostExecute(error);
		SFA.get().unregisterReceiver(receiver);							
		dialog.dismiss();
		dialog = null;
		if (error != null) {
			Utils.showMessage(activity, error.getMessage(), "Eroare creare baza de date!", new Runnable() {								
				@Override
				public void run() {
					activity.finish();	
				}					
			});	
		}
		else {
			activity.runAfterDatabaseCheck();
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// The receiver calls this directly instead of using publishProgress, and an empty array
		// leaves the message unchanged.
		if (values.length != 0) 
			dialog.setMessage(values[0]);
	}

	public class DatabaseMigrationInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "message" extra of each migration broadcast becomes the dialog text.
			onProgressUpdate(intent.getStringExtra("message"));
		}
	}
}
