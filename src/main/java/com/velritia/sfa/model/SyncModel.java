/*
 * Holds one document entity and drives its lifecycle: loadDocument or newDocument sets the
 * document and the mode, isViewOnly reads editability from the UnitOfWork state, and saveDocument
 * writes the document and switches to edit mode. setDocument alone replaces the document, so the
 * presenter hears an unload notice before each load notice.
 */
package com.velritia.sfa.model;

import android.database.SQLException;
import android.text.TextUtils;

import com.velritia.sfa.db.DbManager;
import com.velritia.sfa.db.DbManagerRegistry;
import com.velritia.sfa.db.SyncEntityBase;
import com.velritia.sfa.db.UnitOfWork;

import org.acra.ACRA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Model of a document that is synchronised through its UnitOfWork (payment, expense slip). The
 * document is loaded and saved through the DbManager registered for its class.
 */
public class SyncModel<T extends SyncEntityBase> extends ModelBase {

    /**
     * Picks the DbManager used for loading, creating and saving; it is set once by the subclass
     * constructor.
     */
    private final Class<T> documentClass;
    protected T document;

    public SyncModel(Class<T> documentClass) {
        this.documentClass = documentClass;
    }

    public T getDocument() {
        return document;
    }

    public void setDocument(T document) {
        if (this.document != null)
            notifyOnDocumentUnloaded();
        this.document = document;
        if (this.document != null)
            notifyOnDocumentLoaded();
    }

    /**
     * Loads the stored document with that ObjectId; it opens read-only when isViewOnly says so.
     */
    public void loadDocument(Object... objectId) {
        DbManager<T> manager = DbManagerRegistry.get(documentClass);
        Map<String, Object> keys = new HashMap<String, Object>();
        // Only the first argument is used, as a string, so a call with no arguments throws
        // ArrayIndexOutOfBoundsException.
        keys.put("ObjectId", String.valueOf(objectId[0]));
        T loaded = manager.load(keys);
        // the setters called while loading mark the entity as added; it matches the stored row
        loaded.resetState();
        setDocument(loaded);
        // The mode follows the stored state: "Rejected" opens in edit mode, and any state other
        // than "None" or "Rejected" opens in view mode.
        if (isViewOnly())
            setViewMode();
        else
            setEditMode();
    }

    /**
     * Creates a new document in add mode with its default values. Its ObjectId stays null until
     * it is saved.
     */
    public void newDocument() throws MessageException {
        DbManager<T> manager = DbManagerRegistry.get(documentClass);
        setAddMode();
        // Add mode is set first, so the load notice already sees it; the defaults come after the
        // notice, so onDocumentLoaded sees the entity before the default UnitOfWork is attached.
        setDocument(manager.newEntity());
        setDefaultValues();
    }

    protected void setDefaultValues() throws MessageException {
        UnitOfWork unitOfWork = new UnitOfWork();
        unitOfWork.setObjectState("None");
        // online for sync types 1 and 2, as for orders
        unitOfWork.setIsOnline(getDocumentSyncType() == 1 || getDocumentSyncType() == 2);
        document.setUnitOfWork(unitOfWork);
    }

    /**
     * Only documents not yet sent ("None") or sent back ("Rejected") may be changed.
     */
    public boolean isViewOnly() {
        String objectState = document.getUnitOfWork() == null ? null : document.getUnitOfWork().getObjectState();
        // A document with no UnitOfWork counts as view-only, since null matches neither state.
        return !TextUtils.equals(objectState, "None") && !TextUtils.equals(objectState, "Rejected");
    }

    @Override
    public boolean shoudSaveDocument() {
        // View mode never asks for a save, whatever the entity's change flag says.
        return !isViewMode() && document.hadStatusChanged();
    }

    /**
     * Writes the document and its references in one transaction; a new document gets its
     * ObjectId here. Returns false when the database refuses it.
     */
    public boolean saveDocument() {
        // The id is assigned before the write, so after a failed save a retry reuses the same id.
        if (document.getObjectId() == null)
            document.setObjectId(UUID.randomUUID().toString());
        try {
            DbManager<T> manager = DbManagerRegistry.get(documentClass);
            manager.save(document);
        } catch (SQLException e) {
            // On failure the error is reported silently, and neither the document's state nor the
            // mode changes.
            ACRA.getErrorReporter().handleSilentException(e);
            return false;
        }
        document.resetState();
        setEditMode();
        return true;
    }

    /**
     * Online setting of the document type: with 1 and 2 a new document starts online, and above 1
     * the screen shows the online toggle.
     */
    protected int getDocumentSyncType() {
        return 0;
    }
}
