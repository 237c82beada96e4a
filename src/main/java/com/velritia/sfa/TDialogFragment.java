/*
 * Support dialog fragment base whose lifecycle overrides pass P.inf the runtime class name joined
 * with the callback name, then keep the default behaviour. Subclasses thus report under their own
 * name without extra code.
 */
package com.velritia.sfa;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getClass() gives the subclass, so a subclass named Foo in this package passes
        // com.velritia.sfa.Foo.onCreate().
        P.inf(getClass().getName() + ".onCreate()");
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        P.inf(getClass().getName() + ".onCreateDialog()");
        // Returns the dialog built by the superclass unchanged.
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        P.inf(getClass().getName() + ".onCreateView()");
        // Returns the superclass view; subclasses that need content override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        P.inf(getClass().getName() + ".onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        P.inf(getClass().getName() + ".onPause()");
        if(TsDebug.isEnabled()) {
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        P.inf(getClass().getName() + ".onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        P.inf(getClass().getName() + ".onResume()");
        super.onResume();
        if(TsDebug.isEnabled()) {
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        P.inf(getClass().getName() + ".onViewStateRestored()");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStop() {
        // Unlike the other callbacks, onStop calls super first and reports afterwards.
        super.onStop();
        P.inf(getClass().getName() + ".onStop()");
    }

    @Override
    public void onDestroyView() {
        P.inf(getClass().getName() + ".onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only reported here and passed on to the superclass.
        P.inf(getClass().getName() + ".onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
    }
}
