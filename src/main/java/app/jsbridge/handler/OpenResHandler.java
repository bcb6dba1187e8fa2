/*
 * Opens a resource that the page describes. Unless it comes within 500 ms of the previous click,
 * each call parses the JSON into a Resource and tags it with the web view's current URL as
 * referer. It then hands the Resource to a ResourceOpener that is created once per handler.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.net.resource.ResourceOpener;
import app.net.resource.ResourceParser;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_RES")
public class OpenResHandler extends BaseJsClient {
    public static final long FAST_CLICK_INTERVAL = 500;

    public ResourceOpener resourceOpener;

    public OpenResHandler(Activity activity, WebClient client) {
        super(activity, client);
        resourceOpener = new ResourceOpener();
    }

    @Override
    public void handle(String data) {
        if (CommonUtils.isFastClick(FAST_CLICK_INTERVAL)) {
            return;
        }

        // Any failure while parsing or opening is caught and only printed, so the page gets no
        // reply.
        try {
            JSONObject obj = new JSONObject(data);
            Resource r = ResourceParser.parse(obj);
            r.setReferer(webClient.getWebView().getUrl());
            resourceOpener.open(getViewerFragment().getContext(), getViewerFragment(), r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
