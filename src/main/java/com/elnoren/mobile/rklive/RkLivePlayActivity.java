/*
 * Plays a live stream and, beside it, the live's shared document page and chat page in two web
 * views. The player lives in the LiveSessionManager singleton: this screen gives it a Surface from
 * a TextureView, prepares it when polled status allows, and reacts to its callbacks through
 * PlayerListener. Two handler loops run while the screen is resumed: a live-status poll every 10 s
 * and a watch heartbeat every 30 s. The chat page drives the microphone link through JsBridge
 * callbacks, which lead to an RKCloud audio meeting. The microphone state is the button's tag.
 * Which view is large is read from docContainer's first child: the doc WebView or the video
 * TextureView.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.app.NotificationManager;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.account.AccountManager;
import com.google.common.collect.Lists;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.rongkecloud.multiVoice.RKCloudMeeting;
import com.rongkecloud.multiVoice.RKCloudMeetingRole;
import com.rongkecloud.multiVoice.RKCloudMeetingType;
import com.rongkecloud.multiVoice.RKCloudVMRslType;
import com.rongkecloud.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.rongkecloud.sdkbase.RKCloud;
import com.rongkecloud.sdkbase.interfaces.InitCallBack;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.common.util.ToastUtils;
import app.main.media.recorder.RecordingManager;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.core.config.network.SchedulerConfig;
import base.study.common.bus.live.course.events.LiveParamsEvent;
import app.common.json.JsonParser;
import app.common.util.ImageLoader2;
import app.core.common.ui.StatusBarUtil;
import app.common.util.StringUtils2;
import app.net.live.api.RoomApi;
import app.core.mobile.forward.ForwardHelper;
import base.study.module.bridge.JsBridge;
import base.study.module.bridge.LivePlayCallback;
import base.study.module.player.LiveSessionManager;
import base.study.module.player.PlayerCallback;
import base.study.module.player.TimeFormatter;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.DensityUtils;

/**
 * Live player screen: plays the RTMP stream with the KSY player, shows the
 * shared document and the chat page in web views, and joins an RKCloud audio
 * meeting when the viewer connects the microphone.
 */
