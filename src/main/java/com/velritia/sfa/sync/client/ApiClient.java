/*
 * Runs a single remote call for a subclass: the constructor builds an ApiServiceClient for the
 * given url, and execute hands off to internalExecute. internalExecute posts the subclass's
 * request message to the SyncService action named by getMethodName, stores the decoded reply in
 * responseData and then calls processResult. Subclasses supply the method name, the request body
 * and the reply class.
 */
package com.velritia.sfa.sync.client;

import android.content.Context;

import com.velritia.sfa.db.Utils;
import com.velritia.sfa.webapiclient.ApiServiceClient;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiClient implements IRemoteClient {

    protected ApiServiceClient client;
    private String url;
    private Context context;
    protected Object responseData;

    public ApiClient(Context context, String url) {
        this.context = context;
        this.url = url;
        this.client = new ApiServiceClient(url);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public final void execute() throws IOException, XmlPullParserException, Exception, WebServiceException {
        internalExecute();
    }

    /**
     * override later for client complex service processing (multi calling.)
     */
    protected void internalExecute() throws InterruptedException, IOException, WebServiceException {
        // The reply is decoded into getResponseMessageClass() and assigned before processResult
        // runs, so processResult can read it from responseData.
        responseData = client.post(Utils.getApiActionUri("SyncService", getMethodName()), getRequestMessage(), getResponseMessageClass());
        processResult();
    }

    protected abstract String getMethodName();

    protected abstract Object getRequestMessage();

    abstract public Class<?> getResponseMessageClass();

    @Override
    abstract public Object processResult();

}
