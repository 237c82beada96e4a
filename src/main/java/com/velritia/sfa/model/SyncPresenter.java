/*
 * Ties a SyncModel to the save chain run through EventBus. Each pass of onEvent(SaveDocumentEvent)
 * checks which steps have answered and how, posts the first missing step and returns, so a step
 * that waits on a dialog resumes the chain when it answers. Any refusal ends the chain with
 * respondToCaller(false).
 */
package com.velritia.sfa.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.events.OnBeforeSaveDocumentEvent;
import com.velritia.sfa.model.events.SaveDocumentCompletedEvent;
import com.velritia.sfa.model.events.SaveDocumentEvent;
import com.velritia.sfa.model.events.SaveDocumentOnlineEvent;
import com.velritia.sfa.model.events.ValidateDocumentEvent;

/**
 * Presenter of a SyncModel document. Saving runs as a chain of events: validate, confirm (before
 * save), the online check for an online document, the save itself, then SaveDocumentCompletedEvent.
 * Each step answers its caller, which posts the SaveDocumentEvent again to go on from there.
 */
public abstract class SyncPresenter<M extends SyncModel<?>> extends PresenterBase<M> {

    public SyncPresenter(Context context) {
        super(context);
    }

    /**
     * The screen's intent names the document in "object_id"; without it a new document is made.
     */
    @Override
    protected void initDocument(Intent intent) throws MessageException {
        // A null intent is treated like one without the extra and gives a new document.
        String objectId = intent == null ? null : intent.getStringExtra("object_id");
        if (objectId != null) {
            model.loadDocument(objectId);
        } else {
            model.newDocument();
            // Called only for new documents, after newDocument has applied the defaults; loaded
            // documents skip it.
            onDocumentInitialized();
        }
    }

    /**
     * Runs once a new document has its default values.
     */
    protected void onDocumentInitialized() {
    }

    protected String getSaveConfirmationMessage() {
        return "Salvati documentul?";
    }

    public boolean isReadOnly() {
        return model.isViewMode();
    }

    public void onEvent(SaveDocumentEvent event) {
        // The pass ends here, and the validator's answer posts this event again.
        if (!event.isCompleted(ValidateDocumentEvent.class)) {
            EventBus.get().post(event.triggerEvent(ValidateDocumentEvent.class));
            return;
        }
        if (!event.getResponseFrom(ValidateDocumentEvent.class)) {
            event.respondToCaller(false);
            return;
        }
        if (!event.isCompleted(OnBeforeSaveDocumentEvent.class)) {
            EventBus.get().post(event.triggerEvent(OnBeforeSaveDocumentEvent.class));
            return;
        }
        if (!event.getResponseFrom(OnBeforeSaveDocumentEvent.class)) {
            event.respondToCaller(false);
            return;
        }
        // The online step runs only while the UnitOfWork is online; a document that is already
        // offline goes straight to saving.
        if (model.getDocument().getUnitOfWork().getIsOnline()
                && !event.isCompleted(SaveDocumentOnlineEvent.class)) {
            EventBus.get().post(event.triggerEvent(SaveDocumentOnlineEvent.class));
            return;
        }
        // A "no" from the online step stops the save, while a "yes" to working offline lets it go
        // on.
        if (event.isCompleted(SaveDocumentOnlineEvent.class)
                && !event.getResponseFrom(SaveDocumentOnlineEvent.class)) {
            event.respondToCaller(false);
            return;
        }

        // Reached only after every required step said yes; for example, an offline document needs
        // only validation and confirmation.
        SaveDocumentCompletedEvent completed = new SaveDocumentCompletedEvent();
        completed.success = model.saveDocument();
        if (!completed.success)
            Toast.makeText(context, "Documentul nu a putut fi salvat!", Toast.LENGTH_LONG).show();
        // Completion is posted before the caller is answered, so listeners see the result first; a
        // failed save still posts it, with success false.
        EventBus.get().post(completed);
        event.respondToCaller(completed.success);
    }

    /**
     * Asks the user to confirm the save.
     */
    public void onEvent(final OnBeforeSaveDocumentEvent event) {
        // The dialog is not cancelable, so one of the two buttons always answers; that answer
        // comes after this method has returned.
        new AlertDialog.Builder(context)
                .setMessage(getSaveConfirmationMessage())
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        event.respondToCaller(true);
                    }
                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        event.respondToCaller(false);
                    }
                })
                .create().show();
    }

    /**
     * An online document needs a connection; without one the user may keep it offline instead.
     */
    public void onEvent(final SaveDocumentOnlineEvent event) {
        // With a connection the step passes at once, with no dialog.
        if (Utils.isOnline(context)) {
            event.respondToCaller(true);
            return;
        }
        // Set before the user decides. The yes button also clears the UnitOfWork's online flag, so
        // the document is then saved as offline.
        event.hasErrors = true;
        new AlertDialog.Builder(context)
                .setMessage("Nu exista conexiune la internet! Salvati documentul offline?")
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        event.continueOffline = true;
                        model.getDocument().getUnitOfWork().setIsOnline(false);
                        event.respondToCaller(true);
                    }
                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        event.continueOffline = false;
                        event.respondToCaller(false);
                    }
                })
                .create().show();
    }
}
