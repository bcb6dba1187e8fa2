package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the images that the page names ("images", else its one "url") full screen, starting at
 * the page's "index".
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
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; images != null && i < images.length(); i++) {
                urls.add(images.optString(i));
            }
            if (urls.isEmpty()) {
                urls.add(params.optString("url"));
            }
            TopicImageViewerActivity.startViewerWithUrls(activity, urls, params.optInt("index"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
