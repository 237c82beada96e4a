package com.velritia.sfa;

import android.support.v4.app.ListFragment;

public class TListFragment extends ListFragment {


    /**
     * Pops the back stack of the support fragment manager that owns this fragment.
     */
    public void finish() {
        getFragmentManager().popBackStack();
    }
}
