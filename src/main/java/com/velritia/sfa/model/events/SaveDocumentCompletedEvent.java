/*
 * Plain result holder, not an Event: success starts true, closeRequested false.
 */
package com.velritia.sfa.model.events;

public class SaveDocumentCompletedEvent {
    public boolean success = true;
    public boolean closeRequested = false;
}
