/*
 * Builds the sync screen, wires its three buttons to complete download, incremental download and
 * upload, and shows device, server and pending-document count. Every request goes through request,
 * which runs a client behind ServerRequestDialog and calls a follow-up Runnable on success. Upload
 * chains two requests, so the document status is fetched only after a successful post.
 */
package com.velritia.sfa.sync;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.TFragment;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.sync.client.IRemoteClient;
import com.velritia.sfa.sync.datasets.EmptyObjectException;
import com.velritia.sfa.tasks.DbSynchronizer;

import java.io.IOException;

/**
 * Sincronizare tab: downloads the back-office data (complete, or what changed since the last
 * import), or sends the documents not sent yet and reads back their state; each request shows its
 * progress, and its result stays on the screen.
 */
public class SyncActivity extends TFragment {

	private TextView syncInfo;
	/**
	 * Cleared when each request starts and set by showResult when it ends.
	 */
	private TextView syncResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sync_layout, container, false);
		syncInfo = (TextView) view.findViewById(R.id.syncInfo);
		syncResult = (TextView) view.findViewById(R.id.syncResult);
		view.findViewById(R.id.btnSyncComplete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(true);
			}
		});
		view.findViewById(R.id.btnSyncIncremental).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(false);
			}
		});
		view.findViewById(R.id.btnSyncUpload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.t_sincronizare);
		refreshInfo();
	}

	private String getDeviceId() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("com.velritia.sfa.DEVICE_ID", "");
	}

	private void refreshInfo() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Counts every UnitOfWork row still in state None, which are the rows a mode-0 upload
		// starts from.
		long pending = DatabaseUtils.queryNumEntries(SFA.get().getDB(), "UnitOfWork", "ObjectState = ?", new String[] { "None" });
		syncInfo.setText("Dispozitiv: " + prefs.getString("com.velritia.sfa.DEVICE_ID_AND_NAME", "")
				+ "\nServer: " + SFA.get().getServerAdress()
				+ "\nDocumente netrimise: " + pending);
	}

	private void showResult(String text) {
		syncResult.setText(text);
		refreshInfo();
	}

	/**
	 * Download and import run while DbSynchronizer is held, so no other import writes the same
	 * tables meanwhile.
	 */
	private void download(final boolean completeMode) {
		// true asks the download to confirm the import.
		final IRemoteClient client = new ServerGetBackOfficeElements(getActivity(), getDeviceId(), true, completeMode);
		// Wraps the client so that only execute holds the lock, and processResult runs after
		// unlock. A failure in execute still releases the lock through finally.
		IRemoteClient locked = new IRemoteClient() {
			@Override
			public void execute() throws Exception {
				DbSynchronizer.lock();
				try {
					client.execute();
				} finally {
					DbSynchronizer.unlock();
				}
			}

			@Override
			public Object processResult() {
				return client.processResult();
			}
		};
		request(locked, getString(R.string.sync_get_bo_elements_text_usual), getString(R.string.sync_get_bo_elements_text_error), new Runnable() {
			@Override
			public void run() {
				// The back office may have changed the parameters.
				Params.load();
				showResult(completeMode ? "Sincronizarea completa s-a incheiat." : "Sincronizarea incrementala s-a incheiat.");
			}
		});
	}

	private void upload() {
		ServerPostFrontOfficeElements client;
		try {
			// Built on the UI thread because the constructor already reads the database and packs
			// the requests. An empty queue is therefore reported without ever showing a dialog.
			client = new ServerPostFrontOfficeElements(getActivity(), SFA.get().getApiAdress(), getDeviceId(), 0, null);
		} catch (EmptyObjectException e) {
			showResult("Nu exista documente de trimis.");
			return;
		} catch (IOException e) {
			showResult(getString(R.string.sync_post_fo_elements_text_error_internal) + " " + e.getMessage());
			return;
		}
		// The status fetch starts only from the success callback, so a failed post never reads
		// statuses. The screen then shows the error text of whichever step failed.
		request(client, "Se trimit documentele...", getString(R.string.sync_post_fo_elements_text_error_internal), new Runnable() {
			@Override
			public void run() {
				// The state the back office gave the documents (accepted or rejected).
				request(new ServerGetBackOfficeStatus(getActivity(), getDeviceId()), "Se preia starea documentelor...",
						getString(R.string.sync_get_bo_elements_text_error), new Runnable() {
					@Override
					public void run() {
						showResult("Documentele au fost trimise.");
					}
				});
			}
		});
	}

	private void request(IRemoteClient client, String message, final String errorText, final Runnable onDone) {
		ServerRequestDialog.show(getActivity(), getString(R.string.sync_fo_bo_title), message, client, new SoapRequestListener() {
			@Override
			public void onRequestCompleted(Object result) {
				// Callbacks can arrive after the fragment is detached. getString and the next
				// request need an attached activity, so the result is dropped in that case.
				if (isAdded())
					onDone.run();
			}

			@Override
			public void onRequestError(Exception e) {
				if (isAdded())
					showResult(errorText + " " + e.getMessage());
			}

			@Override
			public void onPreExecute() {
				// Runs before any isAdded check and clears the previous result as the new request
				// starts.
				syncResult.setText("");
			}
		});
	}
}
