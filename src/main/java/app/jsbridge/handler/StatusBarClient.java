/*
 * Shows or hides the status bar by setting or clearing FLAG_FULLSCREEN on the activity window as
 * the page asks, and clears the flag again on teardown.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.view.WindowManager;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否隐藏状态栏
 */
@JsClientName(name = "CLIENT_CUSTOM_STATUSBAR")
public class StatusBarClient extends BaseJsClient {

    public StatusBarClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        setStatusBarHidden(data);
    }

    /**
     * Clears the flag so the status bar returns once this client is destroyed; super.destory() is
     * not called.
     */
    @Override
    public void destory() {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(params);
    }

    public void setStatusBarHidden(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            // Only hidden 1 sets the flag; 0, any other number or a missing key clear it. The bit
            // operations touch only FLAG_FULLSCREEN, and setAttributes is needed for the window to
            // apply the change.
            int hidden = jsonObj.optInt("hidden", 0);
            if (hidden == 1) {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(params);
            } else {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
