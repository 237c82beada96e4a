/*
 * Factory through which ACRA obtains the sender; each create call returns a new TReportSender and
 * ignores the context and configuration.
 */
package com.velritia.sfa.log;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class TReportSenderFactory implements ReportSenderFactory {
    public TReportSenderFactory() {
    }

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        return new TReportSender();
    }
}
