/*
 * Stores a presentation URL from the page and, when enabled, hides or shows the class cast
 * floating window. The URL falls back to the web view's current URL when blank, is saved through
 * ClassCastScreenManager, and is read back from there before showing.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import app.mobile.base.util.PermissionUtils;
import app.core.base.util.RunnableWithThrowable;
import app.core.base.util.TaskRunner;
import app.mobile.cast.ClassCastManager;
import app.jsbridge.JsClientName;

import org.json.JSONObject;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_WEB_PPTLIFECYCLE")
public class PptLifecycleClient extends BaseJsClient {
    /**
     * Last parsed values; url is also reassigned inside the deferred show task.
     */
    public String url;
    public int enabled;
    public int showMode;

    public PptLifecycleClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        handleConfig(data);
    }

    private void handleConfig(String data) {
        try {
            JSONObject json = new JSONObject(data);
            enabled = json.optInt("enabled");
            url = json.optString("url");
            showMode = json.optInt("show", 0);
            if (StringUtils2.isBlank(url)) {
                url = webClient.getCurrentUrl();
            }
            ClassCastScreenManager.getInstance().saveUrl(activity, url);
            // Only enabled 1 acts: show 0 dismisses the window, show 1 shows it, and any other
            // show value, or enabled other than 1, only saves the URL.
            if (enabled == 1) {
                if (showMode == 0) {
                    ClassCastManager.getInstance().dismiss();
                } else {
                    TaskRunner.runSafely(new RunnableWithThrowable() {
                        @Override
                        public void run() throws Throwable {
                            if (showMode == 1) {
                                // Without overlay permission the system overlay settings open
                                // instead and this call shows nothing.
                                if (PermissionUtils.canDrawOverlays(activity)) {
                                    url = ClassCastScreenManager.getInstance().getUrl(activity);
                                    if (StringUtils2.isBlank(url)) {
                                        url = webClient.getCurrentUrl();
                                    }
                                    ClassCastManager.getInstance().show(activity, url, enabled);
                                } else {
                                    PermissionUtils.openOverlaySettings(activity);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the managers here, is only printed.
            e.printStackTrace();
        }
    }

}
