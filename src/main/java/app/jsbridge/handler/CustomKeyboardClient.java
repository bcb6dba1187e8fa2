/*
 * Shows a calculator keyboard for a web input, then scrolls the web view so the input stays in
 * view. handle reads value, name and height from the page's JSON and keeps height plus
 * heightMargin. It then asks the calculator service, looked up through ARouter, to show the
 * keyboard on the UI thread, passing this object as the KeyboardCallback. The service later calls
 * callback with the typed text, which goes back to the page. It also calls adjustForKeyboard,
 * which performs one scroll per keyboard request.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.elnoren.lib_calculator_api.CommonParams;
import com.elnoren.lib_calculator_api.ICalculatorServices;
import com.fanzhou.ui.WebClient;

import com.alibaba.android.arouter.launcher.ARouter;
import keyboard.KeyboardCallback;
import common.log.Logger;
import app.jsbridge.JsClientName;
import app.attendance.punch.PunchUtils;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_SHOW_CUSTOM_KEYBOARD")
public class CustomKeyboardClient extends BaseJsClient implements KeyboardCallback {

    /**
     * The same activity given to super, kept here for the UI-thread runnable and for reading
     * window metrics.
     */
    public Activity activity;
    public static final float heightMargin = 10;
    /**
     * The page's reported height plus heightMargin; for example "40" becomes 50.0. It is added to
     * the scroll distance in adjustForKeyboard.
     */
    public float keyboardHeight;
    /**
     * Set by each handle call and cleared after one scroll or after a parse failure. This limits
     * adjustForKeyboard to at most one scroll per keyboard request.
     */
    public boolean active = true;

    public CustomKeyboardClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    private CommonParams buildParams(String value, String inputBoxLabel) {
        CommonParams params = new CommonParams();
        params.setValue(value);
        params.setInputBoxLabel(inputBoxLabel);
        return params;
    }

    @Override
    public void handle(String data) {
        try {
            active = true;
            JSONObject object = new JSONObject(data);
            // getString throws if value, name or height is missing, so a missing key lands in the
            // catch, clears active and shows no keyboard.
            final String value = object.getString("value");
            final String name = object.getString("name");
            final String height = object.getString("height");
            // A non-numeric height makes parseFloat throw, and that is caught by the same handler.
            keyboardHeight = Float.parseFloat(height) + heightMargin;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The keyboard is shown through runOnUiThread, and this object receives both
                    // callback and adjustForKeyboard.
                    ARouter.getInstance().navigation(ICalculatorServices.class)
                            .showKeyboard(activity, buildParams(value, name), CustomKeyboardClient.this);
                }
            });
        } catch (Exception e) {
            active = false;
            Logger.error(getClientName(), Log.getStackTraceString(e));
        }
    }

    @Override
    public void callback(String data) {
        try {
            JSONObject object = new JSONObject();
            object.put("value", data);
            // Building the reply with JSONObject escapes the typed text, giving {"value": data}
            // for triggerJs under this client's name.
            triggerJs(getClientName(), object.toString());
        } catch (Exception e) {
            Logger.error(getClientName(), Log.getStackTraceString(e));
        }
    }

    @Override
    public void adjustForKeyboard(String keyboardHeight, int keyboardUtilityHeight) {
        // Returns early when no keyboard request is pending or the viewer fragment's view is
        // already destroyed.
        if (!active || getViewerFragment().isViewDestroyed()) {
            return;
        }
        float webViewHeight = getViewerFragment().getWebViewHeight();
        //屏幕Y像素大小
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // 有底部导航栏时需要减去导航栏高度
        if (PunchUtils.hasNavigationBar(activity)) {
            realHeight = realHeight - PunchUtils.getNavigationBarHeight(activity);
        }
        // Both branches below give webViewHeight - visibleHeight + keyboardHeight. For example,
        // with real height 2000, a 100 navigation bar and a 800 keyboard area, visibleHeight is
        // 1100. A 1500 web view and keyboardHeight 50 then scroll by 450, and a negative result
        // scrolls the other way.
        float visibleHeight = realHeight - keyboardUtilityHeight;
        float scroll = 0;
        if (visibleHeight < webViewHeight) {
            scroll = webViewHeight - visibleHeight + this.keyboardHeight;
        } else if (visibleHeight >= webViewHeight) {
            scroll = webViewHeight - visibleHeight + this.keyboardHeight;
        }
        getViewerFragment().getWebClient().getWebView().scrollBy(0, (int) scroll);
        // Clearing active here stops repeated keyboard layout calls from scrolling again.
        active = false;
    }
}
