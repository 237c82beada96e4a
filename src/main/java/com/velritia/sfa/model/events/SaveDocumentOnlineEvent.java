/*
 * Event carrying save-online outcome; continueOffline is a nullable Boolean that starts unset.
 */
package com.velritia.sfa.model.events;

public class SaveDocumentOnlineEvent extends Event {
    public Boolean continueOffline;
    public boolean hasErrors = false;
}
