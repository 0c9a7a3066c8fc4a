/*
 * Stand-in for the Lormeren appengine library's EventDispatcher: an in-process event bus. SmartAds
 * dispatches its named events here (through its sendEvent); apps register listeners to receive them.
 */
package com.lormeren.appengine.eventdispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventDispatcher {

    public interface EventListener {
        void onEvent(String eventName, Map<String, Object> parameters);
    }

    private static EventDispatcher instance;

    private final List<EventListener> listeners = new ArrayList<>();

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public synchronized void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Calls every listener synchronously, on the caller's thread. */
    public void dispatchEvent(String eventName, Map<String, Object> parameters) {
        List<EventListener> copy;
        synchronized (this) {
            // A copy, so a listener may add or remove listeners while being called.
            copy = new ArrayList<>(listeners);
        }
        for (EventListener listener : copy) {
            listener.onEvent(eventName, parameters);
        }
    }
}