public class RkLivePlayActivity extends RkBaseLiveActivity implements
            LivePlayCallback,
            RkPlayOperationLayout.OperationListener,
            RkToastLayout.ToastListener {

    // ── Player ──────────────────────────────────────────────────────────
    public final PlayerCallback playerListener = new PlayerListener();
    /**
     * Created in initVideoView and moved between docContainer and the floating container's content
     * view by the swap methods; its SurfaceTexture supplies the player's Surface.
     */
    public TextureView videoView;

    // ── Layout ──────────────────────────────────────────────────────────
    public RelativeLayout docContainer;
    public RelativeLayout docLayout;
    /**
     * Replaced in initScreenSizes before any view uses it, with a 16:9 height for the screen
     * width; for a 1080 px wide screen, (int)(1080 * 9 / 16) = 607. It sizes docLayout in the
     * normal window and sets the top edge of the floating container's drag area.
     */
    public int videoHeight = 600;   // default — computed in initScreenSizes()

    public ProgressBar loadingBar;
    /**
     * Draggable floating box whose content view holds, as child 0, whichever of videoView and
     * docWebView is not in docContainer.
     */
    public RkDragContainer videoContainer;
    /**
     * Title bar and controls. Its listener is this activity, and it is hidden while a network
     * prompt shows in toastLayout.
     */
    public RkPlayOperationLayout operationLayout;
    /**
     * Prompt overlay for network, stream-error and live-status messages. Its button comes back to
     * onRetryAction.
     */
    public RkToastLayout toastLayout;

    // ── Web views ───────────────────────────────────────────────────────
    public WebView docWebView;
    public WebView chatWebView;
    public RelativeLayout chatContainer;
    /**
     * One bridge object is added to both web views under the JavaScript name "bridge", and
     * bindListeners binds it to this activity so page calls arrive as LivePlayCallback methods.
     */
    public final JsBridge jsBridge = new JsBridge();
    /**
     * Runs the delayed drag-bounds setup from initVideoView. Its queue is cleared in onDestroy and
     * when the live-deleted dialog opens.
     */
    public final Handler layoutHandler = new Handler();
    /**
     * Its tag holds the current MicState value. The button starts GONE and only setMicState makes
     * it visible, after it has set the tag, so a click always finds an Integer tag.
     */
    public TextView microphoneButton;

    // ── Data ────────────────────────────────────────────────────────────
    public LiveParams liveParams;
    /**
     * Chat page URL with this account's info parameter merged in, or "" when there are no params
     * or the URL cannot be parsed.
     */
    public String viewerUrl;
    public String title;
    public RxPermissions permissionRequester;

    // ── Surface ─────────────────────────────────────────────────────────
    public Surface surface;
    public SurfaceTexture surfaceTexture;

    // ── Window geometry ──────────────────────────────────────────────────
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
    /**
     * Lets the enter and restore mode callbacks skip the layout switch when already in the
     * requested style.
     */
    public RkWindowStyle windowStyle = RkWindowStyle.NORMAL;

    // ── Mic / countdown ─────────────────────────────────────────────────
    /** Falls back to idle when a mic request gets no answer within a minute. */
    public CountDownTimer countdownTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onFinish() {
            // Reached only when nothing moved the button out of APPLYING for 60 s, since
            // setMicState cancels this timer for every other state.
            setMicState(MicState.MIC_IDLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };
    /**
     * Each reportWatchStatus run reschedules itself here 30 s later, so the heartbeat keeps going
     * until cancelHeartbeat clears the queue.
     */
    public final Handler heartbeatHandler = new Handler();
    public Runnable heartbeatTask = () -> reportWatchStatus();
    /**
     * handleLiveStatus reschedules statusPollTask here 10 s later, which keeps fetchLiveStatus
     * polling until status 4 or cancelStatusCheck.
     */
    public final Handler statusHandler = new Handler();
    public final Runnable statusPollTask = () -> fetchLiveStatus();
    /**
     * Last status handed to handleLiveStatus. It starts at 0, which makes reportWatchStatus only
     * reschedule itself until a live status has arrived.
     */
    public int liveStatus = 0;

    public final Handler elapsedHandler = new Handler();
    /**
     * Seconds since the microphone link connected. stopElapsedTimer zeroes it, so every new
     * connection counts from 0.
     */
    public long elapsedSeconds = 0;
    public ElapsedTicker elapsedTicker = new ElapsedTicker();

    // ── Headset receiver ────────────────────────────────────────────────
    public HeadsetReceiver headsetReceiver;
    /**
     * Stands in for a status when the server gives an empty livestatus or an error.
     * handleLiveStatus then leaves the player alone but keeps polling, and reportWatchStatus sends
     * nothing.
     */
    public static final int STATUS_UNKNOWN = 3856;

    // ── State flags ──────────────────────────────────────────────────────
    public boolean playAllowed = true;

    // ── Inner classes ────────────────────────────────────────────────────

    /** Mic state constants */
    public final static class MicState {
        /**
         * The usual path is IDLE, then APPLYING on a button press, then CONNECTED when the meeting
         * dial reports call state 3, and back to IDLE on hang-up. ENDED hides the button.
         */
        public static final int MIC_IDLE = 0;
        public static final int MIC_APPLYING = 1;
        public static final int MIC_CONNECTED = 2;
        public static final int MIC_ENDED = 3;
    }

    /** Ticks every second while the call is connected. */
    public class ElapsedTicker implements Runnable {
        @Override
        public void run() {
            // Runs on the main thread through elapsedHandler and reposts itself after every tick,
            // so the clock runs until stopElapsedTimer clears the handler.
            elapsedSeconds++;
            // Converts seconds to milliseconds for the formatter; 75 ticks give 75000 ms.
            microphoneButton.setText(TimeFormatter.formatDuration(elapsedSeconds * 1000L));
            startElapsedTimer();
        }
    }

    /** Player callbacks. */
    public class PlayerListener implements PlayerCallback {

        @Override
        public void onPlayerIdle() {
        }

        @Override
        public void onPrepareStart() {
            // Shows the spinner for the whole prepare step. onPrepareEnd or onPrepared hides it
            // again.
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepareEnd() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepared() {
            loadingBar.setVisibility(View.GONE);
            // The player is held by the session singleton and may not exist, so each use here is
            // guarded.
            if (LiveSessionManager.getInstance().hasPlayer()) {
                LiveSessionManager.getInstance().setVideoWidth(LiveSessionManager.getInstance().getPlayer().getVideoWidth());
                LiveSessionManager.getInstance().setVideoHeight(LiveSessionManager.getInstance().getPlayer().getVideoHeight());
                String msg = "Video Width : " + LiveSessionManager.getInstance().getVideoWidth() + " Height : " + LiveSessionManager.getInstance().getVideoHeight();
                // Scaling mode 2 is applied again each time the video size changes or the surface
                // resizes while playing.
                LiveSessionManager.getInstance().getPlayer().setVideoScalingMode(2);
                // playAllowed is false while the no-network or mobile-data prompt is up. In that case
                // the prepared stream is held paused instead of started.
                if (playAllowed) {
                    // The prepared stream starts only when no network prompt is up. Otherwise it
                    // is held paused until onRetryAction or Wi-Fi resumes it.
                    LiveSessionManager.getInstance().getPlayer().start();
                } else {
                    if (LiveSessionManager.getInstance().isStreaming()) {
                        LiveSessionManager.getInstance().getPlayer().pause();
                    }
                }
                // Runs on every prepare, but reportJobFinished returns early once the session flag
                // is set, so the report goes out once per session.
                reportJobFinished();
            }
        }

        @Override
        public void onBufferStart() {
            // The spinner follows buffering only while the streaming flag is set, so buffering
            // after stopPlayback leaves it as it is.
            if (LiveSessionManager.getInstance().isStreaming()) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBufferEnd() {
            if (LiveSessionManager.getInstance().isStreaming()) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Only a positive size that differs from the stored one is saved; a repeated 1280x720
            // report changes nothing.
            if (width > 0 && height > 0
                    && (width != LiveSessionManager.getInstance().getVideoWidth()
                    || height != LiveSessionManager.getInstance().getVideoHeight())) {
                LiveSessionManager.getInstance().setVideoWidth(mp.getVideoWidth());
                LiveSessionManager.getInstance().setVideoHeight(mp.getVideoHeight());
                if (LiveSessionManager.getInstance().hasPlayer()) {
                    LiveSessionManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }

        @Override
        public void onError(int what, int extra) {
            // These two codes show the reload prompt with the code appended to the message, -1004
            // restarts the same source in place, and any other error is ignored.
            if (what == -10002 || what == -10004) {
                toastLayout.setMessageText(getResources().getString(R.string.cc_connect_error) + what)
                        .setActionText(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
            } else if (what == -1004) {
                resetPlayer();
            }
        }
    }

    /** Listens for headset plug and Bluetooth headset events. */
    public class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                Object tag = microphoneButton.getTag();
                // Plug events change routing only during a connected call. Without a tag, or in
                // any other state, they are dropped.
                if (tag == null || (Integer) tag != MicState.MIC_CONNECTED) return;
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    // State 0 turns the speaker on and state 1 turns it off. Any other value, or a
                    // missing extra, leaves routing alone.
                    if (state == 0) {
                        setSpeakerphone(true);
                    } else if (state == 1) {
                        setSpeakerphone(false);
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // no-op
            }
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the display on during playback. onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_play);
        // Everything else is set up here, in an order that initComponents keeps.
        initComponents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending request is withdrawn on the chat page before releaseChatWebView destroys that
        // page, so this order has to stay.
        if (microphoneButton.getTag() != null
                && (Integer) microphoneButton.getTag() == MicState.MIC_APPLYING
                && chatWebView != null) {
            chatWebView.loadUrl("javascript:RKLBAttendee.applyConnect('0')");
        }
        releaseChatWebView();
        releaseDocWebView();
        // Drops the delayed drag-bounds task so it cannot touch views after destruction.
        layoutHandler.removeCallbacksAndMessages(null);
        countdownTimer.cancel();

        // Hides the button and stops the countdown and the elapsed clock before the meeting is
        // torn down.
        setMicState(MicState.MIC_ENDED);
        // Hang-up needs an initialised SDK, but unInit runs either way.
        if (RKCloud.isSDKInitSuccess()) {
            RKCloudMeeting.rkCloudMeetingManager.hangup();
        }
        RKCloud.unInit();

        cancelStatusCheck();
        cancelHeartbeat();
        // The callback is removed first so the shared player no longer calls back into this
        // activity, then the manager decides through shouldRelease whether to free the player.
        LiveSessionManager.getInstance().removePlayerCallback(playerListener);
        LiveSessionManager.getInstance().setActivityDestroyed(true);
        if (LiveSessionManager.getInstance().shouldRelease()) {
            LiveSessionManager.getInstance().release();
        }
        unregisterHeadsetReceiver();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also stops the status poll and the heartbeat. onResume restarts both.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling and heartbeat by calling them directly, and each one reschedules itself
        // after its response.
        resumePlayback();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    // ── Lifecycle helpers ─────────────────────────────────────────────────

    private void pausePlayback() {
        // Only a live stream is paused, and the pause is recorded in the session manager.
        if (LiveSessionManager.getInstance().hasPlayer() && LiveSessionManager.getInstance().isStreaming()) {
            LiveSessionManager.getInstance().getPlayer().pause();
            LiveSessionManager.getInstance().setPaused(true);
        }
        // The play control always shows paused, even when there was nothing to pause.
        operationLayout.setPlaying(false);
        cancelStatusCheck();
        cancelHeartbeat();
    }

    private void resumePlayback() {
        if (LiveSessionManager.getInstance().hasPlayer() && LiveSessionManager.getInstance().isStreaming()) {
            LiveSessionManager.getInstance().getPlayer().start();
            LiveSessionManager.getInstance().setPaused(false);
        }
        operationLayout.setPlaying(true);
        fetchLiveStatus();
        reportWatchStatus();
    }

    private void stopPlayback() {
        // A no-op when nothing is streaming. Clearing the flag lets a later status 1 prepare the
        // stream again.
        if (!LiveSessionManager.getInstance().isStreaming()) return;
        if (LiveSessionManager.getInstance().hasPlayer()) {
            LiveSessionManager.getInstance().getPlayer().stop();
        }
        LiveSessionManager.getInstance().setStreaming(false);
    }

    private void exitActivity() {
        stopPlayback();
        finish();
    }

    private void resetPlayer() {
        try {
            if (LiveSessionManager.getInstance().hasPlayer()) {
                // Soft reset, then the same data source again, then an asynchronous prepare whose
                // result arrives at onPrepared. An IOException from setDataSource is only logged.
                LiveSessionManager.getInstance().getPlayer().softReset();
                LiveSessionManager.getInstance().getPlayer().setDataSource(LiveSessionManager.getInstance().getPlayer().getDataSource());
                LiveSessionManager.getInstance().getPlayer().prepareAsync();
                if (surface != null) {
                    // The existing surface is handed back after the reset so playback draws to the
                    // same TextureView.
                    LiveSessionManager.getInstance().getPlayer().setSurface(surface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void unregisterHeadsetReceiver() {
        // Null only if initComponents never reached registerHeadsetReceiver.
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
    }

    // ── Initialization ───────────────────────────────────────────────────

    private void initComponents() {
        // Must run first: the layout uses title and videoHeight, and both web views load
        // viewerUrl.
        readIntentParams();
        initLayoutViews();
        bindListeners();
        // The player callback is registered only after loadingBar and toastLayout exist, since
        // every callback touches them.
        registerPlayerListener();
        registerHeadsetReceiver();
        // Asks for camera and microphone while the page loads; refusal only leads to a toast.
        requestPermissions();
        // A one-time check at start; the 10 s status poll starts only in onResume.
        checkLiveDeleted();
    }

    private void readIntentParams() {
        // May be null; every method that uses it checks hasNoLiveParams first.
        liveParams = getIntent().getParcelableExtra("live_params");
        // Has to follow the params read, since the URL comes from them.
        viewerUrl = buildViewerUrl();
        title = getIntent().getStringExtra("title");
        permissionRequester = new RxPermissions(this);
        // Screen sizes are read once here, in the orientation at creation, and the large-window
        // switch swaps them.
        initScreenSizes();
    }

    private void initScreenSizes() {
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        screenWidth = DensityUtils.getScreenWidth(this);
        screenHeight = DensityUtils.getScreenHeight(this);
        // On a 1440 px wide screen this gives (int)(1440 * 9 / 16) = 810.
        videoHeight = (int) (screenWidth * 9.0f / 16.0f);
    }

    private void initLayoutViews() {
        docLayout = findViewById(R.id.rlo_doc);
        docContainer = findViewById(R.id.doc_container);
        // The doc web view goes into docContainer first, so at start child 0 is a WebView and the
        // video sits in the floating box.
        setupDocContainer();

        loadingBar = findViewById(R.id.pb_loading);

        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        // The video and chat toggles stay hidden in this screen.
        operationLayout.setTitle(title)
                .setVideoToggleVisible(false)
                .setChatToggleVisible(false);

        toastLayout = findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);

        initChatWebView();
        // The chat view is built before the video view, which adds videoView to the floating
        // container's content view.
        initVideoView();

        microphoneButton = findViewById(R.id.microphone);
        microphoneButton.setBackground(getResources().getDrawable(R.drawable.cc_conn_micro_phone));
        microphoneButton.setText(R.string.ys_conn_micro_phone);
        // Stays hidden until the first setMicState call from the chat page or the meeting.
        microphoneButton.setVisibility(View.GONE);
    }

    private void setupDocContainer() {
        initDocWebView();
        // Fills docContainer. docLayout gets the 16:9 height that the normal window uses.
        docContainer.addView(docWebView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        docLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
    }

    private void initDocWebView() {
        // The application context lets the web view outlive nothing tied to this activity; it is
        // destroyed by releaseDocWebView.
        docWebView = new WebView(getApplicationContext());
        WebSettings settings = docWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, compatibility mode lets the WebView load some insecure
            // subresources in secure pages, as the platform defines it.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        docWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors are only let through in debug builds. Beta and release builds cancel
                // the load.
                if (StudyBuildConfig.DEBUG) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // Page scripts reach the activity through the shared bridge.
        docWebView.addJavascriptInterface(jsBridge, "bridge");
        // The doc page is a fixed share page on the chat URL's host, so an empty viewerUrl gives
        // an empty load.
        docWebView.loadUrl(buildShareUrl(viewerUrl));
    }

    private void initChatWebView() {
        chatContainer = findViewById(R.id.chat_container);
        chatWebView = new WebView(getApplicationContext());
        WebSettings settings = chatWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // The marker is appended with no separator to the default user agent, so the page can tell
        // it is inside the app.
        settings.setUserAgentString(settings.getUserAgentString() + "LearnerApp");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // DOM storage is turned on only for the chat page.
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setSavePassword(false);
        chatWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (StudyBuildConfig.DEBUG) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each chat page load, the page is told to share the whiteboard. The null
                // check covers a load that ends after release.
                if (chatWebView != null) {
                    chatWebView.loadUrl("javascript:shareWhiteboard()");
                }
            }
        });
        chatWebView.addJavascriptInterface(jsBridge, "bridge");
        // Loads the chat page with the encoded account info in its query.
        chatWebView.loadUrl(viewerUrl);
        chatWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chatContainer.addView(chatWebView);
    }

    private void initVideoView() {
        videoContainer = findViewById(R.id.video_container);
        videoView = new TextureView(this);
        videoContainer.getContentView().addView(videoView);
        // Kept invisible until the delayed task below has set the drag bounds.
        videoContainer.setVisibility(View.INVISIBLE);
        // The 300 ms delay gives the container time to be measured, so getWidth and getHeight are
        // non-zero. With a 1080x1920 screen, 63 px status bar, videoHeight 607 and a 360x203 box,
        // the values are 720, 607, 0 and 1920 - 63 - 607 - 203 = 1047.
        layoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoContainer.setDragBounds(screenWidth - videoContainer.getWidth(),
                        videoHeight, 0,
                        screenHeight - statusBarHeight - videoHeight - videoContainer.getHeight());
                videoContainer.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    private void bindListeners() {
        // Binds the bridge to this activity and the base class's weak handler, so page calls can
        // reach the activity through that handler.
        jsBridge.bind(this, getWeakHandler());
        operationLayout.setOperationListener(this);
        toastLayout.setToastListener(this);

        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surfaceTexture = texture;
                // A surface is made only when none exists, and it goes to the player at once if
                // there is one; otherwise resetPlayer hands it over later.
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                    if (LiveSessionManager.getInstance().hasPlayer()) {
                        LiveSessionManager.getInstance().getPlayer().setSurface(surface);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                if (LiveSessionManager.getInstance().hasPlayer() && LiveSessionManager.getInstance().getPlayer().isPlaying()) {
                    LiveSessionManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player is detached before the surface is released. Returning true lets the
                // TextureView free the texture, and the next availability builds a new surface.
                if (LiveSessionManager.getInstance().hasPlayer()) {
                    LiveSessionManager.getInstance().getPlayer().setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                surfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });

        videoContainer.setDragListener(new RkDragContainer.DragListener() {
            @Override
            public void onContainerClick() {
                // A tap on the floating box swaps its content with the large view.
                swapDocAndVideo();
            }
        });

        microphoneButton.setOnClickListener(v -> {
            int tag = (Integer) v.getTag();
            if (tag == MicState.MIC_IDLE) {
                // While RecordingManager reports state 1, a toast is shown and no link request is
                // sent.
                if (RecordingManager.getInstance() != null
                        && RecordingManager.getInstance().getState() == 1) {
                    ToastUtils.show(RkLivePlayActivity.this, R.string.vl_is_recording);
                } else {
                    if (chatWebView != null) {
                        // '1' asks the chat page to apply for the link. APPLYING starts the 60 s
                        // countdown.
                        chatWebView.loadUrl("javascript:RKLBAttendee.applyConnect('1')");
                    }
                    setMicState(MicState.MIC_APPLYING);
                }
            } else if (tag == MicState.MIC_APPLYING) {
                if (chatWebView != null) {
                    // '0' withdraws the request on the page before the button goes back to idle.
                    chatWebView.loadUrl("javascript:RKLBAttendee.applyConnect('0')");
                }
                setMicState(MicState.MIC_IDLE);
            } else if (tag == MicState.MIC_CONNECTED) {
                // Ending a connected link needs a confirmation that cannot be dismissed by
                // touching outside the dialog.
                AlertDialogBuilder builder = new AlertDialogBuilder(RkLivePlayActivity.this);
                builder.setMessage(R.string.ys_end_micro_phone);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.ys_end, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The button goes idle at once. The meeting's later state 4 callback sets
                        // idle again, unmutes the player and tears down the SDK.
                        setMicState(MicState.MIC_IDLE);
                        if (RKCloud.isSDKInitSuccess()) {
                            RKCloudMeeting.rkCloudMeetingManager.hangup();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    private void registerPlayerListener() {
        // The session manager gets this activity, and the player callback joins its list;
        // onDestroy removes it again.
        LiveSessionManager.getInstance().bindActivity(this);
        LiveSessionManager.getInstance().addPlayerCallback(playerListener);
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Listens for wired plug and Bluetooth headset connection broadcasts until onDestroy.
        registerReceiver(headsetReceiver, filter);
    }

    private void requestPermissions() {
        // Collects the grant flags of the two requested permissions as RxPermissions emits them
        // one by one.
        final List<Boolean> permissionResults = Lists.newArrayListWithCapacity(2);
        permissionRequester.requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(permissionResult -> {
                    permissionResults.add(permissionResult.granted);
                    // Only after both answers are in, and one was refused, is a toast shown for
                    // the permission named in the answer that came second. The list is then
                    // cleared.
                    if (permissionResults.size() == 2
                            && (!permissionResults.get(0) || !permissionResults.get(1))) {
                        if (Manifest.permission.CAMERA.equals(permissionResult.name)) {
                            ToastUtils.show(RkLivePlayActivity.this, R.string.public_permission_camera);
                        }
                        if (Manifest.permission.RECORD_AUDIO.equals(permissionResult.name)) {
                            ToastUtils.show(RkLivePlayActivity.this, R.string.public_permission_record_audio);
                        }
                        permissionResults.clear();
                    }
                });
    }

    // ── Live status polling ───────────────────────────────────────────────

    private void cancelStatusCheck() {
        // Removes the pending status poll. A response already on its way can still schedule the
        // next one through handleLiveStatus.
        statusHandler.removeCallbacksAndMessages(null);
    }

    private void fetchLiveStatus() {
        // Without params there is nothing to poll, and no next poll is scheduled.
        if (hasNoLiveParams()) return;
        ApiClient.forBaseUrl("https://live.platform.example/")
                .create(RoomApi.class)
                .getLiveStatus(liveParams.getStreamName(), liveParams.getVdoid())
                .observe(RkLivePlayActivity.this, new Observer<ApiResponse<String>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<String> response) {
                        if (response.isSuccess()) {
                            try {
                                JSONObject json = new JSONObject(response.data);
                                String status = json.optString("livestatus");
                                // An empty livestatus is handled as STATUS_UNKNOWN. A
                                // JSONException reaches no handler, so no next poll is scheduled
                                // until onResume.
                                if (!StringUtils2.isEmpty(status)) {
                                    handleLiveStatus(liveParams.getStreamName(), Integer.parseInt(status));
                                } else {
                                    handleLiveStatus(liveParams.getStreamName(), STATUS_UNKNOWN);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (response.isError()) {
                            handleLiveStatus(liveParams.getStreamName(), STATUS_UNKNOWN);
                        }
                    }
                });
    }

    private void handleLiveStatus(String streamName, int status) {
        // The status is stored before the guards, so reportWatchStatus sees it even when the
        // response is ignored below.
        liveStatus = status;
        // A response that arrives after the activity is destroyed changes nothing and schedules no
        // further poll.
        if (ImageLoader2.isDestroyed(this)) {
            return;
        }
        // Drops a response for a stream other than the current one.
        if (hasNoLiveParams() || !StringUtils2.isEqual(streamName, liveParams.getStreamName())) {
            return;
        }
        if (status != STATUS_UNKNOWN) {
            // When this account hosts the live, the player is left alone, but polling goes on.
            if (isHostLive(liveParams)) return;
            // Status 0 stops the stream behind a spinner, 1 prepares it if it is not streaming, 3
            // shows a reload prompt and stops, and 4 shows the finished prompt, marks the box
            // finished and stops.
            if (status == 0) {
                loadingBar.setVisibility(View.VISIBLE);
                stopPlayback();
            } else if (status == 1) {
                // Already streaming means the status repeats, and only the next poll is scheduled.
                if (!LiveSessionManager.getInstance().isStreaming()) {
                    loadingBar.setVisibility(View.VISIBLE);
                    preparePlayer();
                    loadingBar.setVisibility(View.GONE);
                }
            } else if (status == 3) {
                loadingBar.setVisibility(View.GONE);
                toastLayout.setMessage(R.string.ys_lining).setActionText(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
                stopPlayback();
            } else if (status == 4) {
                loadingBar.setVisibility(View.GONE);
                toastLayout.setMessage(R.string.ys_live_finish).setActionText(R.string.comment_closed);
                toastLayout.setVisibility(View.VISIBLE);
                videoContainer.setLiveFinished(true);
                stopPlayback();
            }
        }
        // Every status except 4 schedules the next poll 10 s later, clearing any pending one
        // first, so at most one poll is queued.
        if (status != 4) {
            statusHandler.removeCallbacksAndMessages(null);
            statusHandler.postDelayed(statusPollTask, 10000);
        }
    }

    // ── Live deleted check ───────────────────────────────────────────────

    private void checkLiveDeleted() {
        // Without params no check is made, and the live is never shown as deleted.
        if (hasNoLiveParams()) return;
        ApiClient.forBaseUrl("https://live.provider.example")
                .create(RoomApi.class)
                .getLiveInfo(liveParams.getStreamName(), liveParams.getVdoid())
                .observe(RkLivePlayActivity.this, new Observer<ApiResponse<String>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<String> response) {
                        if (response.isSuccess()) {
                            try {
                                // The description is JSON inside a JSON string inside the
                                // response: data, then description, then a LiveParams object.
                                String json = new JSONObject(response.data).getString("data");
                                String desc = new JSONObject(json).optString("description");
                                LiveParams lp = JsonParser.getInstance().fromJson(desc, LiveParams.class);
                                // A non-zero deleteInfo leads to the deleted dialog.
                                if (lp.getDeleteInfo() != 0) {
                                    showLiveDeletedDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void showLiveDeletedDialog() {
        // Playback, the delayed layout task, the poll and the heartbeat all stop before the dialog
        // asks the viewer to leave.
        stopPlayback();
        layoutHandler.removeCallbacksAndMessages(null);
        cancelStatusCheck();
        cancelHeartbeat();
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.live_tip);
        builder.setMessage(R.string.live_deleted);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RkLivePlayActivity.this.finish();
            }
        });
        builder.show();
    }

    // ── URL builders ──────────────────────────────────────────────────────

    private String buildViewerUrl() {
        // Keeps every other query pair and sets info to this account's encoded data. "path?a=1"
        // gives "path?a=1&info=E", and "path?a=1&info=old" gives "path?a=1&info=E". With no query,
        // "?info=E" is added, and any parse error gives "".
        if (hasNoLiveParams()) return "";
        String url = liveParams.getViewerUrl();
        if (StringUtils2.isEmpty(url)) return "";
        try {
            String query = new URL(url).getQuery();
            if (StringUtils2.isEmpty(query)) {
                return url + "?info=" + encodeUserInfo();
            }
            StringBuilder newQuery = new StringBuilder();
            String[] pairs = query.split("&");
            boolean replaced = false;
            for (String pair : pairs) {
                // Only pairs that begin with info= are replaced, so a pair like xinfo=1 is kept as
                // it is.
                if (pair.indexOf("info=") == 0) {
                    replaced = true;
                    newQuery.append("info=").append(encodeUserInfo()).append("&");
                } else {
                    newQuery.append(pair).append("&");
                }
            }
            if (replaced) {
                // Drops the trailing & that the loop adds after the last pair, and rebuilds on the
                // part before the first ?.
                return url.split("\\?")[0] + "?" + newQuery.substring(0, newQuery.length() - 1);
            } else {
                return url + "&info=" + encodeUserInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String encodeUserInfo() {
        String encoded = "";
        try {
            // The uid, name and avatar of the logged-in account make the JSON that the chat page
            // receives.
            JSONObject info = new JSONObject();
            info.put("uid", AccountManager.getInstance().getAccount().getUid());
            info.put("name", AccountManager.getInstance().getAccount().getName());
            info.put("avatar", AccountManager.getInstance().getAccount().getPic());
            // Base64.NO_WRAP keeps the value on one line, and the result is URL-encoded before
            // it is appended to the URL. On failure this returns "", leaving an empty info
            // value.
            encoded = URLEncoder.encode(Base64.encodeToString(info.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    private String buildShareUrl(String webUrl) {
        try {
            URL parsed = new URL(webUrl);
            return parsed.getProtocol() + "://" + parsed.getHost() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // ── Player preparation helpers ────────────────────────────────────────

    private void preparePlayer() {
        if (hasNoLiveParams()) return;
        // A blank pull URL leaves the player untouched.
        if (StringUtils2.isBlank(liveParams.getPullUrl())) return;
        if (LiveSessionManager.getInstance().hasPlayer()) {
            // The stream URL is handed to the session manager before the asynchronous prepare, and
            // the streaming flag is set without waiting for onPrepared.
            LiveSessionManager.getInstance().setStreamUrl(liveParams.getPullUrl());
            LiveSessionManager.getInstance().getPlayer().prepareAsync();
            LiveSessionManager.getInstance().setStreaming(true);
        }
    }

    private boolean hasNoLiveParams() {
        return liveParams == null;
    }

    private boolean isHostLive(LiveParams params) {
        // Compares the host id from the params, turned into text, with this account's puid; null
        // params are never the host.
        return params != null
                && StringUtils2.isEqual(getPuidText(params), AccountManager.getInstance().getAccount().getPuid());
    }

    private String getPuidText(LiveParams params) {
        return params == null ? null : params.getPuid() + "";
    }

    // ── Detail reporting ─────────────────────────────────────────────────

    private void reportJobFinished() {
        // One report per session. The flag lives in the session manager, so it is shared across
        // activity instances.
        if (LiveSessionManager.getInstance().isJobFinishedReported() || hasNoLiveParams()) return;
        String config = liveParams.getFunconfig();
        if (!StringUtils2.isEmpty(config)) {
            try {
                // The optional jobFinishedUrl in the function config is requested once, and its
                // result is ignored.
                String url = new JSONObject(config).optString("jobFinishedUrl");
                if (!StringUtils2.isEmpty(url)) {
                    ApiClient.forBaseUrl(SchedulerConfig.BASE_URL)
                            .create(RoomApi.class)
                            .get(url)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                }

                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                }
                            });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The params event is posted even when there is no URL or the config fails to parse.
        EventBus.getDefault().post(new LiveParamsEvent(liveParams));
        LiveSessionManager.getInstance().setJobFinishedReported(true);
    }

    private void reportWatchStatus() {
        // Guests and missing params send nothing and schedule nothing, so no heartbeat runs for
        // them.
        if (hasNoLiveParams() || AccountManager.getInstance().isGuest()) return;
        // Before a live status is known, or while it is 0 or unknown, the heartbeat only
        // reschedules itself for 30 s later.
        if (liveStatus == 0 || liveStatus == STATUS_UNKNOWN) {
            heartbeatHandler.removeCallbacksAndMessages(null);
            heartbeatHandler.postDelayed(heartbeatTask, 30000);
            return;
        }
        ApiClient.forBaseUrl("https://live.platform.example/").create(RoomApi.class)
                .reportWatching(liveParams.getStreamName(),
                        liveParams.getVdoid(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        StringUtils2.isBlank(AccountManager.getInstance().getAccount().getPic())
                                ? "" : AccountManager.getInstance().getAccount().getPic(),
                        StringUtils2.isBlank(AccountManager.getInstance().getAccount().getName())
                                ? "" : AccountManager.getInstance().getAccount().getName(),
                        LiveSessionManager.getInstance().isFirstWatch() ? "0" : "1",
                        StringUtils2.isBlank(liveParams.getCourseId())
                                ? "" : liveParams.getCourseId(),
                        StringUtils2.isBlank(liveParams.getFunconfig())
                                ? "" : liveParams.getFunconfig())
                .observe(this, new Observer<ApiResponse<String>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<String> response) {
                        // Success and error both clear the queue and schedule the next report 30 s
                        // later, so only one heartbeat is pending.
                        if (response.isSuccess()) {
                            LiveSessionManager.getInstance().setFirstWatch(false);
                            heartbeatHandler.removeCallbacksAndMessages(null);
                            heartbeatHandler.postDelayed(heartbeatTask, 30000);
                        } else if (response.isError()) {
                            heartbeatHandler.removeCallbacksAndMessages(null);
                            heartbeatHandler.postDelayed(heartbeatTask, 30000);
                        }
                    }
                });
    }

    private void cancelHeartbeat() {
        heartbeatHandler.removeCallbacksAndMessages(null);
    }

    // ── RongKe meeting ────────────────────────────────────────────────────

    private void initMeetingSdk(String otherUserId, String roomId, String token) {
        // The host must be set before init so the SDK connects there.
        RKCloud.setRootHost("meeting.provider.example", 443);
        // The uid from the chat room info is passed as both the user id and the token.
        RKCloud.init(getApplicationContext(), otherUserId, token, new InitCallBack() {
            @Override
            public void onSuccess() {
                RKCloudMeeting.init();
                // Muting the live stream is posted through the weak handler, so the page audio and
                // the meeting do not play together. dialMeeting runs straight after.
                getWeakHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveSessionManager.getInstance().hasPlayer()) {
                            LiveSessionManager.getInstance().getPlayer().setPlayerMute(1);
                        }
                    }
                });
                dialMeeting(roomId);
            }

            @Override
            public void onFail(int errorCode) {
                // Init failure only shows a toast. The button stays in its current state.
                getWeakHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getApplicationContext(),
                                getApplicationContext().getResources().getString(R.string.ys_init_error));
                    }
                });
            }
        });
    }

    private void dialMeeting(String roomId) {
        // Joins the room as a guest in an audio-only meeting.
        RKCloudMeeting.rkCloudMeetingManager.dial(roomId,
                RKCloudMeetingRole.RKMEETING_ROLE_GUEST,
                RKCloudMeetingType.MEETING_TYPE_AUDIO,
                RKCloudVMRslType.VIDEO_MEETING_RSL_NULL,
                new RKCloudMeetingStateCallBack() {
                    @Override
                    public void onCallStateCallback(int callState, int reason) {
                        // Call state 3 routes audio and shows the connected clock. State 4 resets
                        // the button, unmutes the stream and shuts down both SDK parts. Every
                        // other state is ignored.
                        if (callState == 3) {
                            checkAudioOutput();
                            setMicState(MicState.MIC_CONNECTED);
                        } else if (callState == 4) {
                            setMicState(MicState.MIC_IDLE);
                            if (LiveSessionManager.getInstance().hasPlayer()) {
                                LiveSessionManager.getInstance().getPlayer().setPlayerMute(0);
                            }
                            RKCloudMeeting.unInit();
                            RKCloud.unInit();
                        }
                    }

                    @Override
                    public void onConfControlResultCallBack(int controlType, int result) {
                    }

                    @Override
                    public void onConfMemberStateChangeCallBack(String memberId, int state) {
                    }

                    @Override
                    public void onConfStateChangeCallBack(int state) {
                    }

                    @Override
                    public void onConfStateSYNCallBack() {
                    }
                });
    }

    private void checkAudioOutput() {
        // Without an audio output feature or an AudioManager, routing is not changed.
        PackageManager pm = getPackageManager();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT) || am == null) {
                return;
            }
            boolean hasOutput = false;
            // From Marshmallow on, the connected devices are scanned, and a wired headset or
            // headphones turns the speaker off; with neither, it stays on. Older versions always
            // use the speaker.
            for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_ALL)) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    hasOutput = true;
                    break;
                }
            }
            setSpeakerphone(!hasOutput);
        } else {
            setSpeakerphone(true);
        }
    }

    private void setSpeakerphone(boolean enable) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) return;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Nougat on, without notification policy access the settings screen opens and this
        // call changes nothing, so routing waits for a later call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && nm != null
                && !nm.isNotificationPolicyAccessGranted()) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            return;
        }
        if (enable) {
            // Only an actual change is applied. Turning the speaker on also sets normal mode and
            // writes the system volume back at its current level with no UI flags.
            if (!am.isSpeakerphoneOn()) {
                am.setSpeakerphoneOn(true);
                am.setMode(AudioManager.MODE_NORMAL);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM,
                        am.getStreamVolume(AudioManager.STREAM_SYSTEM), 0);
            }
        } else {
            if (am.isSpeakerphoneOn()) {
                am.setSpeakerphoneOn(false);
                // Earpiece routing uses communication mode, and voice-call volume is set to its
                // maximum.
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }

    private void startElapsedTimer() {
        // Clears first, so only one tick is pending even if the timer is started twice.
        elapsedHandler.removeCallbacksAndMessages(null);
        elapsedHandler.postDelayed(elapsedTicker, 1000);
    }

    private void stopElapsedTimer() {
        elapsedHandler.removeCallbacksAndMessages(null);
        elapsedSeconds = 0;
    }

    private void setMicState(int state) {
        // The tag is set before any view change, so the click listener and the headset receiver
        // read the new state.
        microphoneButton.setTag(state);
        switch (state) {
            case MicState.MIC_IDLE:
                countdownTimer.cancel();
                stopElapsedTimer();
                microphoneButton.setBackground(
                        getResources().getDrawable(R.drawable.cc_conn_micro_phone));
                microphoneButton.setText(R.string.ys_conn_micro_phone);
                microphoneButton.setVisibility(View.VISIBLE);
                break;

            case MicState.MIC_APPLYING:
                // APPLYING restarts the 60 s countdown that falls back to IDLE. Every other state
                // cancels it.
                countdownTimer.start();
                stopElapsedTimer();
                microphoneButton.setBackground(
                        getResources().getDrawable(R.drawable.cc_disconn_micro_phone));
                microphoneButton.setText(R.string.ys_disconn_micro_phone);
                microphoneButton.setVisibility(View.VISIBLE);
                break;

            case MicState.MIC_CONNECTED:
                countdownTimer.cancel();
                // The clock starts at 00:00 and the first tick comes one second later, showing 1
                // s.
                startElapsedTimer();
                microphoneButton.setBackground(
                        getResources().getDrawable(R.drawable.cc_connecting));
                microphoneButton.setText("00:00");
                microphoneButton.setVisibility(View.VISIBLE);
                break;

            case MicState.MIC_ENDED:
                countdownTimer.cancel();
                stopElapsedTimer();
                // ENDED hides the button; only another setMicState call shows it again.
                microphoneButton.setVisibility(View.GONE);
                break;
        }
    }

    // ── Window geometry ───────────────────────────────────────────────────

    private void switchToLargeWindow() {
        windowStyle = RkWindowStyle.LARGE;
        // The sizes read at creation are swapped for the large layout: screenHeight is the width
        // and screenWidth the height.
        int vw = screenHeight;
        int vh = screenWidth;
        // When the doc is already large, only its size and the drag area change. Otherwise the two
        // views are swapped first so the doc fills the screen.
        if (docContainer.getChildAt(0) instanceof WebView) {
            docLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            notifyViewShowStatus(true);
            // The box stays 20 dp from the sides and 50 dp from top and bottom. With 1920x1080, 63
            // px status bar, density 3 and a 480x270 box, the values are 1380, 1080 - 63 - 270 -
            // 150 = 597, 60 and 150.
            videoContainer.setDragBounds(vw - videoContainer.getWidth() - DensityUtils.dp2px(this, 20F),
                    vh - statusBarHeight - videoContainer.getHeight() - DensityUtils.dp2px(this, 50F),
                    DensityUtils.dp2px(this, 20F),
                    DensityUtils.dp2px(this, 50F));
            chatContainer.setVisibility(View.GONE);
        } else {
            // Each container needs a child to remove, or the swap is skipped and the controls are
            // left as they are.
            if (docContainer.getChildCount() <= 0
                    || videoContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            videoContainer.getContentView().addView(videoView);
            docLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            notifyViewShowStatus(true);
            videoContainer.setDragBounds(vw - videoContainer.getWidth() - DensityUtils.dp2px(this, 20F),
                    vh - statusBarHeight - videoContainer.getHeight() - DensityUtils.dp2px(this, 50F),
                    DensityUtils.dp2px(this, 20F),
                    DensityUtils.dp2px(this, 50F));
            chatContainer.setVisibility(View.GONE);
        }
        // In the large window only the bare controls show; full screen is hidden because it is
        // already in use.
        operationLayout
                .setShareVisible(false)
                .setSwitchVisible(false)
                .setPlayVisible(false)
                .setFullScreenVisible(false)
                .setVideoToggleVisible(false)
                .setChatToggleVisible(false)
                .setControlsVisible(true);
    }

    private void switchToNormalWindow() {
        windowStyle = RkWindowStyle.NORMAL;
        int vw = screenWidth;
        int vh = screenHeight;
        // With the video large, both views are taken out and put back in the same containers. The
        // layout then gets the normal height and drag area again.
        if (docContainer.getChildAt(0) instanceof TextureView) {
            if (docContainer.getChildCount() <= 0
                    || videoContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoView);
            videoContainer.getContentView().addView(docWebView);
            // docLayout returns to the 16:9 height, and the chat page shows again below it.
            docLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
            notifyViewShowStatus(true);
            chatContainer.setVisibility(View.VISIBLE);
            // These are the same four values that initVideoView computes after its delay.
            videoContainer.setDragBounds(vw - videoContainer.getWidth(),
                    videoHeight,
                    0,
                    vh - statusBarHeight - videoHeight - videoContainer.getHeight());
        } else {
            docLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
            notifyViewShowStatus(true);
            chatContainer.setVisibility(View.VISIBLE);
            videoContainer.setDragBounds(vw - videoContainer.getWidth(),
                    videoHeight,
                    0,
                    vh - statusBarHeight - videoHeight - videoContainer.getHeight());
        }
        // The normal window offers full screen again.
        operationLayout
                .setShareVisible(false)
                .setSwitchVisible(false)
                .setPlayVisible(false)
                .setFullScreenVisible(true)
                .setVideoToggleVisible(false)
                .setChatToggleVisible(false)
                .setControlsVisible(true);
    }

    private void swapDocAndVideo() {
        // Child 0 of each container is removed, and the other view is added in its place, so each
        // container must hold exactly one view.
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoView);
            videoContainer.getContentView().addView(docWebView);
            // The floating box is made visible again whichever view it now holds.
            notifyViewShowStatus(true);
            operationLayout.setControlsVisible(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            videoContainer.getContentView().addView(videoView);
            notifyViewShowStatus(true);
            operationLayout.setControlsVisible(true);
        }
    }

    // ── Web view cleanup ──────────────────────────────────────────────────

    private void releaseChatWebView() {
        if (chatWebView != null) {
            // A blank page and cleared history come before detaching and destroying. Nulling the
            // field makes later null checks skip this view.
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            chatWebView.clearHistory();
            ViewParent parent = chatWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(chatWebView);
            }
            chatWebView.destroy();
            chatWebView = null;
        }
    }

    private void releaseDocWebView() {
        if (docWebView != null) {
            // The doc view may sit in either container at this point, so it is detached from
            // whatever parent it has.
            docWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            docWebView.clearHistory();
            ViewParent parent = docWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(docWebView);
            }
            docWebView.destroy();
            docWebView = null;
        }
    }

    // ── Callbacks ─────────────────────────────────────────────────────────

    @Override
    public boolean onUrlIntercepted(String url) {
        // Always returns false.
        return false;
    }

    @Override
    public void onNetworkChanged(boolean isAvailable, boolean isWifi) {
        super.onNetworkChanged(isAvailable, isWifi);
        // Both no network and mobile data pause playback behind a prompt, and only Wi-Fi
        // resumes playback by itself. For the prompts, onRetryAction action 2 resumes and action 1
        // reloads.
        if (!isAvailable) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setMessage(R.string.cc_no_network).setActionText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            playAllowed = false;
            pausePlayback();
        } else if (!isWifi) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setMessage(R.string.cc_is_wifi).setActionText(R.string.cc_go_on);
            toastLayout.setVisibility(View.VISIBLE);
            playAllowed = false;
            pausePlayback();
        } else {
            operationLayout.setVisibility(View.VISIBLE);
            toastLayout.setVisibility(View.GONE);
            playAllowed = true;
            resumePlayback();
            // On Wi-Fi, playback resumes and the player also reloads its current data source in
            // accurate mode.
            reloadPlayer();
        }
    }

    private void reloadPlayer() {
        if (LiveSessionManager.getInstance().hasPlayer()) {
            // Reloads the current data source without changing the surface.
            LiveSessionManager.getInstance().getPlayer().reload(
                    LiveSessionManager.getInstance().getPlayer().getDataSource(),
                    false,
                    KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onVideoFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // Starts or pauses the player directly, without changing the paused or streaming flags in
        // the session manager.
        if (isPlaying) {
            if (LiveSessionManager.getInstance().hasPlayer()) {
                LiveSessionManager.getInstance().getPlayer().start();
            }
        } else {
            if (LiveSessionManager.getInstance().hasPlayer()) {
                LiveSessionManager.getInstance().getPlayer().pause();
            }
        }
    }

    @Override
    public void onVideoVisibilityChanged(boolean isVisible) {
        // The doc is made large first if needed, then the floating box, which now holds the video,
        // is shown or hidden.
        if (docContainer.getChildAt(0) instanceof WebView) {
            notifyViewShowStatus(true);
            // notifyViewShowStatus has just made the box visible, and this line sets its final
            // visibility.
            videoContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            videoContainer.getContentView().addView(videoView);
            notifyViewShowStatus(true);
            videoContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onChatVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onEnterLargeMode() {
        super.onEnterLargeMode();
        // Does nothing when already large, so repeated callbacks do not swap the views again.
        if (windowStyle == RkWindowStyle.LARGE) return;
        switchToLargeWindow();
    }

    @Override
    public void onEnterNormalMode() {
        super.onEnterNormalMode();
        // Does nothing when already normal.
        if (windowStyle == RkWindowStyle.NORMAL) return;
        switchToNormalWindow();
    }

    @Override
    public void onRestoreLargeMode() {
        super.onRestoreLargeMode();
        // Restoring the large mode takes the same path as entering it.
        if (windowStyle == RkWindowStyle.LARGE) return;
        switchToLargeWindow();
    }

    @Override
    public void onChatInput(String content) {
    }

    @Override
    public void onExitRequested() {
        exitActivity();
    }

    @Override
    public void onForwardRequested() {
        // Guests and screens without params cannot forward the live.
        if (AccountManager.getInstance().isGuest() || hasNoLiveParams()) return;
        Attachment attachment = ForwardHelper.toAttachment(liveParams, title);
        SourceData sourceData = new SourceData();
        // The attachment is wrapped as source type 9 for the forward helper.
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        ForwardHelper.forward(this, sourceData);
    }

    @Override
    public void onPanelClosed() {
        // Closing the panel toggles the screen orientation through the base class helper.
        orientationHelper.toggleOrientation();
    }

    @Override
    public void onViewSwapRequested() {
        // Unlike swapDocAndVideo, moving the video to the large view tells the chat page '0' and
        // hides the floating box that now holds the doc.
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoView);
            videoContainer.getContentView().addView(docWebView);
            notifyViewShowStatus(false);
            operationLayout.setControlsVisible(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(docWebView);
            videoContainer.getContentView().addView(videoView);
            notifyViewShowStatus(true);
            operationLayout.setControlsVisible(true);
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public void handleBackPress() {
        // In the normal window, back stops the stream and leaves. In the large window, back only
        // changes orientation or restores the normal mode.
        if (windowStyle == RkWindowStyle.NORMAL) {
            stopPlayback();
            finish();
        } else {
            if (orientationHelper.isLandscape()) {
                orientationHelper.switchToPortrait();
            } else {
                orientationHelper.restoreNormal();
            }
        }
    }

    @Override
    public void pushMessageToWeb(String msg) {
        // Web view calls are moved to the main thread, since bridge callbacks can arrive from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (docWebView != null) {
                    // JSONObject.quote turns the message into a quoted JavaScript string, so a"b
                    // is sent as "a\"b".
                    docWebView.loadUrl("javascript:onMsgRecive(" + JSONObject.quote(msg) + ")");
                }
            }
        });
    }

    @Override
    public void notifyViewShowStatus(boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The chat page gets '1' or '0', and the floating box is shown or hidden to match.
                if (isShow) {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "1" + "')");
                    }
                    videoContainer.setVisibility(View.VISIBLE);
                } else {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "0" + "')");
                    }
                    videoContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRetryAction(int action) {
        // Action 2 resumes, 1 reloads, and 3 leaves. Any action, including an unknown one, hides
        // the prompt and shows the controls again.
        if (2 == action) {
            playAllowed = true;
            resumePlayback();
        } else if (1 == action) {
            playAllowed = true;
            reloadPlayer();
        } else if (3 == action) {
            exitActivity();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    // ── Microphone ────────────────────────────────────────────────────────

    @Override
    public void onMicStateChanged(int currentState) {
        // Page state 1 brings the button back to idle. Any other state hangs up, hides the button
        // and unmutes the stream.
        if (currentState == 1) {
            setMicState(MicState.MIC_IDLE);
        } else {
            if (RKCloud.isSDKInitSuccess()) {
                RKCloudMeeting.rkCloudMeetingManager.hangup();
            }
            setMicState(MicState.MIC_ENDED);
            // Unmuting here restores the live audio even if the meeting's own state 4 callback
            // never comes.
            if (LiveSessionManager.getInstance().hasPlayer()) {
                LiveSessionManager.getInstance().getPlayer().setPlayerMute(0);
            }
        }
    }

    @Override
    public void onMicIdle() {
        // The page can put the button back to idle at any time, which also cancels the countdown.
        setMicState(MicState.MIC_IDLE);
    }

    // ── Meeting room info ─────────────────────────────────────────────────

    @Override
    public void onChatRoomInfo(String json) {
        try {
            JSONObject roomInfo = new JSONObject(json);
            // Missing keys give "" from optString, and initialisation still goes ahead with those
            // values. Only malformed JSON stops it, and that is only logged.
            String roomId = roomInfo.optString("roomid");
            String uid = roomInfo.optString("uid");
            initMeetingSdk(uid, roomId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
