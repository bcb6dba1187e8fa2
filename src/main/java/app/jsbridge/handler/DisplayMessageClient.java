/*
 * Shows a short toast with text sent by the page. handle forwards the raw JSON to showMessage.
 * showMessage reads message and gravity and picks either the centred toast or the default one.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_DISPLAY_MESSAGE")
public class DisplayMessageClient extends BaseJsClient {

    public DisplayMessageClient(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String message) {
        showMessage(message);
    }

    public void showMessage(String json) {
        // Empty input shows nothing. Invalid JSON is caught below and only printed.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String message = jsonObject.optString("message");
            // Only gravity 1 centres the toast. A value of 0, a missing key or any other number
            // uses the default placement.
            int gravity = jsonObject.optInt("gravity", 0); // 1：居中显示
            // An empty or missing message shows no toast at all.
            if (!TextUtils.isEmpty(message)) {
                if (gravity == 1) {
                    ToastUtils.show(getActivity(), message, Toast.LENGTH_SHORT, false, Gravity.CENTER, 0);
                } else {
                    ToastUtils.show(getActivity(), message, Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
