/*
 * Abstract workflow step: an action and its undo, both given the shared Context.
 */
package com.velritia.sfa.workflow;

abstract public class Task {
    public abstract void execute(Context context);

    public abstract void rollback(Context context);
}
