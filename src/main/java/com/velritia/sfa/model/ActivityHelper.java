/*
 * Static helpers that forward to the activity's own window and menu APIs.
 */
package com.velritia.sfa.model;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityHelper {

    /**
     * Hides the status bar; called after super.onCreate and before setContentView.
     */
    public static void setFullScreen(Activity activity) {
        // Passing the same value as flags and mask sets FLAG_FULLSCREEN and leaves the other
        // window flags unchanged.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Rebuilds the action bar menu (onCreateOptionsMenu runs again).
     */
    public static void refreshActionBarMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
