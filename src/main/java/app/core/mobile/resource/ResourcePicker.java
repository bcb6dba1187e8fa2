package app.core.mobile.resource;

import android.app.Activity;
import android.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import java.util.List;

/**
 * Asks where a subscribed resource goes; the user's resource list itself is the one place.
 */
public class ResourcePicker {

    public interface PickCallback {
        void onPicked(Resource folder);
    }

    public static void pick(Activity activity, final PickCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.resource_pick_root)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onPicked(null))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Hears the resources picked in the resource chooser. */
    public interface Listener {
        void onSelected(List<Resource> resources);
    }

    private static final ResourcePicker INSTANCE = new ResourcePicker();
    private Listener listener;

    public static ResourcePicker getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Hands the resources picked to the screen that waits for them. */
    public void onSelected(List<Resource> resources) {
        if (listener != null) {
            listener.onSelected(resources);
        }
    }

    /** Told of the resources picked for a chat. */
    public interface Callback {
        void onResourcesSelected(List<Resource> resources);
    }
}
