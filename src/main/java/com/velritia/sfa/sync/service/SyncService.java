/*
 * Runs the periodic sync work as an Android service and offers a Binder interface that other
 * components use to register callbacks. Each start command launches a Worker thread unless one is
 * still running. When the device is online, the Worker first asks the database content provider
 * whether payments wait to be posted and posts them, then fetches back office elements. Bound
 * clients reach the IRemoteSyncService stub, whose register and unregister calls update the
 * callback list and notify every registered callback. The static stocksAreInUse flag, written
 * through the stub under stocksLockObject, is shared with the rest of the process.
 */
package com.velritia.sfa.sync.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.ServerGetBackOfficeElementsAsync;
import com.velritia.sfa.sync.ServerPostFrontOfficeElements;
import com.velritia.sfa.sync.datasets.EmptyObjectException;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParserException;

public class SyncService extends Service {
    private static final String TAG = SyncService.class.getName();
    /**
     * Incremented before each back office sync, so the first sync in the process gets id 1;
     * because it is static, the count carries across service instances.
     */
    private static int syncId = 0;

    /**
     * Public, so other code can synchronize on the same object when it touches the stocks flag.
     */
    public static Object stocksLockObject = new Object();
    private static Boolean stocksAreInUse = false;

    public static boolean getStocksAreInUse() {
        return stocksAreInUse;
    }

