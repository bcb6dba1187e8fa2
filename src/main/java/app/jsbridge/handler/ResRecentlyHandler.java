/*
 * Records a resource from the page in the recent list and echoes the page's JSON back with the
 * resulting status added. The status comes from ResourceOpener.addRecent and is sent to the page
 * through triggerEvent.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.net.resource.ResourceOpener;
import app.net.resource.ResourceParser;
import app.common.util.StringUtils2;

import org.json.JSONObject;

/**
 * Returns the resource's recent-use status to the page.
 */
@JsClientName(name = "CLIENT_RES_RECENTLY")
public class ResRecentlyHandler extends BaseJsClient {

    /**
     * The application context, which outlives the activity; it is what gets passed to addRecent.
     */
    public Context appContext;

    public ResRecentlyHandler(Activity activity, WebClient client) {
        super(activity, client);
        appContext = activity.getApplicationContext();
    }

    @Override
    public void handle(String data) {
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        try {

            JSONObject obj = new JSONObject(data);
            Resource res = ResourceParser.parse(obj);
            if (res != null) {
                int status = ResourceOpener.addRecent(appContext, res);
                // return result
                JSONObject result = new JSONObject(data);
                result.put("status", status);
                triggerEvent(result.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
