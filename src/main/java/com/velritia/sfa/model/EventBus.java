/*
 * Delivers posted objects synchronously, on the posting thread, through reflection. post takes a
 * snapshot of the subscribers, and for each one findHandler picks the most specific public
 * one-argument onEvent that accepts the event's class. An exception thrown by a handler leaves
 * post and stops delivery to the later subscribers.
 */
package com.velritia.sfa.model;

import com.velritia.sfa.model.events.Event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Synchronous event bus in the "onEvent" style: every registered object receives a posted event
 * in its public onEvent method whose one parameter type fits the event best. Handlers may post
 * again while an event is being delivered (Event.respondToCaller re-posts the caller).
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    /**
     * An event parked while another activity runs (e.g. the Bluetooth enable request) and posted
     * again when the screen resumes.
     */
    private static Event pausedEvent;

    private final List<Object> subscribers = new ArrayList<Object>();
    /**
     * Maps a subscriber class to its onEvent methods; it is filled on the first post to that
     * class, never cleared, and guarded by its own lock rather than the bus's.
     */
    private final HashMap<Class<?>, Method[]> handlers = new HashMap<Class<?>, Method[]>();

    public static EventBus get() {
        return instance;
    }

    public static Event getPausedEvent() {
        return pausedEvent;
    }

    public static void setPausedEvent(Event event) {
        pausedEvent = event;
    }

    public synchronized void register(Object subscriber) {
        // Registering the same object twice is ignored, so it receives each event once.
        if (!subscribers.contains(subscriber))
            subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    private synchronized boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public void post(Object event) {
        Object[] targets;
        synchronized (this) {
            // The copy lets handlers register or unregister during delivery; a subscriber
            // registered during a post receives only later posts.
            targets = subscribers.toArray();
        }
        for (Object subscriber : targets) {
            // a subscriber unregistered by an earlier handler of this same post gets nothing more
            if (!isRegistered(subscriber))
                continue;
            Method handler = findHandler(subscriber.getClass(), event.getClass());
            if (handler == null)
                continue;
            try {
                handler.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                // Unwraps the handler's own exception so callers see it unchanged; checked
                // exceptions are wrapped in RuntimeException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                if (cause instanceof Error)
                    throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private Method findHandler(Class<?> subscriberClass, Class<?> eventClass) {
        Method[] methods;
        synchronized (handlers) {
            methods = handlers.get(subscriberClass);
            if (methods == null) {
                List<Method> list = new ArrayList<Method>();
                for (Method m : subscriberClass.getMethods()) {
                    // getMethods gives only public methods, inherited ones included; bridge
                    // methods are skipped so a generic override is not counted twice.
                    if (m.getName().equals("onEvent") && m.getParameterTypes().length == 1 && !m.isBridge())
                        list.add(m);
                }
                methods = list.toArray(new Method[list.size()]);
                handlers.put(subscriberClass, methods);
            }
        }
        Method best = null;
        for (Method m : methods) {
            Class<?> type = m.getParameterTypes()[0];
            // Keeps the narrowest parameter type: a candidate replaces best only when best's type
            // is a supertype of it, so with onEvent(Object) and onEvent(String) a String goes to
            // the second. Between two unrelated matching types the earlier one stays.
            if (type.isAssignableFrom(eventClass)
                    && (best == null || best.getParameterTypes()[0].isAssignableFrom(type)))
                best = m;
        }
        return best;
    }
}
