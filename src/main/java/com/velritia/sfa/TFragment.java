/*
 * Base fragment that announces itself to its host activity on every start, so a host implementing
 * BackHandlerInterface always knows which fragment started last; finish() leaves through the
 * support back stack.
 */
package com.velritia.sfa;

import android.support.v4.app.Fragment;

/**
 * Base of the app's tab and report fragments.
 */
public class TFragment extends Fragment {

    /**
     * Implemented by an activity that wants to know which fragment is shown (for its back key).
     */
    public interface BackHandlerInterface {
        void setSelectedFragment(TFragment backHandledFragment);
    }

    public TFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hosts that do not implement the interface are skipped, so the fragment also works in any
        // other activity.
        if (getActivity() instanceof BackHandlerInterface)
            ((BackHandlerInterface) getActivity()).setSelectedFragment(this);
    }

    /**
     * Pops the back stack of the activity's support fragment manager.
     */
    public void finish() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
