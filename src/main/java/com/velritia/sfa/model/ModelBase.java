/*
 * Keeps one mode value, starting in view mode, which subclasses switch as they load, create or
 * save a document. The presenter field is the only link back, so notices are dropped while it is
 * null.
 */
package com.velritia.sfa.model;

/**
 * Base of the screen models: the add / edit / view mode of the document and the notifications
 * to the owning presenter when a document is loaded or unloaded.
 */
public class ModelBase {

    private static final int MODE_VIEW = 0;
    private static final int MODE_ADD = 1;
    private static final int MODE_EDIT = 2;

    /**
     * Exactly one mode holds at a time; each setter replaces the previous one.
     */
    private int mode = MODE_VIEW;

    /**
     * The presenter that owns this model; set by PresenterBase when it creates the model.
     */
    PresenterBase<?> presenter;

    public boolean isAddMode() {
        return mode == MODE_ADD;
    }

    public boolean isEditMode() {
        return mode == MODE_EDIT;
    }

    public boolean isViewMode() {
        return mode == MODE_VIEW;
    }

    public void setAddMode() {
        mode = MODE_ADD;
    }

    public void setEditMode() {
        mode = MODE_EDIT;
    }

    public void setViewMode() {
        mode = MODE_VIEW;
    }

    /**
     * Whether closing the screen must save the document first. The base model has no document of
     * its own to save.
     */
    public boolean shoudSaveDocument() {
        return false;
    }

    protected void notifyOnDocumentLoaded() {
        // Null until the PresenterBase constructor assigns it, so a notice sent while the model is
        // being constructed goes nowhere.
        if (presenter != null)
            presenter.onDocumentLoaded();
    }

    protected void notifyOnDocumentUnloaded() {
        if (presenter != null)
            presenter.onDocumentUnloaded();
    }
}
