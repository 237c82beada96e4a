package com.velritia.sfa;

import android.app.Activity;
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
    protected void onResume() {
        super.onResume();
        // Inside a parent activity the parent is recorded as the current one, so dialogs attach to
        // the window that is actually showing.
        if(this.getParent() != null){
            SFA.get().setCurrentActivity(getParent());
        }else{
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
    private void clearReferences(){
        Activity currActivity = SFA.get().getCurrentActivity();
        if (currActivity != null && currActivity.equals(this))
            SFA.get().setCurrentActivity(null);
    }

    @Override
    protected int getSupportLayoutResourceId() {
        // Returns the standard list id as the layout resource.
        return android.R.id.list;
    }


}
