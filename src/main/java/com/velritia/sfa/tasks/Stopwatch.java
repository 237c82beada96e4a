/*
 * Times work from construction onward with SystemClock.elapsedRealtime, which keeps counting in
 * deep sleep and ignores wall-clock changes. Each reading builds a new ElapsedTime against the
 * same start, so one stopwatch can be read or logged many times.
 */
package com.velritia.sfa.tasks;

import android.os.SystemClock;
import android.util.Log;

import com.velritia.sfa.TsDebug;

/**
 * Measures the time since it was created (SystemClock.elapsedRealtime) and logs it under its name.
 */
public class Stopwatch {

    private static final String TAG = "Stopwatch";

    private final String name;
    private final long start;

    public Stopwatch(String name) {
        this.name = name;
        this.start = SystemClock.elapsedRealtime();
    }

    public ElapsedTime getElapsedTime() {
        return new ElapsedTime(SystemClock.elapsedRealtime() - start);
    }

    public void logElapsedTime() {
        // With name "sync", read 1250 ms after construction, this logs "sync: 1250 ms" at debug
        // level.
        Log.d(TAG, name + ": " + getElapsedTime().getElapsedRealtimeMillis() + " ms");
    }

    public boolean isDebugEnable() {
        return TsDebug.isEnabled();
    }

    /** Time elapsed since the stopwatch started. */
    public static class ElapsedTime {
        private final long elapsedRealtimeMillis;

        public ElapsedTime(long elapsedRealtimeMillis) {
            this.elapsedRealtimeMillis = elapsedRealtimeMillis;
        }

        public long getElapsedRealtimeMillis() {
            return elapsedRealtimeMillis;
        }
    }
}
