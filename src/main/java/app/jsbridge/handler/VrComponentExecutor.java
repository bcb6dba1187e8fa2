/*
 * Opens the VR screen for any non-blank parameter. The raw string goes in as "vrParam" and the
 * WebView's current title as "title", both nested in one "args" bundle rather than as top-level
 * extras.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.vr.VrActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

/**
 * VR组件
 */
@JsClientName(name = "CLIENT_VR_COMPONENT")
public class VrComponentExecutor extends BaseJsClient {
    public VrComponentExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    // 整个参数原样作为vrParam传给VR页面
    private void openVr(String param) {
        Intent intent = new Intent(activity, VrActivity.class);
        Bundle argBundle = new Bundle();
        argBundle.putString("vrParam", param);
        // The title is read when the call arrives, so it reflects whatever page the WebView is
        // showing at that moment.
        argBundle.putString("title", webClient.getWebView().getTitle());
        intent.putExtra("args", argBundle);
        activity.startActivity(intent);
    }

    @Override
    public void handle(String param) {
        if (StringUtils2.isBlank(param)) return;
        openVr(param);
    }
}
