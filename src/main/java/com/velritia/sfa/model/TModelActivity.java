/*
 * Hosts a screen whose presenter is built by reflection from the subclass's type argument and
 * shared with its fragments through getPresenter. onCreate builds the presenter, registers it and
 * the activity on the EventBus and loads the document, and only then lets the platform restore
 * fragments. onDestroy undoes the registration. Closing never calls finish directly: back and home
 * both post a CloseActivityEvent, which onEvent walks through the save and before-close steps.
 */
package com.velritia.sfa.model;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.velritia.sfa.TActivity;
import com.velritia.sfa.model.events.BeforeCloseActivityEvent;
import com.velritia.sfa.model.events.CloseActivityEvent;
import com.velritia.sfa.model.events.SaveDocumentEvent;

/**
 * Activity of a presenter/model screen. The presenter is created from the type argument
 * (e.g. PaymentActivity extends TSyncModelActivity&lt;PaymentPresenter&gt;) and loads or creates
 * the document before the screen and its fragments are built. Back (or the home button) closes
 * through the event chain: save the document when it needs saving, then BeforeCloseActivityEvent,
 * then finish.
 */
public class TModelActivity<T extends PresenterBase<?>> extends TActivity {

    protected T presenter;

    public T getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate: fragments restored there read the presenter and its document.
        MessageException error = null;
        try {
            // The presenter class must have a public constructor taking a Context; any reflection
            // failure stops the activity with a RuntimeException.
            presenter = (T) PresenterBase.typeArgument(getClass()).getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Both stay registered until onDestroy, so they receive events for the whole life of the
        // activity.
        EventBus.get().register(presenter);
        EventBus.get().register(this);
        // A MessageException is held rather than thrown so super.onCreate still runs; the message
        // is shown and the activity finished right after.
        try {
            presenter.initDocument(getIntent());
        } catch (MessageException e) {
            error = e;
        }
        super.onCreate(savedInstanceState);

        if (error != null) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /** The title is read after the subclass's onCreate, which fills the document it names (e.g. the customer of a new payment). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When the document failed to load, the activity is already finishing, so the presenter is
        // not asked for a title.
        String title = isFinishing() ? null : presenter.getTitle();
        if (title != null)
            setTitle(title);
    }

    @Override
    protected void onDestroy() {
        EventBus.get().unregister(this);
        EventBus.get().unregister(presenter);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The super call is replaced, so back never finishes the activity by itself; finish
        // happens only at the end of onEvent.
        EventBus.get().post(new CloseActivityEvent());
    }

    /**
     * Posted again each time a step answers: save when needed (a refused save keeps the screen
     * open), then BeforeCloseActivityEvent, then finish when that answered true.
     */
    public void onEvent(CloseActivityEvent event) {
        // Example: a document that needs no save skips the first two checks, the third posts
        // BeforeCloseActivityEvent, and when that comes back answered true the activity finishes.
        if (!event.isCompleted(SaveDocumentEvent.class) && presenter.getModel().shoudSaveDocument()) {
            EventBus.get().post(event.triggerEvent(SaveDocumentEvent.class));
            return;
        }
        if (event.isCompleted(SaveDocumentEvent.class) && !event.getResponseFrom(SaveDocumentEvent.class))
            return;
        if (!event.isCompleted(BeforeCloseActivityEvent.class)) {
            EventBus.get().post(event.triggerEvent(BeforeCloseActivityEvent.class));
            return;
        }
        if (event.getResponseFrom(BeforeCloseActivityEvent.class))
            finish();
    }
}
