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
import android.view.ViewGroup;
import android.widget.Button;
import android.webkit.WebView;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import floatball.FloatBallManager;
import scanner.ScanLauncher;

/**
 * Small handlers reached the way a page reaches them: by protocol name through the web screen's bridge
 * (ProtocolRegistry's table), each doing what its protocol says.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersBridgeTest {
    private ActivityController<WebAppViewerActivity> controller;
    private WebAppViewerActivity activity;
    private WebAppViewerFragment fragment;
    private WebView webView;

    @Before
    public void openWebScreen() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://www.elnoren.example/page");
        params.html = "<html><body>page</body></html>";
        controller = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup();
        activity = controller.get();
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

    @Test
    public void aliasesReachTheHandlersTheyStandFor() {
        post("CLIENT_CHOOSE_NEWCONTACT", "{\"fid\":\"12\"}");
        assertEquals(AddGroupMemberActivity.class.getName(), started().getComponent().getClassName());
        post("CLIENT_COMMON_RICHEDITOR", "{\"title\":\"Chapter\"}");
        assertEquals(FragmentContainerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void audioPlaysOnWifiAndThePageControlsIt() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://res.example/a1.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        post("CLIENT_AUDIO_PLAYER", "{\"list\":[{\"id\":\"a1\",\"url\":\"https://res.example/a1.mp3\"}]}");
        AudioPlayerController player = AudioPlayerController.getInstance();
        assertEquals("a1", player.audioId);
        assertNotNull(player.player);

        post("CLIENT_AUDIO_CONTROL", "{\"audioId\":\"a1\",\"status\":3}");
        assertNull(player.player);
    }

    @Test
    public void audioOffWifiAsksFirst() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AudioPlayerController.getInstance().stop();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://res.example/a2.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        post("CLIENT_AUDIO_PLAYER", "{\"list\":[{\"id\":\"a2\",\"url\":\"https://res.example/a2.mp3\"}]}");
        assertNull(AudioPlayerController.getInstance().player);
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        while (!(buttons.getChildAt(buttons.getChildCount() - 1) instanceof Button)) {
            buttons = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        }
        assertEquals(activity.getString(R.string.ok), ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertEquals("a2", AudioPlayerController.getInstance().audioId);
    }

    @Test
    public void floatBallAskedForShowsWhenThePageCloses() throws Exception {
        post("CLIENT_SHOW_FLOAT_BALL", "{\"showBall\":1,\"ballType\":0}");
        ShadowSettings.setCanDrawOverlays(true);
        FloatBallManager.getInstance().url = null;
        controller.pause().stop().destroy();
        for (int i = 0; i < 40 && FloatBallManager.getInstance().url == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://www.elnoren.example/page", FloatBallManager.getInstance().url);
    }
}
