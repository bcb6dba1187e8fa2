/*
 * Starts or stops screen recording through the shared ScreenRecorderManager as the page asks,
 * forwards activity results to that manager and releases it when the client is destroyed.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.jsbridge.JsClientName;
import app.mobile.core.screen.recorder.ScreenRecorderManager;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_SCREEN_RECORDER")
public class ScreenRecorderClient extends BaseJsClient {
    public String funConfig;
    public int enable = 0;// 是否开启录屏

    public ScreenRecorderClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Every result is forwarded unfiltered, after the base class handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenRecorderManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handle(String data) {
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            enable = jsonObject.optInt("enable", 0);
            funConfig = jsonObject.optString("funConfig");
            // enable 1 attaches the manager to this activity, which must be a FragmentActivity,
            // then sets config and callback before start; any other value or a missing key stops
            // recording.
            if (enable == 1) {// 打开录屏
                ScreenRecorderManager.getInstance().attach((FragmentActivity) activity);
                ScreenRecorderManager.getInstance().setFunConfig(funConfig);
                ScreenRecorderManager.getInstance().setCallback(callback);
                // The start argument is the current time in milliseconds as a decimal string.
                ScreenRecorderManager.getInstance().start(generateTimestamp());
            } else {// 关闭录屏
                ScreenRecorderManager.getInstance().stop();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the manager before the base teardown runs.
     */
    @Override
    public void destory() {
        // 关闭录屏
        ScreenRecorderManager.getInstance().release();
        super.destory();
    }

    public String generateTimestamp() {
        return System.currentTimeMillis() + "";
    }
}
