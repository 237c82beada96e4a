/*
 * Stand-in for the Android platform's hidden interface com.android.internal.util.Predicate, which the
 * platform carried up to API 29 and which the SDK 35 runtime (android-all, Robolectric) no longer has.
 * ACRA 4.9.1 filters the lines it reads (org.acra.util.IOUtils, LogCatCollector) through it, already in
 * ACRA.init (the process name read from /proc/self/cmdline). Only the member ACRA calls.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
