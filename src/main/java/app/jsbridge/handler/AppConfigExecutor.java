/*
 * Reads this app's own package info and sends it to the page as one JSON object through
 * triggerEvent.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import org.json.JSONObject;

/**
 * Tells the page the app it runs in: platform, package, version name and code.
 */
@JsClientName(name = "CLIENT_APP_CONFIG")
public class AppConfigExecutor extends BaseJsClient {
    public AppConfigExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // Flags 0 ask for no extra parts of the package info; any failure in the lookup or
            // while building the JSON is logged, and the page then gets no answer.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            JSONObject config = new JSONObject();
            config.put("platform", "android");
            config.put("packageName", info.packageName);
            config.put("version", info.versionName);
            config.put("versionCode", info.versionCode);
            triggerEvent(config.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
