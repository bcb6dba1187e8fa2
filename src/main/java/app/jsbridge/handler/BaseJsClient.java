package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;

import app.core.mobile.jsbridge.ClientCallback;
import app.jsbridge.JsClientName;
import app.client.mobile.common.IntentLauncher;
import common.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for JS bridge handlers. It holds the activity and web client and takes its client name from
 * the subclass's JsClientName annotation.
 */
public abstract class BaseJsClient implements JsProtocolHandler {
    public final static int MAX_ITEMS = 256;

    public Activity activity;

    public WebClient webClient;

    /**
     * With an empty name, matchesName always returns false.
     */
    public String clientName = "";

    public ClientCallback callback;

    public WebAppViewerFragment fragment;

    public View rootView;

    public void setRootView(View view) {
        this.rootView = view;
        if (view != null) {
            bindViews(view);
        }
    }

    /**
     * Looks up the views that the handler works on in the page's root view.
     */
    public void bindViews(View view) {
    }

    public boolean isAvailable() {
        return true;
    }

    public BaseJsClient(Activity activity, WebClient wc) {
        this.activity = activity;
        webClient = wc;
        JsClientName anno = getClass().getAnnotation(JsClientName.class);
        if (anno != null) {
            clientName = anno.name();
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * 释放对 Activity 与 WebClient 的引用
     */
    @Override
    public void destory() {
        // After this, triggerJs does nothing. Helpers that use activity directly must not be
        // called anymore.
        activity = null;
        webClient = null;
    }

    @Override
    public boolean matchesName(String clientName) {
        if (TextUtils.isEmpty(getClientName()) || TextUtils.isEmpty(clientName)) {
            return false;
        }
        boolean result = getClientName().equals(clientName);
        return result;
    }

    public WebAppViewerFragment getViewerFragment() {
        return fragment;
    }

    /**
     * 具体处理 Javascript 调用
     */
    @Override
    public abstract void handle(final String json);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    public ArrayList<String> items = new ArrayList<>();

    /**
     * Returns the new list size. If the item is already present it is not added again, and
     * MAX_ITEMS + 1 (257) is returned. The item must be non-null.
     */
    public int addItem(String item) {
        boolean loop = false;
        for (String it : items) {
            if (item.equals(it)) {
                loop = true;
                break;
            }
        }
        if (loop) {
            return MAX_ITEMS + 1;
        }
        items.add(item);
        return items.size();
    }

    /**
     * 触发事件
     */
    public void triggerEvent(String data) {
        triggerJs(getClientName(), data);
    }

    public void triggerJs(String clientName, String data) {
        // data is inserted unquoted, so it must be a JS expression such as JSON object text. For
        // example, "CLIENT_X" with {"a":1} gives jsBridge.trigger('CLIENT_X', {"a":1}).
        final String url = String.format("jsBridge.trigger('%s', %s)", clientName, data);
        if (null != webClient) {
            Logger.debug(clientName);
            webClient.loadJs(url);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public WebViewerParams viewerParams;

    public void setViewerParams(WebViewerParams viewerParams) {
        this.viewerParams = viewerParams;
    }

    public List<Integer> pendingRequestCodes = new ArrayList<>();

    /**
     * Only codes registered through startForResult or startForResultNoFragment are routed here.
     * Each registration is used up by one matching result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (Iterator<Integer> it = pendingRequestCodes.iterator(); it.hasNext(); ) {
            int code = it.next();
            if (code == requestCode) {
                it.remove();
                onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }
    public void setCallback(ClientCallback callback) {
        this.callback = callback;
    }

    public void startActivity2(Intent intent) {
        IntentLauncher.startActivity(activity, intent);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Readies the handler for the results of screens it starts from the viewer fragment itself:
     * the fragment hands a result that no registered code claims to every handler, so nothing
     * more is kept.
     */
    public void registerForResult() {
    }

    public void startForResult(Intent intent, int requestCode) {
        if (intent != null) {
            // The code is registered before launch so that handleActivityResult can match the
            // result. A fragment must already be set.
            pendingRequestCodes.add(requestCode);
            getViewerFragment().startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A request code that stands for the name (16 bits, as fragments need), the same on every call.
     */
    public int getRequestCode(String name) {
        return name.hashCode() & 0xffff;
    }

    public void startForResultNoFragment(Intent intent, int requestCode) {
        if (intent != null) {
            pendingRequestCodes.add(requestCode);
            IntentLauncher.startActivityForResult(activity, intent, requestCode);
        }
    }

    public void setFragment(WebAppViewerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The screen part that shows the page; handlers start screens for a result from it and tie
     * their work to its lifecycle.
     */
    public Fragment host;

    public void setHost(Fragment host) {
        this.host = host;
    }

    public Fragment getHost() {
        return host;
    }

    /**
     * Asked before the page's screen closes; false keeps it open, and the handler then asks the
     * user itself.
     */
    public boolean canExit() {
        return true;
    }

    /**
     * Told once the page's screen closes.
     */
    public void onFinish() {
    }

    /**
     * True when no started screen still owes this handler its result.
     */
    public boolean isFinished() {
        return pendingRequestCodes.isEmpty();
    }
}
