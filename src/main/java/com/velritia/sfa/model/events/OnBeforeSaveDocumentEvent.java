/*
 * Event type with no state of its own; Event keys responses by class.
 */
package com.velritia.sfa.model.events;

public class OnBeforeSaveDocumentEvent extends Event {

}
