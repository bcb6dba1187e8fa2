/*
 * Answers a JS request for the device identifier by sending a JSON object with a single uuid field
 * back through triggerJs under this handler's client name.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.core.net.remote.device.DeviceUuidHelper;
import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_DEVICE_ID")
public class DeviceIdHandler extends BaseJsClient {
    public DeviceIdHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void returnDeviceUuid() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", DeviceUuidHelper.getInstance().getUuid());
            triggerJs(getClientName(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean matchesName(String url) {
        // Matches only when the incoming name equals the client name, as decided by
        // StringUtils2.isEqual, overriding the base class rule.
        if (StringUtils2.isEqual(getClientName(), url)) {
            return true;
        }
        return false;
    }

    @Override
    public void handle(String message) {
        returnDeviceUuid();
    }
}
