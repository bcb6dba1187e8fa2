package app.common.mobile.download.core;

import android.content.Context;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's download tasks by key.
 */
public class DownloadHelper {
    private static DownloadHelper instance;
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    /** The task of key, or null when nothing was downloaded under it. */
    public DownloadTask getDownloadTask(String key) {
        return tasks.get(key);
    }

    /** Every download task. */
    public List<DownloadTask> getTasks() {
        return new ArrayList<>(tasks.values());
    }
}
