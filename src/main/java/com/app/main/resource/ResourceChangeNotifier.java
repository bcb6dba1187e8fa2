/*
 * Passes the resources just chosen or changed to every registered listener, through one instance
 * shared by the whole app. Listeners are kept in order of adding, each at most once, and must be
 * removed when no longer wanted, since the list holds them strongly.
 */
package com.app.main.resource;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners of the resources just chosen or changed.
 */
public class ResourceChangeNotifier {
    private static final ResourceChangeNotifier INSTANCE = new ResourceChangeNotifier();
    private final List<Listener> listeners = new ArrayList<>();

    public static ResourceChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // Adding the same listener twice is ignored, so it is still told only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Tells each listener of the resources. */
    public void notifyChanged(List<Resource> resources) {
        // Loops over a copy so a listener can add or remove listeners, itself included, while
        // being told without breaking the loop.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onResourcesChanged(resources);
        }
    }

    public interface Listener {
        void onResourcesChanged(List<Resource> list);
    }
}
