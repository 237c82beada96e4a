/*
 * Takes the presenter from the host in onAttach, so it is set before the fragment's own onCreate
 * and view creation run, and drops off the EventBus whenever the fragment pauses.
 */
package com.velritia.sfa.model;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment of a TModelActivity screen: it shares the activity's presenter and receives the
 * events (its public onEvent methods) while it is resumed.
 */
public class TModelFragment<P extends PresenterBase<?>> extends Fragment {

    protected P presenter;

    public TModelFragment() {
        super();
    }

    public P getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a TModelActivity; any other host fails this cast with a
        // ClassCastException.
        presenter = ((TModelActivity<P>) getActivity()).getPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.get().register(this);
    }

    @Override
    public void onPause() {
        EventBus.get().unregister(this);
        super.onPause();
    }

    /**
     * True while the fragment is resumed and has its views.
     */
    public boolean isFragmentUIActive() {
        return isResumed() && getView() != null;
    }
}
