/*
 * Keeps listeners for resource updates, adding each one at most once by equals, and calls them all
 * on the thread that calls notifyChanged.
 */
package app.resource;

import java.util.ArrayList;
import java.util.List;

import app.resource.update.OnUpdateListener;

/**
 * Tells the screens that show resources that the stored resources changed (on the main thread).
 */
public class ResourceUpdateNotifier {
    private static final ResourceUpdateNotifier INSTANCE = new ResourceUpdateNotifier();

    private final List<OnUpdateListener> listeners = new ArrayList<>();

    public static ResourceUpdateNotifier getInstance() {
        return INSTANCE;
    }

    public void addListener(OnUpdateListener listener) {
        // A listener already in the list is not added again, so it is called only once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnUpdateListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        // Iterates a copy, so a listener may remove itself or add another during the call.
        for (OnUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onUpdate();
        }
    }
}
