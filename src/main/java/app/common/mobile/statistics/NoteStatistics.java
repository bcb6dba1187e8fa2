/*
 * Sends analytics events when the user opens a download or a resource or saves a note. It also
 * builds the recent-resource record that opening a resource produces. Events are plain names; only
 * the resource event carries data, with its kind appended to the name.
 */
package app.common.mobile.statistics;

import android.content.Context;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.umeng.analytics.MobclickAgent;

import app.common.json.JsonParser;
import app.net.resource.ResourceParser;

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
        // The kind goes into the event name so each kind counts separately: cataid 12 sends
        // "open_resource_12".
        MobclickAgent.onEvent(context, "open_resource_" + resource.getCataid());
    }

    /** A record of the resource opened, for the user's recent resources. */
    public static ResourceLog buildResourceLog(Context context, Resource resource) {
        ResourceLog log = new ResourceLog();
        log.setCataid(resource.getCataid());
        log.setKey(resource.getKey());
        log.setTitle(ResourceParser.getTitle(resource));
        log.setResource(resource);
        // The record keeps the resource both as an object and as its Gson JSON, and takes its
        // title through ResourceParser.
        log.setResourceJson(JsonParser.getInstance().toJson(resource));
        return log;
    }

    public void onNoteSaved(Context context, NoteBook notebook) {
        MobclickAgent.onEvent(context, "note_saved");
    }
}
