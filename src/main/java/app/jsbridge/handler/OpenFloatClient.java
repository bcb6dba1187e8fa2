/*
 * Configures the floating window from the page's JSON: the image URL, detail URL and flag are
 * passed to FloatWindowHelper.setup, and when the flag is false the window is dismissed straight
 * after setup.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.mobile.core.jsbridge.FloatWindowHelper;
import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_FLOAT")
public class OpenFloatClient extends BaseJsClient {

    public OpenFloatClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String imageUrl = jsonObject.optString("specialImageUrl");
            String detailUrl = jsonObject.optString("specialUrl");
            // Defaults to false when the key is missing, which leads to the dismiss below.
            boolean hidden = jsonObject.optBoolean("folatValue", false);
            FloatWindowHelper.setup(activity, imageUrl, detailUrl, hidden);
            if (!hidden){
                FloatWindowHelper.getInstance().dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty override without super.destory(), so this client runs no teardown of its own or of the
     * base class.
     */
    @Override
    public void destory() {

    }
}
