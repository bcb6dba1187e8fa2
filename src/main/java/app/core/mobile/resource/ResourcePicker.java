package app.core.mobile.resource;

import android.app.Activity;
import android.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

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
}
