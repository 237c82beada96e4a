/*
 * Base for sync clients that checks the device's network before each run. The constructor creates
 * the ApiServiceClient and attaches an exception logger. The logger writes the failure's cause
 * class, the errno on API 21 and later, and the active network's state through P.inf. execute
 * first calls checkNetworkAndThrow, which throws NoConnectivityException when there is no active,
 * available, connected network, and only then calls the subclass's internalExecute, where
 * sessionId and responseData are filled.
 */
package com.velritia.sfa.sync.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.system.ErrnoException;

import com.velritia.sfa.P;
import com.velritia.sfa.SFA;
import com.velritia.sfa.db.IRequestLog;
import com.velritia.sfa.sync.NoConnectivityException;
import com.velritia.sfa.webapiclient.ApiServiceClient;
import com.velritia.sfa.webapiclient.IExceptionLog;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SyncClient implements IRemoteClient {
    protected String sessionId;
    protected ArrayList<byte[]> responseData;
    protected ApiServiceClient client;
    private String url;
    private Context context;

    public SyncClient(Context context, String url) {
        this.context = context;
        this.url = url;
        this.client = new ApiServiceClient(url);
        this.client.setLogger(new IExceptionLog() {

            @Override
            public void log(Throwable e) {
                // Cause details are logged first, as a separate P.inf line from the network state
                // that follows.
                showInfo(e);

                StringBuilder sb = new StringBuilder();
                // The connectivity service is looked up through SFA.get() rather than the
                // constructor's context. A missing service or a missing active network is written
                // as text instead of being dereferenced.
                ConnectivityManager cm = (ConnectivityManager) SFA.get().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null) {
                        sb.append("TypeName: " + ni.getTypeName());
                        sb.append(" ExtraInfo: " + ni.getExtraInfo());
                        sb.append(" IsFailover: " + Boolean.toString(ni.isFailover()));
                        sb.append(" IsAvailable: " + Boolean.toString(ni.isAvailable()));
                        sb.append(" IsConnected: " + Boolean.toString(ni.isConnected()));
                        sb.append(" IsConnectedOrConnecting: " + Boolean.toString(ni.isConnectedOrConnecting()));
                        sb.append(" Reason: " + ni.getReason());
                    } else {
                        sb.append("ActiveNetworkInfo is null");
                    }
                } else {
                    sb.append("ConnectivityManager is null");
                }

                P.inf(sb.toString());
            }

            private void showInfo(Throwable e) {
                StringBuilder sb = new StringBuilder();
                // Nothing is logged when the throwable has no cause, because both details need a
                // cause and an empty builder is skipped.
                if (e.getCause() != null) {
                    sb.append("ExceptionCause " + e.getCause().getClass().getName());
                }
                // ErrnoException exists only from API 21 (Lollipop), so the errno check sits
                // behind this version test; on older devices only the cause class is logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showInfoMin21(e, sb);
                }
                if (sb.length() != 0) {
                    P.inf(sb.toString());
                }
            }

            @SuppressLint("NewApi")
            private void showInfoMin21(Throwable e, StringBuilder sb) {
                // With an ErrnoException cause the logged line reads "ExceptionCause
                // android.system.ErrnoException errno: N"; the leading space separates it from the
                // class name.
                if (e.getCause() != null && ErrnoException.class.isAssignableFrom(e.getCause().getClass())) {
                    sb.append(" errno: " + ((ErrnoException) e.getCause()).errno);
                }
            }
        });
    }

    public String getSessionId() {
        return sessionId;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null here; a subclass that returns a log has the download size recorded on it, as
     * BackOfficeElementsSyncClient does, so callers must allow for null.
     */
    public IRequestLog getRequestLog() {
        return null;
    }

    @Override
    public final void execute() throws IOException, XmlPullParserException, Exception, WebServiceException {
        checkNetworkAndThrow();
        internalExecute();
    }

    private void checkNetworkAndThrow() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null active network, one that is not available, or one that is not connected each
        // throw before any request is sent.
        if (ni == null || !ni.isAvailable() || !ni.isConnected()) {
            throw new NoConnectivityException("no connectivity on the device");
        }
    }

    protected abstract String getMethodName();

    protected abstract Object getRequestMessage();

    protected abstract void internalExecute() throws InterruptedException, IOException, WebServiceException;

    @Override
    public abstract Object processResult();

}
