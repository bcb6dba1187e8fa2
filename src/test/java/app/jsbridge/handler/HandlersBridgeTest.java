/*
 * Posts protocol names with JSON bodies through the web screen's bridge and checks what each small
 * handler did: replies evaluated in the WebView, activities started, toolbar and player state, and
 * downloaded files. setUp builds WebAppViewerActivity on inline HTML. Tests that need the network
 * start their own local server with serve() and stop it in finally, so the server property never
 * outlives the test. Downloads and subscriptions finish in the background, so await() polls a
 * condition while running the main looper. FloatBallManager, AudioPlayerController and
 * AccountManager keep state across tests, which some tests reset first.
 */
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
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.widget.ReaderEx4Phone;

import org.apache.commons.io.IOUtils;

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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.download.manager.DownloadPaths;
import app.net.ApiUrls;
import floatball.FloatBallManager;
import scanner.ScanLauncher;
import server.StandInServer;

/**
 * Small handlers reached the way a page reaches them: by protocol name through the web screen's bridge
 * (ProtocolRegistry's table), each doing what its protocol says.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersBridgeTest {
    /**
     * Kept so a test can drive the screen through pause, stop and destroy.
     */
    private ActivityController<WebAppViewerActivity> controller;
    private WebAppViewerActivity activity;
    private WebAppViewerFragment fragment;
    private WebView webView;

    @Before
    public void openWebScreen() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://www.elnoren.example/page");
        // Inline HTML gives the WebView content without the network; the url stays the page's
        // address, which the float ball tests expect back.
        params.html = "<html><body>page</body></html>";
        controller = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup();
        activity = controller.get();
        fragment = activity.fragment;
        webView = activity.findViewById(R.id.webView);
    }

    /** The page posts a notification, as androidjsbridge.postNotification does. */
    private void post(String name, String json) {
        // Goes through an inner bridge object of the fragment; the idle makes main-thread work
        // posted by the handler run before the caller checks.
        fragment.new JsInterfaceBridge().postNotification(name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseJsClient client(Class<?> type) {
        // Finds the registered client so a test can deliver an activity result straight to it.
        for (BaseJsClient client : fragment.jsNotifyManager.getClients()) {
            if (type.isInstance(client)) {
                return client;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String pageGot() {
        // Holds only the newest script, so polls compare against exact expected text.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void barcodeScannerOpensWithThePagesOptionsAndAnswersTheCode() {
        post("CLIENT_BARCODE_SCANNER", "{\"config\":{\"albumUnable\":1}}");
        Intent scan = started();
        // The scanner is started by action, not by class name.
        assertEquals(ScanLauncher.ACTION_SCAN, scan.getAction());

        // A successful scan answers the scanned text as message; a cancel, with null data, answers
        // cancelFlag "1" instead.
        client(BarcodeScannerClient.class).onActivityResult(BarcodeScannerClient.REQUEST_SCAN, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "ISBN 978"));
        assertEquals("jsBridge.trigger('CLIENT_BARCODE_SCANNER', {\"message\" : \"ISBN 978\"})", pageGot());
        client(BarcodeScannerClient.class).onActivityResult(BarcodeScannerClient.REQUEST_SCAN, Activity.RESULT_CANCELED, null);
        assertEquals("jsBridge.trigger('CLIENT_BARCODE_SCANNER', {\"cancelFlag\" : \"1\"})", pageGot());
    }

    @Test
    public void overlayHidesTheToolbarAndShowsItAgain() {
        WebToolbar toolbar = activity.findViewById(R.id.title);
        // overlay 1 hides the whole toolbar with GONE; 0 makes it visible again.
        post("CLIENT_CHANGE_OVERLAY_EVENT", "{\"overlay\":1}");
        assertEquals(View.GONE, toolbar.getVisibility());
        post("CLIENT_CHANGE_OVERLAY_EVENT", "{\"overlay\":0}");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void customLeftButtonHidesTheBackButtonAndRestoresIt() {
        WebToolbar toolbar = activity.findViewById(R.id.title);
        // show 1 hides the toolbar's left web action and show 0 brings it back, as the assertions
        // require.
        post("CLIENT_CUSTOM_LEFTBTN", "{\"show\":1}");
        assertEquals(View.GONE, toolbar.getLeftWebAction().getVisibility());
        post("CLIENT_CUSTOM_LEFTBTN", "{\"show\":0}");
        assertEquals(View.VISIBLE, toolbar.getLeftWebAction().getVisibility());
    }

    @Test
    public void floatBallShowsThePageAndGoesAway() {
        // show 1 gives the float ball the current page's url and creates the ball; show 0 clears
        // the ball.
        post("CLIENT_CONTROL_FLOATSHOW", "{\"show\":1}");
        assertEquals("https://www.elnoren.example/page", FloatBallManager.getInstance().url);
        assertNotNull(FloatBallManager.getInstance().ball);
        post("CLIENT_CONTROL_FLOATSHOW", "{\"show\":0}");
        assertNull(FloatBallManager.getInstance().ball);
    }

    /** Runs the main thread's queue until done holds, for work done in the background. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks before each sleep, up to 100 rounds 50 ms apart (about five seconds), and returns
        // quietly on timeout so the next assertion reports the failure; a condition with side
        // effects runs once per round.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static StandInServer serve() throws IOException {
        // Starts before the property is set, so the property only ever names a running server.
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        return server;
    }

    private static void stop(StandInServer server) {
        // Cleared first so requests made after this test don't go to the stopped server.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void downloadedBooksGoOnTheShelfAndOpenInTheReader() throws Exception {
        StandInServer server = serve();
        try {
            server.put("book.example/b/7.txt", "Chapter one");
            server.put("book.example/b/9.epub", "epub");
            // A one-slot array lets the await lambda store the intent it found, since a lambda
            // cannot assign a local.
            Intent[] reader = new Intent[1];
            post("CLIENT_DOWNLOAD_BOOK", "{\"url\":\"https://book.example/b/7.txt\",\"ssid\":\"7\"}");
            // The reader opens only after the download finishes; its data uri points at the saved
            // file holding the served text.
            await(() -> (reader[0] = started()) != null);
            assertEquals(ReaderEx4Phone.class.getName(), reader[0].getComponent().getClassName());
            assertEquals("Chapter one", new String(Files.readAllBytes(new File(reader[0].getData().getPath()).toPath()), "UTF-8"));

            post("CLIENT_DOWNLOAD_BOOK", "{\"url\":\"https://book.example/b/9.epub\",\"ssid\":\"9\"}");
            await(() -> (reader[0] = started()) != null);
            // The saved file keeps its extension, so the epub path ends in /9.epub.
            assertTrue(reader[0].getData().getPath().endsWith("/9.epub"));
            post("CLIENT_BOOKS_ON_SHELF", "{}");
            // ids come back in download order, 7 then 9, taken from each request's ssid.
            assertEquals("jsBridge.trigger('CLIENT_BOOKS_ON_SHELF', {\"ids\":[\"7\",\"9\"]})", pageGot());
        } finally {
            stop(server);
        }
    }

    @Test
    public void downloadedCourseChaptersAreListedForTheirCourse() throws Exception {
        StandInServer server = serve();
        AccountManager.getInstance().openLoginUrl(null);
        try {
            server.put("course.example/c3/11.mp4", "eleven");
            server.put("course.example/c3/12.mp4", "twelve");
            // Three chapters of course 3; chapter 13 has no file on the server, so only 11 and 12
            // are expected to finish.
            post("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":3,\"chapterId\":11,\"url\":\"https://course.example/c3/11.mp4\"}");
            post("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":3,\"chapterId\":12,\"url\":\"https://course.example/c3/12.mp4\"}");
            post("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":3,\"chapterId\":13,\"url\":\"https://course.example/c3/13.mp4\"}");
            server.put("course.example/c4/11.mp4", "course four");
            // Course 4's chapter 21 reuses the file name 11.mp4, which must not overwrite chapter
            // 11 of course 3.
            post("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":4,\"chapterId\":21,\"url\":\"https://course.example/c4/11.mp4\"}");

            // The query is posted again each round until the answer lists [11,12], since downloads
            // end in the background.
            await(() -> {
                post("CLIENT_CLASSICAL_COURSE_DOWNLOADED", "{\"courseId\":3}");
                return pageGot().contains("[11,12]");
            });
            assertEquals("jsBridge.trigger('CLIENT_CLASSICAL_COURSE_DOWNLOADED', {\"chapterId\":[11,12]})", pageGot());
            // Each chapter lies in its own folder, where the chapter pages look for it.
            File other = new File(DownloadPaths.CHAPTER_DIR + "21", "11.mp4");
            // Chapter 21 finishes on its own, so its file is awaited separately until it has
            // bytes.
            await(() -> other.length() > 0);
            assertEquals("course four", new String(Files.readAllBytes(other.toPath()), "UTF-8"));
            // Both files named 11.mp4 coexist: "course four" in folder 21 and "eleven" in folder
            // 11.
            assertEquals("eleven", new String(Files.readAllBytes(new File(DownloadPaths.CHAPTER_DIR + "11", "11.mp4").toPath()), "UTF-8"));
        } finally {
            AccountManager.getInstance().logout();
            stop(server);
        }
    }

    @Test
    public void downloadedSubjectPagesAreServedFromTheLocalCopy() throws Exception {
        StandInServer server = serve();
        try {
            server.put("subject.example/s/1.html", "<p>one</p>");
            server.put("subject.example/s/2.html", "<p>two</p>");
            // Each page is stored under the files dir as web/ followed by its host and path.
            post("CLIENT_DOWNLOAD_SUBJECT", "{\"url\":\"https://subject.example/s/1.html\"}");
            post("CLIENT_DOWNLOAD_SUBJECT", "{\"url\":\"https://subject.example/s/2.html\"}");
            for (String page : new String[]{"1", "2"}) {
                // A hand-built request for one page: main frame, GET, no headers; only getUrl
                // varies per page.
                WebResourceRequest request = new WebResourceRequest() {
                    public Uri getUrl() { return Uri.parse("https://subject.example/s/" + page + ".html"); }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
                };
                // Waits until the download has written bytes before asking the client to
                // intercept.
                await(() -> new File(activity.getFilesDir(), "web/subject.example/s/" + page + ".html").length() > 0);
                // The web view client answers the online url from the local copy, as the page
                // texts show.
                WebResourceResponse local = fragment.getWebClient().webViewClient.shouldInterceptRequest(webView, request);
                assertEquals(page.equals("1") ? "<p>one</p>" : "<p>two</p>", IOUtils.toString(local.getData(), "UTF-8"));
            }
        } finally {
            stop(server);
        }
    }

    @Test
    public void subscribedAppsAnswerSubscribedUntilRemoved() throws Exception {
        StandInServer server = serve();
        AccountManager.getInstance().openLoginUrl(null);
        try {
            server.put("home.campus-app.example/apis/subscribe/addResource", "{\"status\":1}");
            server.put("home.campus-app.example/apis/subscribe/removeResource", "{\"status\":1}");
            // notes comes with its content as a JSON string and ignoreFolder 1, mail comes through
            // CLIENT_UPDATE_RESOURCE with an object, and both end up subscribed.
            post("CLIENT_SUBSCRIBE_RES", "{\"cataid\":\"100000001\",\"key\":\"notes\",\"ignoreFolder\":1,"
                    + "\"content\":\"{\\\"appid\\\":\\\"notes\\\",\\\"url\\\":\\\"https://notes.example/\\\"}\"}");
            post("CLIENT_UPDATE_RESOURCE", "{\"cataid\":\"100000001\",\"key\":\"mail\",\"content\":{\"appid\":\"mail\",\"url\":\"https://mail.example/\"}}");
            // The subscription's own answer also holds "status":1 and may come later: wait for the status answer itself.
            await(() -> {
                post("CLIENT_APP_SUBSCRIPTION_STATUS", "{\"appid\":\"notes\"}");
                return pageGot().equals("jsBridge.trigger('CLIENT_APP_SUBSCRIPTION_STATUS', {\"appid\":\"notes\",\"status\":1})");
            });
            assertEquals("jsBridge.trigger('CLIENT_APP_SUBSCRIPTION_STATUS', {\"appid\":\"notes\",\"status\":1})", pageGot());
            // A status query can name the app by url instead of appid.
            post("CLIENT_APP_SUBSCRIPTION_STATUS", "{\"appurl\":\"https://mail.example/\"}");
            assertTrue(pageGot(), pageGot().endsWith("\"status\":1})"));

            post("CLIENT_REMOVE_RES", "{\"cataid\":\"100000001\",\"key\":\"notes\"}");
            // Waits for the removal's own answer before asking again.
            await(() -> pageGot().startsWith("jsBridge.trigger('CLIENT_REMOVE_RES'"));
            post("CLIENT_APP_SUBSCRIPTION_STATUS", "{\"appid\":\"notes\"}");
            // Only notes is gone after the removal; the next query shows mail still at 1.
            assertEquals("jsBridge.trigger('CLIENT_APP_SUBSCRIPTION_STATUS', {\"appid\":\"notes\",\"status\":0})", pageGot());
            post("CLIENT_APP_SUBSCRIPTION_STATUS", "{\"appid\":\"mail\"}");
            assertEquals("jsBridge.trigger('CLIENT_APP_SUBSCRIPTION_STATUS', {\"appid\":\"mail\",\"status\":1})", pageGot());
            // After logout the same query for mail answers 0, so the status follows the signed-in
            // account.
            AccountManager.getInstance().logout();
            post("CLIENT_APP_SUBSCRIPTION_STATUS", "{\"appid\":\"mail\"}");
            assertEquals("jsBridge.trigger('CLIENT_APP_SUBSCRIPTION_STATUS', {\"appid\":\"mail\",\"status\":0})", pageGot());
        } finally {
            AccountManager.getInstance().logout();
            stop(server);
        }
    }

    @Test
    public void fileInputTypeSetsWhatTheFileChooserAccepts() {
        post("CLIENT_FILEINPUTTYPE", "{\"type\":\"image/*\"}");
        // The accepted MIME type ends up on the chrome client's file chooser.
        assertEquals("image/*", ((app.webview.client.FileChooserChromeClient) fragment.getWebClient().chromeClient).acceptType);
    }

    @Test
    public void courseInfoIsForwarded() {
        // The protocol name is matched as written, FORWORD included.
        post("FORWORD_COURSE_INFO", "{\"courseName\":\"Chemistry\"}");
        assertEquals(ForwardActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aliasesReachTheHandlersTheyStandFor() {
        // Both names are aliases: the first opens the group member picker, the second starts a
        // fragment container for a result.
        post("CLIENT_CHOOSE_NEWCONTACT", "{\"fid\":\"12\"}");
        assertEquals(AddGroupMemberActivity.class.getName(), started().getComponent().getClassName());
        post("CLIENT_COMMON_RICHEDITOR", "{\"title\":\"Chapter\"}");
        assertEquals(FragmentContainerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void audioPlaysOnWifiAndThePageControlsIt() {
        // Registering the media lets the shadow player prepare this url: 60000 ms long, with a 0
        // ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://res.example/a1.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A wifi connection lets playback start without asking.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        post("CLIENT_AUDIO_PLAYER", "{\"list\":[{\"id\":\"a1\",\"url\":\"https://res.example/a1.mp3\"}]}");
        AudioPlayerController player = AudioPlayerController.getInstance();
        assertEquals("a1", player.audioId);
        assertNotNull(player.player);

        // status 3 releases the player, leaving null.
        post("CLIENT_AUDIO_CONTROL", "{\"audioId\":\"a1\",\"status\":3}");
        assertNull(player.player);
    }

    @Test
    public void audioOffWifiAsksFirst() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Stopped first so a player left by an earlier test can't mask whether this post starts
        // one.
        AudioPlayerController.getInstance().stop();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://res.example/a2.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        post("CLIENT_AUDIO_PLAYER", "{\"list\":[{\"id\":\"a2\",\"url\":\"https://res.example/a2.mp3\"}]}");
        // On mobile data nothing plays until the dialog is confirmed.
        assertNull(AudioPlayerController.getInstance().player);
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Descends through each last child until the last child is a Button, reaching the dialog's
        // button row; child 1 there is OK.
        while (!(buttons.getChildAt(buttons.getChildCount() - 1) instanceof Button)) {
            buttons = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        }
        assertEquals(activity.getString(R.string.ok), ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertEquals("a2", AudioPlayerController.getInstance().audioId);
    }

    @Test
    public void floatBallAskedForShowsWhenThePageCloses() throws Exception {
        // The page only asks here; the ball appears once the screen closes.
        post("CLIENT_SHOW_FLOAT_BALL", "{\"showBall\":1,\"ballType\":0}");
        // Overlay permission is granted after the request and before the close that shows the
        // ball.
        ShadowSettings.setCanDrawOverlays(true);
        // Cleared so only the close can set url again.
        FloatBallManager.getInstance().url = null;
        controller.pause().stop().destroy();
        // Up to 40 rounds of 50 ms (two seconds) for the ball to take the page url.
        for (int i = 0; i < 40 && FloatBallManager.getInstance().url == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://www.elnoren.example/page", FloatBallManager.getInstance().url);
    }
}
