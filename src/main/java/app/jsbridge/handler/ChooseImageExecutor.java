/*
 * Starts a content picker for any image type, then answers the page from onActivityResult when the
 * matching request comes back.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Lets the user pick an image and answers the page its address ({"uri":...}), or
 * {"cancelFlag":1} when none is picked.
 */
@JsClientName(name = "CLIENT_CHOOSE_IMAGE")
public class ChooseImageExecutor extends BaseJsClient {
    public ChooseImageExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Identifies this picker's result; onActivityResult ignores every other request code, so
     * results meant for other handlers pass through untouched.
     */
    public static final int REQUEST_CHOOSE_IMAGE = 0xFFE9;

    @Override
    public void handle(String json) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startForResult(intent, REQUEST_CHOOSE_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_IMAGE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // JSONObject.quote escapes and quotes the URI string, so the answer stays valid JSON
            // even if the URI holds quotes or backslashes.
            triggerEvent(String.format("{\"uri\":%s}", org.json.JSONObject.quote(data.getData().toString())));
        } else {
            // Also sent when the picker returns OK without a URI.
            triggerEvent("{\"cancelFlag\":1}");
        }
    }
}
