/*
 * Downloads back-office data through SyncService in one of two ways, chosen by the first reply.
 * The initial post returns a session id, kept in sessionId, and either the data inline or an
 * IsDataAsync flag. In the async case the client polls progress every 4 seconds until the server
 * reports completion, then fetches the data as a chunked byte download. Either way the bytes are
 * deserialized into a list of byte arrays held in responseData.
 */
package com.velritia.sfa.sync.client;

import android.content.Context;

import com.velritia.sfa.db.IRequestLog;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.webapiclient.ProtoSerializer;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BackOfficeElementsSyncClient extends SyncClient {
    public BackOfficeElementsSyncClient(Context context, String url) {
        super(context, url);
    }


    @Override
    protected void internalExecute() throws InterruptedException, IOException, WebServiceException {
        // The first request gets a 20 s connect timeout and a 180 s timeout; later steps lower the
        // timeout to 30 s for each poll and 60 s for the download.
        this.client.setConnectTimeoutMs(20000);
        this.client.setTimeoutMs(180000);

        dto.BackOfficeElementsResponse resp = client.post(Utils.getApiActionUri("SyncService", getMethodName()), getRequestMessage(), dto.BackOfficeElementsResponse.class);
        sessionId = resp.SessionId;

        if (resp.IsDataAsync) {
            // The loop has no attempt limit: it ends only when Completed is true, or when the
            // sleep or a post throws.
            do {
                Thread.sleep(4000);
                dto.BackOfficeElementsProgress reqData = new dto.BackOfficeElementsProgress();
                reqData.SessionId = resp.SessionId;
                this.client.setTimeoutMs(30000);
                dto.BackOfficeElementsProgressResponse respData = this.client.post(Utils.getApiActionUri("SyncService", "GetBackOfficeElementsProgress"), reqData, dto.BackOfficeElementsProgressResponse.class);

                System.out.println("SQL sync data packet completed = " + Boolean.toString(respData.Completed));
                if (respData.Completed) {
                    break;
                }
            } while(true);

            byte[] data = null;
            try {
                this.client.setSupportChunks(true);
                this.client.setTimeoutMs(60000);
                data = this.client.get(Utils.getApiActionUri("SyncService", "GetBackOfficeElementsData/" + resp.SessionId), byte[].class);
            } finally {
                this.client.setSupportChunks(false);
            }

            // The response size is recorded only when a subclass supplies a request log and the
            // download returned bytes.
            IRequestLog rlog = getRequestLog();
            if (rlog != null && data != null) {
                rlog.setResponseSize(data.length);
            }

            System.out.println("Download completed " + (data == null ? "0" : Integer.toString(data.length)) + " bytes.");
            ArrayList<byte[]> lis = new ArrayList<>();
            // lis.getClass() is ArrayList.class, so the serializer is given the raw list type for
            // the result.
            responseData = ProtoSerializer.deserialize(data, lis.getClass());
        } else {
            ArrayList<byte[]> lis = new ArrayList<>();
            responseData = ProtoSerializer.deserialize(resp.Data, lis.getClass());
        }
    }

}
