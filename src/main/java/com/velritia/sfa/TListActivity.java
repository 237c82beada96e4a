/*
 * Abstract list activity base that goes full screen after creation and reports the platform list
 * view id as its support layout resource id.
 */
package com.velritia.sfa;

import android.os.Bundle;

import com.velritia.sfa.model.ActivityHelper;

public abstract class TListActivity extends FragmentListActivity {

    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setFullScreen(this);

    }

    @Override
    protected int getSupportLayoutResourceId() {
        return android.R.id.list;
    }


}
