/*
 * Parses the page's colour string and paints the viewer fragment's toolbar background with it.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.graphics.Color;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

/**
 * Paints the web screen's toolbar in the colour that the page gives ("color", as #RRGGBB).
 */
@JsClientName(name = "CLIENT_TOOLBAR_COLOR")
public class ToolbarColorExecutor extends BaseJsClient {

    public ToolbarColorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // Color.parseColor throws IllegalArgumentException for a missing or malformed value,
            // so the catch takes any Exception, not only JSONException.
            int color = Color.parseColor(new JSONObject(json).optString("color"));
            getViewerFragment().toolbar.setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
