package app.common.mobile.statistics;

import android.content.Context;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.Resource;
import com.umeng.analytics.MobclickAgent;

/**
 * Counts what the user opens, as analytics events.
 */
public class NoteStatistics {
    private static final NoteStatistics INSTANCE = new NoteStatistics();

    public static NoteStatistics getInstance() {
        return INSTANCE;
    }

    public void recordDownload(Context context, DownloadTask task) {
        MobclickAgent.onEvent(context, "open_download");
    }

    public void recordResource(Context context, Resource resource) {
        MobclickAgent.onEvent(context, "open_resource_" + resource.getCataid());
    }
}
