/*
 * ACRA report sender that uploads a crash report to the app's web API. send converts the report to
 * JSON, compresses it into a byte array and wraps it, together with the stored device id, in a
 * dto.UploadLog. sendLog finds the API address and posts the request to the SyncService UploadLog
 * action. Each failure along the way is rethrown as a ReportSenderException whose message names
 * the ACRA report type.
 */
package com.velritia.sfa.log;

import android.content.Context;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.Util;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.ApiServiceClient;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.JSONReportBuilder;

public class TReportSender implements ReportSender {
    public TReportSender() {
    }

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {

        dto.UploadLog req = new dto.UploadLog();
        req.DeviceId = SFA.get().getStoredDeviceId();

        String reportJson;

        try {
            reportJson = report.toJSON().toString();
        } catch (JSONReportBuilder.JSONReportException e) {
            throw new ReportSenderException("Error while sending " + ACRA.getConfig().reportType()
                    + " report via TReportSender", e);
        }

        try {
            req.Data = Util.compressStringToByteArray(reportJson);
        } catch (IOException e) {
            throw new ReportSenderException("Error while sending " + ACRA.getConfig().reportType()
                    + " report via TReportSender", e);
        }

        sendLog(context, req);
    }

    /**
     * Receives the filled request from send and turns every failure into a ReportSenderException.
     */
    private void sendLog(Context context, dto.UploadLog req) throws ReportSenderException {
        try {
            String url = SFA.getContetntProvider_ApiAddress(context);
            // A null address is looked up again up to five more times, 500 ms apart, so the upload
            // can wait about 2.5 seconds before giving up.
            int urlRetry = 5;
            while (url == null && urlRetry > 0) {
                Thread.sleep(500);
                urlRetry--;
                url = SFA.getContetntProvider_ApiAddress(context);
            }

            // This plain Exception is caught by the last catch below and wrapped like the others.
            if (url == null)
                throw new Exception("Possible !!! FAILED BINDER TRANSACTION !!!");

            ApiServiceClient client = new ApiServiceClient(url);
            client.post(Utils.getApiActionUri("SyncService", "UploadLog"), req);

        } catch (InterruptedException e) {
            throw new ReportSenderException("Error while sending " + ACRA.getConfig().reportType()
                    + " report via TReportSender", e);

        } catch (WebServiceException e) {
            throw new ReportSenderException("Error while sending " + ACRA.getConfig().reportType()
                    + " report via TReportSender", e);
        } catch (IOException e) {
            throw new ReportSenderException("Error while sending " + ACRA.getConfig().reportType()
                    + " report via TReportSender", e);
        } catch (Exception ex) {
            throw new ReportSenderException("Error while sending " + ACRA.getConfig().reportType()
                    + " report via TReportSender", ex);
        }
    }
}
