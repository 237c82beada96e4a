/*
 * Static helpers around a failed request: needConfigure recognises a missing network,
 * doConnectivityActions decides what to do, and executeRetryTask polls on the main thread until
 * the network returns. A single pending retry is shared by the whole app through a static field,
 * so starting a new request or a new retry cancels the previous one.
 */
package com.velritia.sfa.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.velritia.sfa.R;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Utils;

/**
 * What a screen does when a request fails for want of a network (SFA_ConnectivityActions): with
 * the parameter set, offer the network settings, then retry once the device is back online.
 */
public class ConnectivityActions {

	private static final int RETRY_TRIES = 10;
	private static final long RETRY_DELAY_MS = 1000;

	/**
	 * Bound to the main looper, so the retry and cancel runnables always run on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable pendingRetry;

	/**
	 * A new request starts afresh: a retry still waiting from an earlier attempt is dropped.
	 */
	public static void checkPreRequestActions(Activity activity) {
		if (pendingRetry != null) {
			handler.removeCallbacks(pendingRetry);
			pendingRetry = null;
		}
	}

	public static boolean needConfigure(Exception e) {
		return e instanceof NoConnectivityException;
	}

	/**
	 * Returns 1 when the device is online again (start the request again), 0 when no action is
	 * configured (the caller tells the user), 2 when the user is asked to open the network
	 * settings; the activity then gets requestCode back, or cancel runs.
	 */
	public static int doConnectivityActions(final Activity activity, final int requestCode, Runnable retry, final Runnable cancel) {
		if (Utils.isOnline(activity)) {
			return 1;
		}
		// A zero parameter turns the whole feature off, even while offline.
		if (FastParams.getCONNECTIVITY_ACTIONS() == 0) {
			return 0;
		}
		// Not cancelable, so the dialog ends only through one of its two buttons.
		new AlertDialog.Builder(activity)
				.setMessage(R.string.sync_connectivity_open_settings)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancel.run();
					}
				})
				.show();
		return 2;
	}

	/**
	 * Back from the settings the network may take a few seconds: retry as soon as the device is
	 * online, or give up (cancel, when given) after about ten seconds.
	 */
	public static void executeRetryTask(final Activity activity, final Runnable retry, final Runnable cancel) {
		// A retry still waiting from an earlier call is cancelled before the new one is stored.
		checkPreRequestActions(activity);
		pendingRetry = new Runnable() {
			private int tries = 0;

			@Override
			public void run() {
				if (Utils.isOnline(activity)) {
					pendingRetry = null;
					retry.run();
				} else if (++tries < RETRY_TRIES) {
					handler.postDelayed(this, RETRY_DELAY_MS);
				} else {
					pendingRetry = null;
					if (cancel != null) {
						cancel.run();
					}
				}
			}
		};
		handler.post(pendingRetry);
	}
}
