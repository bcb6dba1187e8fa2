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

    public void onSelected(List<Resource> resources) {
        if (listener != null) {
            listener.onResourcesSelected(resources);
        }
    }

    public interface Listener {
        void onResourcesSelected(List<Resource> list);
    }
}
