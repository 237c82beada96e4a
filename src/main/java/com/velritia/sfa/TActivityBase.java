/*
 * Keeps SFA's current-activity slot pointing at the activity in front. onResume writes this
 * activity, or its parent when it sits inside one. onPause and onDestroy clear the slot only while
 * it still holds this instance.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: records the activity being shown as SFA's current activity, so
 * dialogs raised from elsewhere (version check, database) attach to the visible window.
 */
public class TActivityBase extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Inside a parent activity the parent is recorded as the current one, so dialogs attach to
        // the window that is actually showing.
        if (this.getParent() != null) {
            SFA.get().setCurrentActivity(getParent());
        } else {
            SFA.get().setCurrentActivity(this);
        }
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * clear all references with application object instance.
     */
    private void clearReferences() {
        Activity currActivity = SFA.get().getCurrentActivity();
        // The slot is compared with this instance, so a parent recorded in onResume, or a newer
        // activity that has already resumed, is left in place rather than cleared.
        if (currActivity != null && currActivity.equals(this))
            SFA.get().setCurrentActivity(null);
    }

    public Activity getActivity() {
        return this;
    }
}
