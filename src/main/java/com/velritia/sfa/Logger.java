/*
 * Writes an info-level log line under tag SFA, prefixed with four equals signs.
 */
package com.velritia.sfa;

import android.util.Log;

/**
 * Log helper for marking sections of work in the log.
 */
public class Logger {

    private static final String TAG = "SFA";

    public static void logSection(String text) {
        Log.i(TAG, "==== " + text);
    }
}
