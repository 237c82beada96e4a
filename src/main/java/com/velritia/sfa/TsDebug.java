/*
 * Debug helpers: a switch read from the platform log level, and a locator that walks the current
 * thread's stack to name the code that called into a class.
 */
package com.velritia.sfa;

import android.util.Log;

/**
 * Debug switch for timing and query logging. It is on when the "SFA" log tag is loggable at DEBUG
 * level (adb shell setprop log.tag.SFA DEBUG).
 */
public class TsDebug {

    private static final String TAG = "SFA";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * "Class.method(File:line)" of the first frame outside the class that calls this method, i.e.
     * the code that called into that class.
     */
    public static String getParentCallerStackTraceLine() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int i = 0;
        // skip the frames up to and including this method
        while (i < stack.length && !(TsDebug.class.getName().equals(stack[i].getClassName())
                && "getParentCallerStackTraceLine".equals(stack[i].getMethodName()))) {
            i++;
        }
        // Steps past this method's frame to its caller, whose class is then skipped as a block.
        // Example: for A.run calling B.log calling B.fmt calling here, both B frames are skipped
        // and A.run is reported.
        i++;
        if (i >= stack.length)
            return "";
        String callerClass = stack[i].getClassName();
        while (i < stack.length && callerClass.equals(stack[i].getClassName())) {
            i++;
        }
        // An empty string comes back when the stack ends first, e.g. when every remaining frame
        // belongs to the calling class.
        if (i >= stack.length)
            return "";
        StackTraceElement e = stack[i];
        return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
    }
}
