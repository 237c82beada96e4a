/*
 * Activity base that switches every screen deriving from it to full screen right after creation.
 */
package com.velritia.sfa;

import android.os.Bundle;

import com.velritia.sfa.model.ActivityHelper;

public class TActivity extends TActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setFullScreen(this);
    }
}
