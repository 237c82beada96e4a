/*
 * Base for chained steps. triggerEvent makes a new instance of another Event class that is linked
 * back to this one. When that instance calls respondToCaller, its boolean result is stored in the
 * caller's map under the responder's class, and the caller is posted on the EventBus.
 */
package com.velritia.sfa.model.events;

import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.EventBus;

import java.util.HashMap;

public abstract class Event {

    /**
     * Keyed by responder class, so a second response from the same class overwrites the first.
     */
    private HashMap<Class<? extends Event>, Boolean> completeList = new HashMap<Class<? extends Event>, Boolean>();
    private Event callerEvent;
    /**
     * Starts true, so only events created through triggerEvent are expected to respond.
     */
    private boolean responseMade = true;

    protected void sendResponseTo(Event callerEvent) {
        this.callerEvent = callerEvent;
        this.responseMade = false;
    }

    /**
     * Returns null when that class has not responded yet.
     */
    public final <E extends Event> Boolean getResponseFrom(Class<E> receiverEventClass) {
        return completeList.get(receiverEventClass);
    }

    public final <E extends Event> E triggerEvent(Class<E> receiverEventClass) {
        E triggeredEvent = Utils.newInstance(receiverEventClass);
        triggeredEvent.sendResponseTo(this);
        return triggeredEvent;
    }

    public final void respondToCaller(boolean result) {
        this.responseMade = true;
        // An event not created by triggerEvent has no caller, so responding only marks it done.
        if (callerEvent != null) {
            callerEvent.onEvent(this, result);
            EventBus.get().post(callerEvent);
        }
    }

    private final void onEvent(Event triggeredEvent, boolean result) {
        completeList.put(triggeredEvent.getClass(), result);
    }

    public boolean isCompleted(Class<? extends Event> receiverEventClass) {
        return completeList.containsKey(receiverEventClass);
    }

    @Override
    protected void finalize() throws Throwable {
        if (!responseMade) {
            throw new Exception(String.format("Step not completed in %s!", getClass().getName()));
        }
        super.finalize();
    }
}
