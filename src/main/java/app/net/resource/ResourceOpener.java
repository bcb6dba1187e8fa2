package app.net.resource;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.json.JsonParser;
import app.common.mobile.statistics.NoteStatistics;
import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.common.util.StringUtils2;
import app.core.mobile.study.browser.WebLauncher;

/**
 * Opens a resource of the user's list: the page its content names ("url", else "link").
 */
public class ResourceOpener {

    /**
     * Adds the resource to the recently used ones; returns 1 once it stands there.
     */
    public static int addRecent(Context context, Resource resource) {
        ResourceLog log = new ResourceLog();
        log.setCataid(resource.getCataid());
        log.setKey(resource.getKey());
        log.setResourceJson(JsonParser.getInstance().toJson(resource));
        ResourceLogRepository.getInstance().addResourceLog(context, log);
        return 1;
    }

    /**
     * Opens the resource without a screen part to open it from.
     */
    public static void open(Context context, Resource resource) {
        new ResourceOpener().open(context, null, resource);
    }

    public void open(Context context, Fragment fragment, Resource resource) {
        if (StringUtils2.isEmpty(resource.getContent())) {
            return;
        }
        try {
            JSONObject content = new JSONObject(resource.getContent());
            String url = content.optString("url", content.optString("link"));
            if (!StringUtils2.isEmpty(url)) {
                WebLauncher.open(context, content.optString("title"), url);
                NoteStatistics.getInstance().recordResource(context, resource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
