/*
 * Chooses between two viewers. A list of URLs goes to the topic image viewer, and no list falls
 * back to a single-image preview.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the images that the page names ("images") full screen, starting at the page's "index";
 * its one image ("url") is previewed alone.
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
            // The null check in the loop condition makes a missing "images" key give an empty list
            // instead of an exception.
            for (int i = 0; images != null && i < images.length(); i++) {
                urls.add(images.optString(i));
            }
            // An empty list, whether "images" is absent or [], sends the page's "url" to the
            // single-image preview instead.
            if (urls.isEmpty()) {
                Intent intent = new Intent(activity, ImagePreviewActivity.class);
                intent.setAction(ImagePreviewActivity.ACTION_PREVIEW_IMAGE);
                intent.setData(Uri.parse(params.optString("url")));
                activity.startActivity(intent);
                return;
            }
            // "index" defaults to 0; for {"images":["a","b"],"index":1} the viewer opens on "b".
            TopicImageViewerActivity.startViewerWithUrls(activity, urls, params.optInt("index"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
