/*
 * Runs WebAppViewerActivity and its fragment against a local StandInServer. The server's url is
 * set in the ApiUrls.SERVER_PROPERTY system property before each test and cleared after. open
 * builds the activity from a WebViewerParams. post plays a page notification through a new
 * JsInterfaceBridge and returns the last script the WebView evaluated. The tests then drive the
 * fragment's webViewListener, its web client's chromeClient, the toolbar and the refresh layout,
 * and inspect the intents the activity starts.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.settings.ImagePreviewActivity;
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
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.core.net.editor.RichEditorFragment;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The web screen opens the page of the WebViewerParams it is handed, from the stand-in server, and
 * reports the visit there; links to hosts outside the app's get the error page, tel: links dial.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppViewerActivityTest {
    /**
     * A new server on a free port for every test. Its recorded requests and the files it serves
     * are what the tests check against.
     */
    private StandInServer server;
    /**
     * Temporary directory the server is given. One test writes an image into a subdirectory named
     * after the image's host.
     */
    private File data;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("server-data").toFile();
        server = new StandInServer(data).start(0);
        // Set before any activity is built, since the tests expect the loaded url and the report
        // to go to server.url().
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        // Undoes startServer in reverse: log out, drop the property, then stop the server, so no
        // account or url reaches the next test.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    private WebAppViewerActivity open(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle("Course page");
        // The client toolbar, the close button on forward pages and pull-to-refresh are all
        // switched on here, which the toolbar and refresh tests need.
        params.setUseClientTool(1);
        params.showCloseBtnOnForwardPage = 1;
        params.canPull = true;
        Intent intent = new Intent().putExtra("webViewerParams", params);
        return Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
    }

    /** The page posts a notification, as androidjsbridge.postNotification does. */
    private static String post(WebAppViewerActivity activity, String name, String json) {
        activity.fragment.new JsInterfaceBridge().postNotification(name, json);
        // Idles the main looper so the handler has run. The returned script is then the one it
        // evaluated, or null if nothing was evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastEvaluatedJavascript();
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
        // Polls the recorded requests up to 50 times at 100 ms, about five seconds, because the
        // report arrives asynchronously. If none comes, report stays null and the next assertion
        // throws.
        for (int i = 0; i < 50 && report == null; i++) {
            for (StandInServer.Recorded request : server.requests()) {
                if ("report".equals(request.path)) {
                    report = request;
                }
            }
            Thread.sleep(100);
        }
        assertEquals("apps.campus-app.example", report.host);
        // The query must start with type, puid and content in that order and end with an enc of
        // exactly 32 uppercase hex digits.
        assertTrue(report.query, report.query.startsWith("type=1&puid=10001&content="));
        assertTrue(report.query, report.query.matches(".*&enc=[0-9A-F]{32}$"));
    }

    @Test
    public void leadsOtherHostsToTheErrorPageAndDialsTelLinks() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");
        WebAppViewerFragment fragment = activity.fragment;
        WebView webView = activity.findViewById(R.id.webView);

        // A false return lets the WebView load the url itself. learn.example is let through, while
        // tracker.test below is not.
        assertFalse(fragment.webViewListener.onOverridUrlLoading(webView, "https://learn.example/chapter/2"));

        assertTrue(fragment.webViewListener.onOverridUrlLoading(webView, "https://tracker.test/x"));
        assertEquals("https://portal.example/html/web_stop.html?errorUrl=https%3A%2F%2Ftracker.test%2Fx",
                shadowOf(webView).getLastLoadedUrl());

        // tel: urls are also taken. They start an ACTION_DIAL intent whose data is the same url.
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
        // Two history entries make the current page a later one, which onPageFinished shows as a
        // visible back and close.
        shadowOf(webView).pushEntryToHistory("https://portal.example/course/1");
        shadowOf(webView).pushEntryToHistory("https://portal.example/course/1/chapter/2");
        activity.fragment.webViewListener.onPageFinished(webView, "https://portal.example/course/1/chapter/2");
        assertEquals(View.VISIBLE, toolbar.getLeftWebAction().getVisibility());
        assertEquals(View.VISIBLE, toolbar.getLeftWebClose().getVisibility());

        // Back goes one page back; on the first page again, close goes away.
        toolbar.getLeftWebAction().performClick();
        // getGoBackInvocations counts calls, so exactly one goBack was made for the single click.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(View.GONE, toolbar.getLeftWebClose().getVisibility());
    }

    @Test
    public void pullingThePageAsksItToRefresh() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        WebView webView = activity.findViewById(R.id.webView);

        // autoRefresh fires the refresh listener. The page is asked through jsBridge.trigger with
        // CLIENT_TRIGGER_EVENT and eventCode 1.
        refresh.autoRefresh();
        assertEquals("jsBridge.trigger('CLIENT_TRIGGER_EVENT', {\"eventCode\":1})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** A page's file input that accepts the type. */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void aFileInputGetsThePickedFileOrNoneAndCanPickAgain() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");
        WebView webView = activity.findViewById(R.id.webView);
        // An empty accept type leads to an ACTION_GET_CONTENT chooser, not the camera.
        WebChromeClient.FileChooserParams anyFile = accepting("");
        List<Uri[]> got = new ArrayList<>();

        // A true return tells the WebView an answer will follow. got::add records each answer as
        // one Uri array.
        assertTrue(activity.fragment.getWebClient().chromeClient.onShowFileChooser(webView, got::add, anyFile));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // A RESULT_OK result with data is delivered as a one-element array holding that uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/3")));
        assertEquals(Uri.parse("content://files/3"), got.get(0)[0]);

        // A second chooser opens after the first has answered. Even a cancel calls back, with an
        // empty array rather than nothing.
        activity.fragment.getWebClient().chromeClient.onShowFileChooser(webView, got::add, anyFile);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, got.get(1).length);
    }

    @Test
    public void anImageInputGetsThePhotoTheCameraTook() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<Uri[]> got = new ArrayList<>();

        activity.fragment.getWebClient().chromeClient.onShowFileChooser(activity.findViewById(R.id.webView), got::add, accepting("image/*"));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data. The answer is instead the EXTRA_OUTPUT uri that was
        // put on the capture intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), got.get(0)[0]);
    }

    @Test
    public void aPageThatTakesTheBackKeyHearsItUntilItLetsGo() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");
        // With intercept true, later back presses go to the page, and the data object becomes the
        // trigger's payload.
        post(activity, "CLIENT_ANDROID_BACK_INTERCEPT", "{\"intercept\":true,\"data\":{\"back\":1}}");

        activity.onBackPressed();
        assertEquals("jsBridge.trigger('CLIENT_ANDROID_BACK_INTERCEPT', {\"back\":1})",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastEvaluatedJavascript());
        // The activity stays open while the page holds the back key.
        assertFalse(activity.isFinishing());

        // With intercept false, the back key is released, so the next press finishes the activity.
        post(activity, "CLIENT_ANDROID_BACK_INTERCEPT", "{\"intercept\":false}");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPagesOneImageIsPreviewedFromTheServer() throws Exception {
        new File(data, "img.example").mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(data, "img.example/a.png"));
        WebAppViewerActivity activity = open("https://portal.example/course/1");

        // A single url opens ImagePreviewActivity. The test builds it from the intent the web
        // screen started.
        post(activity, "CLIENT_PREVIEW_IMAGES", "{\"url\":\"https://img.example/a.png\"}");
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Polls up to 100 times at 50 ms, idling the looper each round, because the image is
        // fetched and shown asynchronously.
        for (int i = 0; i < 100 && preview.imageView.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.imageView.getDrawable());
        // The preview of a page image has no submit button.
        assertEquals(View.GONE, preview.submitButton.getVisibility());
    }

    @Test
    public void previewedImagesAreAllShownFromTheIndexThePageSent() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");

        // A list of images with an index opens TopicImageViewerActivity instead, with the pager at
        // that index.
        post(activity, "CLIENT_PREVIEW_IMAGES", "{\"images\":[\"https://img.example/a.png\",\"https://img.example/b.png\"],\"index\":1}");
        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("https://img.example/a.png", "https://img.example/b.png"), viewer.imageUrls);
        assertEquals(2, viewer.viewPager.getAdapter().getCount());
        assertEquals(1, viewer.viewPager.getCurrentItem());
    }

    @Test
    public void aLongPressEditOfThePageOpensTheRichTextEditor() {
        WebAppViewerActivity activity = open("https://portal.example/course/1");

        // activeId and editType become the editor intent's aid and editType extras. from and mode
        // are sent but not asserted.
        post(activity, "CLIENT_RICHEIDTOR_EDIT_MENU", "{\"from\":2,\"activeId\":\"a7\",\"mode\":1,\"editType\":3}");
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // The editor is RichEditorFragment hosted in FragmentContainerActivity, named by the
        // EXTRA_FRAGMENT extra.
        assertEquals(FragmentContainerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(RichEditorFragment.class.getName(), editor.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        assertEquals("a7", editor.getStringExtra("aid"));
        assertEquals(3, editor.getIntExtra("editType", 0));
    }
}
