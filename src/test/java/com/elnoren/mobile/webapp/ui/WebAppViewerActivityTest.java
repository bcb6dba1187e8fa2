package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The web screen opens the page of the WebViewerParams it is handed, from the stand-in server, and
 * reports the visit there; links to hosts outside the app's get the error page, tel: links dial.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppViewerActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    private WebAppViewerActivity open(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle("Course page");
        params.setUseClientTool(1);
        params.showCloseBtnOnForwardPage = 1;
        params.canPull = true;
        Intent intent = new Intent().putExtra("webViewerParams", params);
        return Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlOfItsParamsAndReportsTheVisit() throws Exception {
        WebAppViewerActivity activity = open("https://portal.example/course/1");

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(server.url() + "/portal.example/course/1", shadowOf(webView).getLastLoadedUrl());
        WebToolbar toolbar = activity.findViewById(R.id.title);
        assertEquals("Course page", toolbar.getTitleView().getText().toString());

        // Resuming the page sends the signed report of type 1 for this page and user.
        StandInServer.Recorded report = null;
        for (int i = 0; i < 50 && report == null; i++) {
            for (StandInServer.Recorded request : server.requests()) {
                if ("report".equals(request.path)) {
                    report = request;
                }
            }
            Thread.sleep(100);
        }
        assertEquals("apps.campus-app.example", report.host);
        assertTrue(report.query, report.query.startsWith("type=1&puid=10001&content="));
        assertTrue(report.query, report.query.matches(".*&enc=[0-9A-F]{32}$"));
    }

    @Test
    public void leadsOtherHostsToTheErrorPageAndDialsTelLinks() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");
        WebAppViewerFragment fragment = activity.fragment;
        WebView webView = activity.findViewById(R.id.webView);

        assertFalse(fragment.webViewListener.onOverridUrlLoading(webView, "https://learn.example/chapter/2"));

        assertTrue(fragment.webViewListener.onOverridUrlLoading(webView, "https://tracker.test/x"));
        assertEquals("https://portal.example/html/web_stop.html?errorUrl=https%3A%2F%2Ftracker.test%2Fx",
                shadowOf(webView).getLastLoadedUrl());

        assertTrue(fragment.webViewListener.onOverridUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsBackAndCloseOnLaterPagesAndGoesBack() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");
        WebToolbar toolbar = activity.findViewById(R.id.title);
        WebView webView = activity.findViewById(R.id.webView);
        shadowOf(webView).pushEntryToHistory("https://portal.example/course/1");
        shadowOf(webView).pushEntryToHistory("https://portal.example/course/1/chapter/2");
        activity.fragment.webViewListener.onPageFinished(webView, "https://portal.example/course/1/chapter/2");
        assertEquals(View.VISIBLE, toolbar.getLeftWebAction().getVisibility());
        assertEquals(View.VISIBLE, toolbar.getLeftWebClose().getVisibility());

        // Back goes one page back; on the first page again, close goes away.
        toolbar.getLeftWebAction().performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(View.GONE, toolbar.getLeftWebClose().getVisibility());
    }

    @Test
    public void pullingThePageAsksItToRefresh() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        WebView webView = activity.findViewById(R.id.webView);

        refresh.autoRefresh();
        assertEquals("jsBridge.trigger('CLIENT_TRIGGER_EVENT', {\"eventCode\":1})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
