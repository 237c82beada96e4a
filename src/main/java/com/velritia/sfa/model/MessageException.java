/*
 * Checked exception whose message is for the user, thrown while a new document is initialised.
 */
package com.velritia.sfa.model;

/**
 * A failure whose message is meant for the user (e.g. no payment number defined).
 */
public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
