/*
 * Parses "color" and applies it to the window's status bar.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.graphics.Color;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

/**
 * Colours the status bar with the page's "color" (#RRGGBB).
 */
@JsClientName(name = "CLIENT_CHANGE_STATUS_BAR_COLOR")
public class ChangeStatusBarColorExecutor extends BaseJsClient {
    public ChangeStatusBarColorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            String color = new JSONObject(json).optString("color");
            // Color.parseColor also accepts #AARRGGBB and some colour names; an empty or unknown
            // value throws IllegalArgumentException, which is logged, and the bar keeps its
            // colour.
            activity.getWindow().setStatusBarColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
