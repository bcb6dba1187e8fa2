/*
 * Passes a page's volume setting to the WebClient: handle parses the JSON payload and hands its
 * enable value to setVolumeEnable.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_VOLUME_CONTROL")
public class VolumeControlBridge extends BaseJsClient {

    public VolumeControlBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        applyVolumeEnable(data);
    }

    private void applyVolumeEnable(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            // optInt returns 0 when enable is absent or not numeric, so a payload of {} still
            // calls setVolumeEnable(0).
            int enable = jsonData.optInt("enable");
            if (webClient != null) {
                webClient.setVolumeEnable(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
