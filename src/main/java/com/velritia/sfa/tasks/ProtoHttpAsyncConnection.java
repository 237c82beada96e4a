/*
 * Sends one POST to a sync-service method on a background thread and returns a typed response.
 * `onPreExecute` records the start time, calls the listener's before hook and may show a progress
 * dialog. `doInBackground` checks connectivity, posts the first argument and turns an offline
 * device or a socket timeout into a new response with `Type` 1 and a message. `onPostExecute`
 * dismisses the dialog, passes the result to the listener and logs the timings. Other I/O, service
 * or interrupt failures leave the result null.
 */
package com.velritia.sfa.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velritia.sfa.SFA;
import com.velritia.sfa.controls.CustomProgressDialog;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.ApiServiceClient;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.acra.ACRA;
import org.json.JSONObject;

public class ProtoHttpAsyncConnection<TRequest, TResponse extends dto.TBaseResponse> extends
        AsyncTask<TRequest, Void, TResponse> {

    /**
     * Used both to deserialize the reply and to build fallback responses through `newEntity`.
     */
    private Class<TResponse> responseClass;

    private static final String TAG = "HttpAsyncConnection";

    /**
     * When set, error reporting is suppressed, but stack traces are still printed.
     */
    private boolean ignoreLogging = false;

    public ProtoHttpAsyncConnection(Class<TResponse> responseClass, Context ctx, String methodName, AsyncConnectionListener await) {
        mCallback = await;
        this.methodName = methodName;
        Log.i(TAG, String.format("accessing: %s", methodName));
        mContext = ctx;
        this.responseClass = responseClass;
    }

    public ProtoHttpAsyncConnection(Class<TResponse> responseClass, Context ctx, String methodName, AsyncConnectionListener await, boolean ignoreLogging) {
        mCallback = await;
        this.methodName = methodName;
        Log.i(TAG, String.format("accessing: %s", methodName));
        mContext = ctx;
        this.ignoreLogging = ignoreLogging;
        this.responseClass = responseClass;
    }

    public interface AsyncConnectionWorkListener<TResponse> extends AsyncConnectionListener<TResponse> {
        void OnAfterRequest(TResponse data);
    }

    /**
     * The work listener is stored in both callback fields, so it still receives the before and
     * complete calls.
     */
    public ProtoHttpAsyncConnection(Class<TResponse> responseClass, Context ctx, String methodName, AsyncConnectionWorkListener await) {
        mCallback = await;
        mWorkerCallback = await;
        this.methodName = methodName;
        Log.i(TAG, String.format("accessing: %s", methodName));
        mContext = ctx;
        this.responseClass = responseClass;
    }

    public interface AsyncConnectionListener<TResponse> {
        void OnHttpBeforeRequest();
        void OnHttpRequestComplete(TResponse result);
    }

    /**
     * Read in `onPreExecute` and `onPostExecute`, so the setter must be called before `execute`.
     */
    protected boolean showProgressDialog = true;

    public ProtoHttpAsyncConnection setShowProgressDialog(boolean value) {
        showProgressDialog = value;
        return this;
    }

    protected String methodName;

    private AsyncConnectionListener mCallback;

    protected AsyncConnectionWorkListener mWorkerCallback;

    protected Context mContext;

    private CustomProgressDialog mDialog;

    /**
     * Set in `onPreExecute` and used in `onPostExecute` to report the total time since the task
     * started.
     */
    private long syncTime;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        syncTime = System.currentTimeMillis();

        if (mCallback != null)
            mCallback.OnHttpBeforeRequest();

        if (mContext != null && showProgressDialog)
            mDialog = CustomProgressDialog.show(mContext);
    }

    @Override
    protected TResponse doInBackground(TRequest... params) {
        TResponse responseData = null;

        // With a null context the connectivity check is skipped and the request is attempted
        // directly.
        if (mContext != null) {
            if (!Utils.isOnline(mContext)) {
                // no internet connection
                responseData = newEntity();
                responseData.Type = 1;
                responseData.Message = "Dispozitivul nu este conectat la internet! Reincercati!";

                return responseData;
            }
        }

        ApiServiceClient client = new ApiServiceClient(SFA.get().getApiAdress());
        // Allows 5 seconds to connect and 200 seconds for the reply.
        client.setConnectTimeoutMs(5000);
        client.setTimeoutMs(200000);

        try {
            // Only `params[0]` is sent, so `execute` needs at least one argument.
            responseData = client.post(Utils.getApiActionUri("SyncService", methodName), params[0], responseClass);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Timeouts are sent to ACRA directly rather than through `Utils`, and they produce a
            // message response instead of null.
            if (!ignoreLogging) ACRA.getErrorReporter().handleSilentException(e);
            JSONObject obj = new JSONObject();

            responseData = newEntity();
            responseData.Type = 1;
            responseData.Message = "S-a depasit timpul de asteptare! Reincercati!";
        } catch (IOException e) {
            e.printStackTrace();
            if (!ignoreLogging) Utils.handleSilentException(e);
        } catch (WebServiceException e) {
            e.printStackTrace();
            if (!ignoreLogging) Utils.handleSilentException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (!ignoreLogging) Utils.handleSilentException(e);
        }

        return responseData; }

    private TResponse newEntity() {
        return Utils.newInstance(responseClass);
    }

    @Override
    protected void onPostExecute(TResponse result) {

        super.onPostExecute(result);

        // Dismissing the dialog is guarded so that a failure there still lets the listener run.
        try {
            if (showProgressDialog && mContext != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!ignoreLogging) Utils.handleSilentException(e);
        }

        // Taken just before the callback, so the first logged figure is the listener's own
        // duration and the second is measured from `onPreExecute`.
        long time = System.currentTimeMillis();

        if (mCallback != null)
            mCallback.OnHttpRequestComplete(result);

        android.util.Log.i(TAG, String.format("\nafter sync: %dms\nsync total time: %dms", System.currentTimeMillis() - time, System.currentTimeMillis() - syncTime));
    }

}
