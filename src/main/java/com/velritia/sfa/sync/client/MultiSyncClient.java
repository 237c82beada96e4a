/*
 * Sends each prepared FrontOfficeElements request in requestList, in turn, to the subclass's
 * SyncService action. For each request the index in curentExecutingRequest is advanced,
 * preExecuteAction runs, the post is made, and then processResult and postExecuteAction run. A
 * false from postExecuteAction stops the remaining requests.
 */
package com.velritia.sfa.sync.client;

import android.content.Context;

import com.velritia.sfa.db.Utils;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class MultiSyncClient extends SyncClient {


    protected List<dto.FrontOfficeElements> requestList = new LinkedList<>();
    protected List<Object> resposeList = new LinkedList<>();
    /**
     * Starts at -1 so the first loop pass raises it to 0, the index of the first request. With
     * three requests it reads 0, 1 and 2 during the passes.
     */
    protected int curentExecutingRequest = -1; //Index of current executing request

    public MultiSyncClient(Context context, String url) {
        super(context, url);
    }

    @Override
    protected Object getRequestMessage() {
        return null;
    }

    public abstract void preExecuteAction();

    public abstract boolean postExecuteAction();

    @Override
    protected void internalExecute() throws InterruptedException, IOException, WebServiceException {
        if (requestList != null) {
            for (dto.FrontOfficeElements req : requestList) {
                curentExecutingRequest++;
                preExecuteAction();
                client.post(Utils.getApiActionUri("SyncService", getMethodName()), req);
                processResult();
                if (!postExecuteAction()) {
                    break;
                }
            }
        }
    }




}
