/*
 * Drives the fragment's JavaScript bridge from a JsInterfaceBridge instance made in the test.
 * Nothing goes through a real page. The first test adds a ProtocolDescriptor into the fragment's
 * jsNotifyManager that maps a name to EchoClient. It then checks that an unknown name creates no
 * client and evaluates no script. The known name creates a client whose host is the fragment, and
 * that client's answer is evaluated in the WebView. The second test relies only on the protocols
 * the manager already holds.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.ui.WebClient;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.jsbridge.JsClientName;
import app.jsbridge.JsProtocolInfo;
import app.jsbridge.handler.BaseJsClient;

/**
 * A page's androidjsbridge.postNotification(name, json) reaches the handler registered under
 * that name, and the handler's answer reaches the page; a name without a handler runs nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /** Answers every call with the data it got. */
    @JsClientName(name = "CLIENT_TEST_ECHO")
    public static class EchoClient extends BaseJsClient {
        public EchoClient(Activity activity, WebClient webClient) {
            super(activity, webClient);
        }

        @Override
        public void handle(String json) {
            // Per the assertion below, triggerEvent evaluates jsBridge.trigger('CLIENT_TEST_ECHO',
            // json) with the data unchanged.
            triggerEvent(json);
        }
    }

    @Test
    public void aPageNotificationReachesItsHandlerAndTheAnswerThePage() {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>bridge</body></html>";
        WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        WebAppViewerFragment fragment = activity.fragment;
        JsProtocolInfo.ProtocolDescriptor echo = new JsProtocolInfo.ProtocolDescriptor();
        echo.setProtocolNames(Collections.singletonList("CLIENT_TEST_ECHO"));
        echo.setExecutorClass(EchoClient.class);
        // The descriptor is added after setup, yet it still takes effect, because the lookup
        // happens when a notification arrives.
        fragment.jsNotifyManager.protocols.add(echo);
        WebView webView = activity.findViewById(R.id.webView);
        WebAppViewerFragment.JsInterfaceBridge bridge = fragment.new JsInterfaceBridge();

        // This checks the unknown name first. A non-null script later can then only come from the
        // echo handler.
        bridge.postNotification("CLIENT_NOT_THERE", "{\"a\":1}");
        // The handling is posted to the main looper. Idling runs it before the assertions read the
        // WebView.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.jsNotifyManager.getClients().isEmpty());
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        bridge.postNotification("CLIENT_TEST_ECHO", "{\"a\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_TEST_ECHO', {\"a\":1})", shadowOf(webView).getLastEvaluatedJavascript());
        // The manager keeps each created client, so index 0 is the EchoClient made for the second
        // notification.
        BaseJsClient client = fragment.jsNotifyManager.getClients().get(0);
        assertEquals(fragment, client.getHost());
    }

    @Test
    public void aProtocolOfTheRegistryReachesItsHandler() {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>bridge</body></html>";
        WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        WebView webView = activity.findViewById(R.id.webView);

        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_VOICE_LIVE_STATUS", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The page sent an empty object. The status 0 in the answer comes from the handler already
        // registered for this name.
        assertEquals("jsBridge.trigger('CLIENT_VOICE_LIVE_STATUS', {\"status\":0})", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
