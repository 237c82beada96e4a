/*
 * An AsyncTask that checks, off the main thread, whether this app's main process currently has
 * foreground importance. It lists the running processes through ActivityManager and matches them
 * by package name; the caller passes a Context as the first argument to execute.
 */
package com.velritia.sfa;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.List;

class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
    Calendar calendar = Calendar.getInstance();
    CharSequence currentDate = DateFormat.format("yyyy-MM-dd", calendar.getTime());

    @Override
    protected Boolean doInBackground(Context... params) {
        // The application context is used so the task holds no reference to the calling activity.
        final Context context = params[0].getApplicationContext();
        return isAppOnForeground(context);
    }

    private boolean isAppOnForeground(Context context) {
        boolean hasStarted = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is reported as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                hasStarted = true;
                break;
            }
        }
        return hasStarted;
    }

}