    private Thread workthread;
    int mStartMode; // indicates how to behave if the service is killed
    /**
     * Caches the binder returned for each bind action, so repeated binds with the same action get
     * the same object.
     */
    private ConcurrentHashMap<String, IBinder> binders = new ConcurrentHashMap<String, IBinder>();
    /**
     * Registration names, stored as both key and value, so registering the same name twice keeps a
     * single entry.
     */
    private ConcurrentHashMap<String, String> registrations = new ConcurrentHashMap<String, String>();
    boolean mAllowRebind; // indicates whether onRebind should be used
    /**
     * Counts start requests refused while a worker was alive, and is reset only when a replacement
     * worker is allowed.
     */
    private int workThreadBusyCount = 0;

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (canStartNewWorkthread()) {
            workthread = new Thread(new Worker(this, getApplicationContext()));
            workthread.start();
        }
        return mStartMode;
    }

    /**
     * With a worker alive, calls 1 to 9 raise the count from 0 to 9 and return false. The 10th
     * call sees 9 > 8, resets the count and returns true, which starts a new worker without
     * stopping the old one.
     */
    private boolean canStartNewWorkthread(){
        if (workthread == null || workthread.isAlive() == false) {
            return true;
        } else {

            // a busy worker is replaced only after repeated start requests
            if (workThreadBusyCount > 8) {
                workThreadBusyCount = 0;
                return true;
            } else {
                workThreadBusyCount++;
                return false;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder retval = null;
        // A null intent or action, or an action other than the IRemoteSyncService class name,
        // yields null, and nothing is cached for it.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                retval = binders.get(action);
                if (retval == null) {
                    if (IRemoteSyncService.class.getName().equals(action)) {
                        retval = mRemoteBinder;
                    }
                    if (retval != null) {
                        binders.put(action, retval);
                    }
                }
            }
        }
        return retval;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onDestroy() {
        this.registrations.clear();
        super.onDestroy();
    }

    protected void broadcast(String msg) {
    	// beginBroadcast must be paired with finishBroadcast; a callback that throws
    	// RemoteException is skipped so the others still get the call.
    	final int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
        	try {
				callbacks.getBroadcastItem(i).valueChanged(0);
			} catch (RemoteException e) {
			}
        }
        callbacks.finishBroadcast();
    }

	/** our working thread.
     * it posts pending payments and fetches the back office elements
     * when the device is online.
     */
    class Worker implements Runnable {

        SyncService service;
        Context context;

        public Worker(SyncService service, Context context) {
            super();
            this.service = service;
            this.context = context;
        }

        @Override
        public void run() {
            // A Looper is prepared because the sync classes may create handlers. The looper is
            // told to quit once the work is done, so Looper.loop returns and this thread ends.
            Looper.prepare();
            // When the device is offline, the thread does no work and ends.
            if (Utils.isOnline(context)) {
                doWork();
            }
            Looper.myLooper().quit();
            Looper.loop();
        }

        private void doWork() {
        	// Payments are posted before the back office fetch starts.
        	trySyncPayments();

            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this.context);

            // An unset device id is passed on as an empty string.
            String deviceId = sharedPreferences.getString("com.velritia.sfa.DEVICE_ID", "");
            sharedPreferences.getString("com.velritia.sfa.SERVER_ADDRESS", "");

            ServerGetBackOfficeElementsAsync sync =
                    new ServerGetBackOfficeElementsAsync(this.context, deviceId, true, ++syncId);

            try {
                // processResult runs right after execute on this worker thread; an exception from
                // either is reported silently and ends this run.
                sync.execute();
                sync.processResult();
            } catch (IOException e) {
                e.printStackTrace();
                Utils.handleSilentException(e);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                Utils.handleSilentException(e);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.handleSilentException(e);
            }
        }

        /**
         * Posts payments if the content provider reports any waiting to be posted
         */
        public void trySyncPayments() {
            Bundle response =
                    context.getContentResolver()
                            .call(Uri.parse("content://com.velritia.sfa.db.DbProvider"),
                                    "checkIfExistsAsyncPaymentsToPost",
                                    null,
                                    null);

            // The provider reports failure through an exception entry holding a Serializable
            // Throwable, which is wrapped and reported. A null bundle does nothing, and a missing
            // responseData reads as false.
            if (response != null && response.keySet().contains("exception")) {
                Utils.handleSilentException(new Exception((Throwable) response.getSerializable("exception")));
            } else if (response != null) {
                if (response.getBoolean("responseData")) {
                    syncPayments();
                }
            }

        }

        public void syncPayments() {
            try {
                ServerPostFrontOfficeElements service =
                        new ServerPostFrontOfficeElements(this.context,
                                SFA.getContetntProvider_ApiAddress(this.context),
                                SFA.get().getStoredDeviceId(),
                                3,
                                null);
                // An EmptyObjectException from construction or execute is swallowed without
                // reporting, while other exceptions are reported silently.
                service.execute();
            } catch (IOException e) {
                e.printStackTrace();
                Utils.handleSilentException(e);
            } catch (EmptyObjectException e) {

            } catch (Exception e) {
                e.printStackTrace();
                Utils.handleSilentException(e);
            }
        }
    }

    /**
     * Local implementation allows access to the underlying service object
     */
    public class LocalSyncBinder extends Binder {
        private static final String TAG = "syncs.SyncService.MyBinder";

        /**
         * Lets a caller in the same process reach the service object directly.
         */
        public SyncService getService() {
            Log.d(TAG, "getService");
            return SyncService.this;
        }
    }
    private final IBinder mBinder = new LocalSyncBinder();

    /**
     * Holds the clients' callbacks; RemoteCallbackList drops a callback when its process dies.
     */
    final RemoteCallbackList<IRemoteSyncServiceCallback> callbacks = new RemoteCallbackList<IRemoteSyncServiceCallback>();

    private final IRemoteSyncService.Stub mRemoteBinder = new IRemoteSyncService.Stub() {

        public int getPid() {
            return android.os.Process.myPid();
        }

        // Writes the static flag under stocksLockObject, while getStocksAreInUse reads it without
        // that lock.
        public void setStocksAreInUse(boolean value) {
            synchronized (stocksLockObject) {
                stocksAreInUse = value;
            }
        }

        public void register(String registrationName, IRemoteSyncServiceCallback cb) throws RemoteException {
            // A null name is rejected with RemoteException. The callback is optional, and when
            // given it gets a direct message before the broadcast, which reaches all callbacks,
            // itself included.
            if (registrationName == null) {
                throw new RemoteException();
            }
            registrations.put(registrationName, registrationName);
            if (cb != null) {
	            callbacks.register(cb);
	            cb.message("Registration successful");
            }
            broadcast(registrationName + "entered");
        }

        public void unregister(String registrationName, IRemoteSyncServiceCallback cb) throws RemoteException {
            if (registrationName == null) {
                throw new RemoteException();
            }
            registrations.remove(registrationName);
            if (cb != null) {
	            // The leaving callback is messaged before it is removed, so it still receives that
	            // message but not the broadcast that follows.
	            cb.message("Unregistration successful");
	            callbacks.unregister(cb);
            }
            broadcast(registrationName + "left");
        }

		@Override
		public String getServerIdentifier() throws RemoteException {
			return null;
		}

	};
}
