/*
 * One shared instance carries the chooser's result back: the opening screen sets a callback, and
 * the chooser's onSelected hands the list to it.
 */
package app.study.main.resource;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Hands the resources chosen in the resource chooser to the screen that opened it.
 */
public class ResourceSelectHelper {
    private static final ResourceSelectHelper INSTANCE = new ResourceSelectHelper();
    private Callback callback;

    public interface Callback {
        void onSelected(List<Resource> list);
    }

    public static ResourceSelectHelper getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Hands the resources to the callback once; it is then forgotten. */
    public void onSelected(List<Resource> resources) {
        // The callback is cleared before it runs, so a second onSelected, or one made from inside
        // the callback, finds none and does nothing until setCallback is called again.
        Callback waiting = callback;
        callback = null;
        if (waiting != null) {
            waiting.onSelected(resources);
        }
    }
}
