/*
 * Reports to the page whether the floating window is open, plus its special URL and special image
 * URL when they are not blank. The incoming JSON is ignored, and the answer goes out as an event
 * under this client's name, for example {"floatState":true,"specialUrl":"…"}.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.core.mobile.jsbridge.FloatWindowUtils;
import app.jsbridge.JsClientName;

import org.json.JSONObject;
import app.common.util.StringUtils2;

//获取浮层状态
@JsClientName(name = "CLIENT_OPEN_GET_FLOATSTATE")
public class OpenGetFloatStateExecutor extends BaseJsClient {

    public OpenGetFloatStateExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            boolean state = FloatWindowUtils.isFloatOpen(activity);
            JSONObject result = new JSONObject();
            result.put("floatState", state);
            String floatSpecialUrl = FloatWindowUtils.getSpecialUrl(getViewerFragment().getContext());
            // Blank values are left out rather than sent as empty strings.
            if (!StringUtils2.isBlank(floatSpecialUrl)) {
                result.put("specialUrl", floatSpecialUrl);
            }
            String floatSpecialImageUrl = FloatWindowUtils.getSpecialImageUrl(getViewerFragment().getContext());
            if (!StringUtils2.isBlank(floatSpecialImageUrl)) {
                result.put("specialImageUrl", floatSpecialImageUrl);
            }
            triggerEvent(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
