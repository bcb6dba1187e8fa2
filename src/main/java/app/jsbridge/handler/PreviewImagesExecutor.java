package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the image that the page names ("url", else the first of "images") full screen.
 */
@JsClientName(name = "CLIENT_PREVIEW_IMAGES")
public class PreviewImagesExecutor extends BaseJsClient {

    public PreviewImagesExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            JSONArray images = params.optJSONArray("images");
            String url = params.optString("url", images == null ? "" : images.optString(0));
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            intent.setAction(ImagePreviewActivity.ACTION_PREVIEW_IMAGE);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
