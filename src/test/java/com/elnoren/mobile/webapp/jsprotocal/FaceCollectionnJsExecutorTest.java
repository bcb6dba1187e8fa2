/*
 * Drives FaceCollectionnJsExecutor through a real WebAppViewerActivity, whose JsInterfaceBridge
 * receives protocol notifications, while StandInServer answers the uploads. openExamPage registers
 * the executor for CLIENT_FACE_COLLECTION on the page's jsNotifyManager, so that protocol is
 * posted first in each test. An exam live is then started either by an EventBus OpenExamLiveEvent
 * or by CLIENT_EXAM_LIVE_CONTROL, and its progress is read back from the last script evaluated on
 * the WebView. Time-driven steps advance the main looper clock, and waitFor covers work done on
 * other threads.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.view.ExamLiveFloatView;
import com.elnoren.mobile.exam.view.FaceCollectionController;
import com.elnoren.mobile.exam.view.FaceCollectionFloatWindow;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.exam.live.ExamLiveManager;
import app.jsbridge.JsProtocolInfo;
import lib.app.module.exam.live.event.OpenExamLiveEvent;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * An exam page turns on face collection (CLIENT_FACE_COLLECTION): the floating camera window
 * opens, the timer asks for a screen snapshot, and once the user refuses it the front and back
 * faces are snapped, uploaded to the cloud disk (the stand-in server) and reported to the page. An
 * exam live started on the page is pushed, its states reported to the page, until its time is up;
 * it asks for the camera and microphone, floats its preview, pauses and resumes with the page, and
 * the page can close it (CLIENT_EXAM_LIVE_CONTROL).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCollectionnJsExecutorTest {
    private StandInServer server;
    /**
     * Kept in a field so closeExamPage can reach the page's executor after each test; it stays
     * null when no page was opened.
     */
    private WebAppViewerActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void closeExamPage() {
        if (activity != null) {
            activity.fragment.jsNotifyManager.getClient("CLIENT_FACE_COLLECTION").destory();
        }
        // The page's executor is destroyed and the shared controller is released after every test,
        // because FaceCollectionController is a single instance reached through getInstance().
        FaceCollectionController.getInstance().release();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void facesAreSnappedUploadedAndReported() throws Exception {
        // Every upload gets the same objectId, so both the front and the back face ids are
        // expected to read face-7.
        server.put("disk.example/upload", "{\"result\":true,\"data\":{\"objectId\":\"face-7\"}}");
        activity = openExamPage(Manifest.permission.CAMERA);

        // The notification turns collection on with an internalTime of 1000 and a funconfig, and
        // the timer it starts then asks for a screen capture.
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_FACE_COLLECTION",
                "{\"enable\":1,\"data\":{\"internalTime\":1000,\"funconfig\":\"f1\"}}");

        // The timer asks for a screen snapshot; the user refuses the screen capture.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // By the time the capture is requested, exactly one FaceCollectionFloatWindow has been
        // added to the window manager.
        assertEquals(1, floatViews(FaceCollectionFloatWindow.class).size());
        FaceCollectionnJsExecutor executor =
                (FaceCollectionnJsExecutor) activity.fragment.jsNotifyManager.getClient("CLIENT_FACE_COLLECTION");
        // The refusal is delivered straight to the executor as a canceled result for its request
        // code, and face snapping then proceeds.
        executor.onActivityResult(FaceCollectionnJsExecutor.SCREEN_CAPTURE_REQUEST_CODE, Activity.RESULT_CANCELED, null);

        WebView webView = activity.findViewById(R.id.webView);
        // String.valueOf turns the null returned before any script was evaluated into text, so the
        // startsWith check does not throw.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("jsBridge.trigger('CLIENT_SNAPSHOT'"));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The report is the JSON object between the first { and the last } of the trigger call.
        JSONObject report = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertEquals("face-7", report.getString("frontFaceId"));
        assertEquals("face-7", report.getString("backFaceId"));
        // With the screen capture refused, captureStatus must read -1, and collectStatus must read
        // 1 after both faces were uploaded.
        assertEquals(-1, report.getInt("captureStatus"));
        assertEquals(1, report.getInt("collectStatus"));
        // Counts only the uploads tagged with uploadtype examkeeper; one per face gives 2.
        long uploads = server.requests().stream()
                .filter(r -> "upload".equals(r.path) && "examkeeper".equals(r.fields.get("uploadtype"))).count();
        assertEquals(2, uploads);
    }

    @Test
    public void examLiveIsPushedUntilItsTimeIsUp() throws Exception {
        activity = openExamPage(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // enableCapture 0 turns collection on without the screen-capture step, so the live tests
        // never wait on that request.
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_FACE_COLLECTION",
                "{\"enable\":1,\"enableCapture\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        LiveParams live = new LiveParams();
        live.liveId = "9";
        live.pushUrl = "rtmp://push.example/live/9";
        // The 3000 ms limit runs out within the 4 s by which the clock is advanced below.
        live.liveMaxTime = 3000;

        EventBus.getDefault().post(new OpenExamLiveEvent(live));
        WebView webView = activity.findViewById(R.id.webView);
        waitFor(() -> ExamLiveManager.getInstance().isLiveActive());
        // While the live runs, the last script reports liveStatus 12 for liveId 9.
        assertEquals("jsBridge.trigger('CLIENT_EXAM_LIVE_CONTROL', {\"liveId\":\"9\",\"liveStatus\":12})",
                shadowOf(webView).getLastEvaluatedJavascript());

        // Advancing the looper clock 4 s passes the 3000 ms limit. After that, liveStatus 30 is
        // reported and the live is no longer active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("jsBridge.trigger('CLIENT_EXAM_LIVE_CONTROL', {\"liveId\":\"9\",\"liveStatus\":30})",
                shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(ExamLiveManager.getInstance().isLiveActive());
    }

    @Test
    public void thePageStartsItsExamLiveAndStopsIt() throws Exception {
        activity = openExamPage(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_FACE_COLLECTION", "{\"enable\":1,\"enableCapture\":0}");
        // The page starts a live itself through CLIENT_EXAM_LIVE_CONTROL with enable 1, and a
        // limit of 600000 ms keeps it from timing out during the test.
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_EXAM_LIVE_CONTROL",
                "{\"liveId\":\"8\",\"pushUrl\":\"rtmp://push.example/live/8\",\"liveMaxTime\":600000,\"enable\":1}");
        waitFor(() -> ExamLiveManager.getInstance().isLiveActive());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("jsBridge.trigger('CLIENT_EXAM_LIVE_CONTROL', {\"liveId\":\"8\",\"liveStatus\":12})",
                shadowOf(webView).getLastEvaluatedJavascript());

        // enable 0 stops the live. The liveId is a number in this notification, yet the report
        // still carries it as the string "8".
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_EXAM_LIVE_CONTROL", "{\"liveId\":8,\"enable\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_EXAM_LIVE_CONTROL', {\"liveId\":\"8\",\"liveStatus\":30})",
                shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(ExamLiveManager.getInstance().isLiveActive());
    }

    @Test
    public void examLiveAsksForItsPermissionsShowsItsPreviewPausesResumesAndIsClosedByThePage() throws Exception {
        // This test builds the page itself rather than calling openExamPage, because it needs the
        // controller for pause and resume; at first it grants only the camera.
        AccountManager.getInstance().openLoginUrl(null);
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>exam</body></html>";
        ActivityController<WebAppViewerActivity> controller = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup();
        activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_FACE_COLLECTION", "{\"enable\":1,\"enableCapture\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.webView);
        LiveParams live = new LiveParams();
        live.liveId = "5";
        live.pushUrl = "rtmp://push.example/live/5";
        live.liveMaxTime = 3000;

        // Without the microphone the live does not start, and the page is told so.
        EventBus.getDefault().post(new OpenExamLiveEvent(live));
        // With only the camera granted, liveStatus 22 is reported and the live does not become
        // active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("jsBridge.trigger('CLIENT_EXAM_LIVE_CONTROL', {\"liveId\":\"5\",\"liveStatus\":22})",
                shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(ExamLiveManager.getInstance().isLiveActive());

        // With it, the stream is pushed under a floating camera preview.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // After RECORD_AUDIO is granted, the same params are posted again; this time the live
        // starts and one ExamLiveFloatView is added.
        EventBus.getDefault().post(new OpenExamLiveEvent(live));
        waitFor(() -> ExamLiveManager.getInstance().isLiveActive());
        assertEquals(1, floatViews(ExamLiveFloatView.class).size());

        // Leaving the exam page pauses the stream and its clock; coming back resumes both.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Timeline: 1 s runs before the pause, then 5 s pass while paused, and the live is still
        // active, so paused time does not count against the 3000 ms. After the resume, 3 more
        // seconds bring the running total to about 4 s, past the limit, so the live ends and its
        // preview is removed.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ExamLiveManager.getInstance().isLiveActive());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ExamLiveManager.getInstance().isLiveActive());
        assertEquals(0, floatViews(ExamLiveFloatView.class).size());

        // A live that the page closes ends at once.
        live.liveMaxTime = 600000;
        EventBus.getDefault().post(new OpenExamLiveEvent(live));
        waitFor(() -> ExamLiveManager.getInstance().isLiveActive());
        // A funConfig with closeLive 1 ends the running live at once and reports liveStatus 30 for
        // the liveId it was started with, 5.
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_EXAM_LIVE_CONTROL", "{\"funConfig\":{\"closeLive\":1}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_EXAM_LIVE_CONTROL', {\"liveId\":\"5\",\"liveStatus\":30})",
                shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(ExamLiveManager.getInstance().isLiveActive());
        assertEquals(0, floatViews(ExamLiveFloatView.class).size());
    }

    /** The views of that type floating over the page. */
    private java.util.List<View> floatViews(Class<?> type) {
        java.util.List<View> views = new java.util.ArrayList<>();
        // Reads the views held by Robolectric's window manager shadow, where the float windows
        // added through WINDOW_SERVICE are kept.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (type.isInstance(view)) {
                views.add(view);
            }
        }
        return views;
    }

    /** The exam page, with the protocol and the permissions granted. */
    private static WebAppViewerActivity openExamPage(String... permissions) {
        AccountManager.getInstance().openLoginUrl(null);
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>exam</body></html>";
        WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        // A descriptor that maps CLIENT_FACE_COLLECTION to FaceCollectionnJsExecutor is appended
        // to the page's protocol list, so later notifications of that name reach this executor.
        // Permissions are granted on the application shadow after setup.
        JsProtocolInfo.ProtocolDescriptor descriptor = new JsProtocolInfo.ProtocolDescriptor();
        descriptor.setProtocolNames(Collections.singletonList("CLIENT_FACE_COLLECTION"));
        descriptor.setExecutorClass(FaceCollectionnJsExecutor.class);
        activity.fragment.jsNotifyManager.protocols.add(descriptor);
        return activity;
    }

    /** Runs the main looper on, 100 ms at a time, while the stand-in server answers. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of up to 100 rounds advances the looper clock by 100 ms and sleeps 20 ms for other
        // threads, so at most about 10 s of clock time and 2 s of real time pass. The final
        // assertTrue fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
