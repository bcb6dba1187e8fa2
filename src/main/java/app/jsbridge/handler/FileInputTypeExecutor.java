/*
 * Writes the page's "type" into the acceptType field of the WebView's chrome client, state shared
 * with that client. Chrome clients of any other class are left unchanged and the page gets no
 * answer.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import app.webview.client.FileChooserChromeClient;

import org.json.JSONObject;

/**
 * Sets what the page's file inputs pick ("type": image, image_file or file), over the type the
 * input asks for.
 */
@JsClientName(name = "CLIENT_FILEINPUTTYPE")
public class FileInputTypeExecutor extends BaseJsClient {
    public FileInputTypeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // A missing type becomes an empty string through optString, and that still overwrites
            // any earlier value.
            if (webClient.chromeClient instanceof FileChooserChromeClient) {
                ((FileChooserChromeClient) webClient.chromeClient).acceptType = new JSONObject(json).optString("type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
