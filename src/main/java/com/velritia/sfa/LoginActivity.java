/*
 * Serves as a login screen plus static helpers for other screens: MD5 hashing, a background
 * device-change post, error display and stopping SyncService. onClickLogin compares the MD5 of the
 * typed password with the preference stored under the user name, saves the name and hands over to
 * InitDatabaseTask. runAfterDatabaseCheck then starts a version check and replaces this screen
 * with HomeTabActivity.
 */
package com.velritia.sfa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.sync.service.SyncService;
import com.velritia.sfa.tasks.InitDatabaseTask;
import com.velritia.sfa.webapiclient.ApiServiceClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Launcher: checks the user against the credentials the Options tab stored (the user name as key,
 * the MD5 of the password as value), creates or migrates the database, then opens the Home screen.
 * A device never configured (no device id stored) lets the agent in, so the Options tab can be
 * reached to configure it.
 */
public class LoginActivity extends TActivityBase {

	private EditText userEditText;
	private EditText passEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		userEditText = (EditText) findViewById(R.id.login_user);
		passEditText = (EditText) findViewById(R.id.login_password);
		// Prefills the last user name that onClickLogin saved, or an empty field on first run.
		userEditText.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("com.velritia.sfa.USER_NAME", ""));

		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogin();
			}
		});
	}

	private void onClickLogin() {
		String user = userEditText.getText().toString().trim();
		// Both fields are trimmed, so leading or trailing spaces in a password are never part of
		// the hash that is compared.
		String pass = passEditText.getText().toString().trim();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Only a non-empty device id turns the check on; with none stored, any user and password
		// pass.
		boolean configured = !TextUtils.isEmpty(sharedPrefs.getString("com.velritia.sfa.DEVICE_ID", ""));
		// An unknown user gives null from getString, which never equals the non-null hash from
		// getStringMD5, so the login is rejected.
		if (configured && !TextUtils.equals(sharedPrefs.getString(user, null), getStringMD5(pass))) {
			Toast.makeText(this, R.string.error_invalid_user_pass, Toast.LENGTH_LONG).show();
			return;
		}
		// commit() writes synchronously, so the name is stored before the task starts and the next
		// onCreate shows it.
		sharedPrefs.edit().putString("com.velritia.sfa.USER_NAME", user).commit();

		InitDatabaseTask task = new InitDatabaseTask();
		task.setActivity(this);
		task.execute();
	}

	/**
	 * The database is ready and the parameters loaded: look for a newer version of the app on the
	 * server and open the Home screen.
	 */
	public void runAfterDatabaseCheck() {
		// Falls back to an empty version name if the package lookup fails, and the version check
		// still runs.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CheckVersionTask checkVersion = new CheckVersionTask(this, versionName);
		checkVersion.execute(checkVersion.getRemoteVersionLocation());

		// The version check's execute() is not waited on; Home opens at once, and finish() takes
		// login off the back stack.
		startActivity(new Intent(this, HomeTabActivity.class));
		finish();
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String getStringMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the signed byte non-negative so that %02x gives two digits; for
				// example byte -1 gives ff rather than a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked; every Java platform must provide MD5
			// and UTF-8.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Tells the back office (url as entered in Options) that this device now uses deviceId instead
	 * of oldDeviceId. Runs in the background; the answer is not waited for.
	 */
	public static void setServerDeviceInUse(Context context, final String url, final String deviceId, final String oldDeviceId) {
		// Each call starts its own thread, and failures are only printed and passed to
		// Utils.handleSilentException, so the caller never learns whether the server took the
		// change.
		new Thread(new Runnable() {
			@Override
			public void run() {
				dto.SetDeviceInUse request = new dto.SetDeviceInUse();
				request.DeviceId = deviceId;
				request.OldDeviceId = oldDeviceId;
				try {
					new ApiServiceClient(SFA.getApiAdress(url)).post(Utils.getApiActionUri("SyncService", "SetDeviceInUse"), request);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.handleSilentException(e);
				}
			}
		}).start();
	}

	/** Shows a failed server request: the screen's message as title, the error as text. */
	public static void treatException(Context context, Exception e, int msgResId) {
		e.printStackTrace();
		Utils.showMessage(context, e.getMessage(), context.getString(msgResId), null);
	}

	/** Stops the background synchronisation (SyncService and its worker thread). */
	public static void stopSyncThread() {
		// If SyncService is not running, stopService just returns false, so this can be called at
		// any time.
		SFA.get().stopService(new Intent(SFA.get(), SyncService.class));
	}
}
