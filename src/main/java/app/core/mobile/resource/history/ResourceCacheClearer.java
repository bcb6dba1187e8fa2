/*
 * Wraps ResourceLogRepository for one resource's record of being opened: delete, find and update,
 * all against the application context. The delete is posted to the main looper, while find and
 * update run on the caller's thread.
 */
package app.core.mobile.resource.history;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.ui.ResourceLog;

import app.common.mobile.study.resource.data.ResourceLogRepository;

/**
 * Clears a resource from the user's record of opened resources.
 */
public class ResourceCacheClearer {
    private final Context context;

    private ResourceCacheClearer(Context context) {
        this.context = context;
    }

    public static ResourceCacheClearer from(Context context) {
        // Holding the application context lets the clearer outlive the screen that created it.
        return new ResourceCacheClearer(context.getApplicationContext());
    }

    /**
     * Removes the record of the resource (catalog id and key) that the signed-in user uid opened;
     * from any thread, the record goes on the main thread.
     */
    public void clearRecent(String uid, String cataid, String key) {
        // Only cataid and key are set on the log that is handed to the repository for deletion.
        final ResourceLog log = new ResourceLog();
        log.setCataid(cataid);
        log.setKey(key);
        new Handler(Looper.getMainLooper()).post(() -> ResourceLogRepository.getInstance().deleteResourceLog(context, log));
    }

    /** The record of the resource that the signed-in user uid opened, or null. */
    public ResourceLog queryLog(String uid, String cataid, String key) {
        return ResourceLogRepository.getInstance().findResourceLog(context, cataid, key);
    }

    public void updateLog(ResourceLog log) {
        ResourceLogRepository.getInstance().updateResourceLog(context, log);
    }
}
