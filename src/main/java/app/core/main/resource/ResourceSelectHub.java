/*
 * Passes the chooser's resources to a single waiting listener held by a process-wide singleton.
 */
package app.core.main.resource;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Hands the resources chosen in the resource chooser to the screen that asked.
 */
public class ResourceSelectHub {
    private static final ResourceSelectHub INSTANCE = new ResourceSelectHub();
    private Listener listener;

    public static ResourceSelectHub getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Hands the resources to the listener once; it is then forgotten. */
    public void onSelected(List<Resource> resources) {
        Listener waiting = listener;
        // Cleared before the call, so a listener that registers another one from its callback
        // keeps it, and a second onSelected without a new listener is dropped.
        listener = null;
        if (waiting != null) {
            waiting.onResourcesSelected(resources);
        }
    }

    public interface Listener {
        void onResourcesSelected(List<Resource> list);
    }
}
