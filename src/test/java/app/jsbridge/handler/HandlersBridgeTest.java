package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import floatball.FloatBallManager;
import scanner.ScanLauncher;

/**
 * Small handlers reached the way a page reaches them: by protocol name through the web screen's bridge
 * (ProtocolRegistry's table), each doing what its protocol says.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersBridgeTest {
    private WebAppViewerActivity activity;
    private WebAppViewerFragment fragment;
    private WebView webView;

    @Before
    public void openWebScreen() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://www.elnoren.example/page");
        params.html = "<html><body>page</body></html>";
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        fragment = activity.fragment;
        webView = activity.findViewById(R.id.webView);
    }

    /** The page posts a notification, as androidjsbridge.postNotification does. */
    private void post(String name, String json) {
        fragment.new JsInterfaceBridge().postNotification(name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseJsClient client(Class<?> type) {
        for (BaseJsClient client : fragment.jsNotifyManager.getClients()) {
            if (type.isInstance(client)) {
                return client;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String pageGot() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void barcodeScannerOpensWithThePagesOptionsAndAnswersTheCode() {
        post("CLIENT_BARCODE_SCANNER", "{\"config\":{\"albumUnable\":1}}");
        Intent scan = started();
        assertEquals(ScanLauncher.ACTION_SCAN, scan.getAction());

        client(BarcodeScannerClient.class).onActivityResult(BarcodeScannerClient.REQUEST_SCAN, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "ISBN 978"));
        assertEquals("jsBridge.trigger('CLIENT_BARCODE_SCANNER', {\"message\" : \"ISBN 978\"})", pageGot());
        client(BarcodeScannerClient.class).onActivityResult(BarcodeScannerClient.REQUEST_SCAN, Activity.RESULT_CANCELED, null);
        assertEquals("jsBridge.trigger('CLIENT_BARCODE_SCANNER', {\"cancelFlag\" : \"1\"})", pageGot());
    }

    @Test
    public void overlayHidesTheToolbarAndShowsItAgain() {
        WebToolbar toolbar = activity.findViewById(R.id.title);
        post("CLIENT_CHANGE_OVERLAY_EVENT", "{\"overlay\":1}");
        assertEquals(View.GONE, toolbar.getVisibility());
        post("CLIENT_CHANGE_OVERLAY_EVENT", "{\"overlay\":0}");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void customLeftButtonHidesTheBackButtonAndRestoresIt() {
        WebToolbar toolbar = activity.findViewById(R.id.title);
        post("CLIENT_CUSTOM_LEFTBTN", "{\"show\":1}");
        assertEquals(View.GONE, toolbar.getLeftWebAction().getVisibility());
        post("CLIENT_CUSTOM_LEFTBTN", "{\"show\":0}");
        assertEquals(View.VISIBLE, toolbar.getLeftWebAction().getVisibility());
    }

    @Test
    public void floatBallShowsThePageAndGoesAway() {
        post("CLIENT_CONTROL_FLOATSHOW", "{\"show\":1}");
        assertEquals("https://www.elnoren.example/page", FloatBallManager.getInstance().url);
        assertNotNull(FloatBallManager.getInstance().ball);
        post("CLIENT_CONTROL_FLOATSHOW", "{\"show\":0}");
        assertNull(FloatBallManager.getInstance().ball);
    }

    @Test
    public void downloadsOpenTheirUrl() {
        post("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"url\":\"https://res.example/course.zip\"}");
        assertEquals("https://res.example/course.zip", started().getDataString());
        post("CLIENT_DOWNLOAD_SUBJECT", "{\"url\":\"https://res.example/subject.zip\"}");
        assertEquals("https://res.example/subject.zip", started().getDataString());
    }

    @Test
    public void fileInputTypeSetsWhatTheFileChooserAccepts() {
        post("CLIENT_FILEINPUTTYPE", "{\"type\":\"image/*\"}");
        assertEquals("image/*", ((app.webview.client.FileChooserChromeClient) fragment.getWebClient().chromeClient).acceptType);
    }

    @Test
    public void courseInfoIsForwarded() {
        post("FORWORD_COURSE_INFO", "{\"courseName\":\"Chemistry\"}");
        assertEquals(ForwardActivity.class.getName(), started().getComponent().getClassName());
    }
}
