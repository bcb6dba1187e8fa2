/*
 * Does two separate jobs. The static pick fetches the user's resource list in the background and
 * shows a folder chooser on the UI thread. The singleton instance carries one chooser result to a
 * single waiting Listener, so setListener must be called before onSelected.
 */
package app.core.mobile.resource;

import android.app.Activity;
import android.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.common.util.HttpUtils;
import app.core.base.util.TaskRunner;
import app.net.ApiUrls;
import app.net.resource.ResourceParser;

/**
 * Asks which folder of the user's resource list a subscribed resource goes into: the top of the
 * list (given as null) or one of the folders that the server lists among the user's resources.
 */
public class ResourcePicker {

    public interface PickCallback {
        void onPicked(Resource folder);
    }

    public static void pick(final Activity activity, final PickCallback callback) {
        // The puid is read on the calling thread, before the background task starts.
        final String url = ApiUrls.getResourceSearchUrl(AccountManager.getInstance().getAccount().getPuid(), null);
        TaskRunner.runInBackground(() -> {
            final List<Resource> folders = new ArrayList<>();
            final List<String> names = new ArrayList<>();
            // Index 0 is the top of the list, so names always runs one entry ahead of folders.
            names.add(activity.getString(R.string.mine_title));
            for (Resource resource : ResourceParser.parseList(HttpUtils.get(url))) {
                // Only entries whose contents are a FolderInfo are offered; all other resources
                // are skipped.
                if (resource.getContents() instanceof FolderInfo) {
                    folders.add(resource);
                    names.add(((FolderInfo) resource.getContents()).getFolderName());
                }
            }
            activity.runOnUiThread(() -> {
                // The fetch can outlast the screen, so no dialog is shown on an activity that is
                // finishing.
                if (!activity.isFinishing()) {
                    // A tap on index 0 reports null, and a tap on index n reports folders.get(n -
                    // 1). For example, with names [top, A, B], a tap on 2 gives folder B. Cancel
                    // calls nothing.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.resource_pick_root)
                            .setItems(names.toArray(new String[0]),
                                    (dialog, which) -> callback.onPicked(which == 0 ? null : folders.get(which - 1)))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            });
        });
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

    /** Hands the resources picked to the screen that waits for them, once; it is then forgotten. */
    public void onSelected(List<Resource> resources) {
        // The listener is cleared before it is called, so a listener set again from inside
        // onSelected is kept for the next result.
        Listener waiting = listener;
        listener = null;
        if (waiting != null) {
            waiting.onSelected(resources);
        }
    }

    /** Told of the resources picked for a chat. */
    public interface Callback {
        void onResourcesSelected(List<Resource> resources);
    }
}
