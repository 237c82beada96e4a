package com.velritia.sfa;

import android.support.v4.app.ListFragment;

public class TListFragment extends ListFragment {


    /**
     * Pops the back stack of the activity's framework fragment manager, not the support manager
     * that owns this fragment.
     */
    public void finish() {
        getActivity().getFragmentManager().popBackStack();
    }
}
