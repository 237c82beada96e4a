/*
 * Pairs a screen context with a model that the constructor creates reflectively from the
 * subclass's generic type argument, then links the model back to this presenter. It also answers
 * the validate and before-close events with consent, which subclasses override to add their
 * checks.
 */
package com.velritia.sfa.model;

import android.content.Context;
import android.content.Intent;

import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.events.BeforeCloseActivityEvent;
import com.velritia.sfa.model.events.ValidateDocumentEvent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the presenters. The model is created from the presenter's type argument
 * (e.g. PaymentPresenter extends SyncPresenter&lt;PaymentModel&gt;), since nothing else creates it.
 */
public abstract class PresenterBase<M extends ModelBase> {

    /**
     * The activity that shows this presenter's screen.
     */
    protected Context context;
    protected M model;

    @SuppressWarnings("unchecked")
    public PresenterBase(Context context) {
        this.context = context;
        // This runs inside the superclass constructor, so subclass fields are not yet set; a
        // subclass with no type argument makes typeArgument throw IllegalArgumentException.
        this.model = (M) Utils.newInstance(typeArgument(getClass()));
        this.model.presenter = this;
    }

    public M getModel() {
        return model;
    }

    public Context getContext() {
        return context;
    }

    public abstract String getTitle();

    /**
     * Loads or creates the document the screen was started for; the screens that load their
     * document themselves leave this empty.
     */
    protected void initDocument(Intent intent) throws MessageException {
    }

    protected void onDocumentLoaded() {
    }

    protected void onDocumentUnloaded() {
    }

    /**
     * No check of its own: the document is valid.
     */
    public void onEvent(ValidateDocumentEvent event) {
        event.respondToCaller(true);
    }

    /**
     * Nothing to do before closing: the screen may close.
     */
    public void onEvent(BeforeCloseActivityEvent event) {
        event.respondToCaller(true);
    }

    /**
     * The first class type argument met walking up from cls, e.g. PaymentActivity gives
     * PaymentPresenter and PaymentPresenter gives PaymentModel.
     */
    static Class<?> typeArgument(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            // Only a parameterized superclass whose first argument is a concrete class counts; a
            // type variable, such as M in PresenterBase<M> seen from SyncPresenter, is skipped and
            // the walk goes one level up.
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class)
                    return (Class<?>) arg;
            }
        }
        throw new IllegalArgumentException("No type argument for " + cls.getName());
    }
}
