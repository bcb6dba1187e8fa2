/*
 * Hosts a web page in a fragment. It builds a WebClient around the layout's WebView and loads
 * either the URL or the inline HTML from the WebViewerParams argument, then relays messages both
 * ways. Page JavaScript calls native code through JsInterfaceBridge: postNotification moves to the
 * main handler and passes its argument to the BaseJsClient that jsNotifyManager finds by name.
 * Native code answers with webClient.postEvent and postCommand, driven by broadcast receivers,
 * EventBus subscribers, skin changes and toolbar scroll handling. The webViewListener callbacks
 * gate navigation, mirror history in urlStack, and update the toolbar's back, close, home and
 * share buttons. Setup runs from onAttach (initArgs), then onCreateView, then onActivityCreated
 * (backHelper), and onDestroyView undoes the registrations and destroys the client.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.common.utils.DateUtils;
import com.elnoren.document.Book;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.rss.ui.RssImageActivity;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.widget.ReaderEx4Phone;
import com.fanzhou.ui.WebClient;

import app.base.AppConfig;
import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.common.util.ImageLoader2;
import app.base.util.SignUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.webview.WebViewListener;
import app.webview.client.FileChooserChromeClient;
import app.webview.client.ForwardingWebViewClient;
import app.webview.client.ScrollWebPage;
import app.webview.client.WebViewPage;
import app.core.web.client.setting.WebAppSettings;
import app.core.web.client.setting.WebDownloadListener;
import app.client.base.ui.ActivityCallback;
import app.client.common.context.AppRuntime;
import app.core.bridge.message.ClassChangeReceiver;
import app.study.common.live.LiveEventHelper;
import com.android.common.utils.LogUtils;
import app.study.common.permission.ReceiverPermissions;
import app.core.base.util.TaskRunner;
import common.log.Logger;
import app.net.ApiUrls;
import app.base.BaseFragment2;
import app.core.mobile.common.ThreadPools;
import app.core.mobile.forward.ForwardHelper;
import app.study.main.security.host.check.HostChecker;
import app.study.main.skin.SkinSettings;
import app.study.main.web.JsNotifyManager;
import app.study.main.web.WebBackHelper;
import app.study.main.web.WebEventListener;
import app.study.main.web.WebFragmentHost;
import app.study.main.web.WebSessionManager;
import app.study.main.web.WebViewerRegistry;
import app.jsbridge.handler.BaseJsClient;
import app.jsbridge.handler.OpenUrlExecutor;
import app.study.main.web.page.bar.WebBarController;
import app.study.main.web.page.bar.WebMenuController;
import app.study.main.web.page.listener.WebLoadListener;
import app.study.main.web.page.listener.WebPageListener;
import app.study.reader.BookOpenHelper;
import app.mobile.ui.dialog.AlertDialogBuilder;
import core.editor.RichEditEvent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebAppViewerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebAppViewerFragment extends BaseFragment2 implements SkinSettings.SkinChangeListener, WebFragmentHost {

    /**
     * Argument key for the id that initArgs passes to WebViewerRegistry.register; newInstance(vp)
     * and attachParams store null here.
     */
    public final static String PAGE_ID_KEY = "WebAppViewerFragment_pageId";

    /**
     * onOverridUrlLoading consumes any URL with this prefix and never loads it; one that also
     * contains NOTIFICATION_READY makes the page's jsBridge.setDevice('android') run first.
     */
    public final static String JSBRIDGE_SCHEME = "jsbridge://";
    public final static String NOTIFICATION_READY = "NotificationReady";

    /**
     * Name under which JsInterfaceBridge is exposed to page JavaScript; the scripts injected in
     * onPageLoaded call getFirstImage and getTitle through this name.
     */
    public final static String JS_BRIDGE_NAME = "androidjsbridge";
    public final static String FIRST_IMG_BRIDGE = "androidjsfirstimg";
    /**
     * Broadcast actions for HidUserPetalReceiver and SendAudioPlayStatusReceiver; both are
     * registered on the host activity with the permission from ReceiverPermissions.
     */
    public static final String HIDE_WEB_DIALOG_ACTION = "com.elnoren.mobile.broadcast.hide_web_dialog";
    public static final String AUDIO_PLAY_STATUS_ACTION = "com.elnoren.mobile.broadcast.audio_play_status";

    /**
     * JSON key of the CLIENT_NIGHT_MODE event that onSkinChanged posts; its value is
     * NIGHT_MODE_VALUE unless AppConfig.skinMode is 1.
     */
    public static final String MODE_KEY = "m_o_d_e";
    public static final String NIGHT_MODE_VALUE = "nightmode";
    public static final String NIGHT_MODE_CLIENT_KEY = "CLIENT_NIGHT_MODE";

    /**
     * Read from the arguments in onCreateView, with a default WebViewerParams put in its place
     * when missing, so later code reads it without null checks; load(params) and reloadWithParams
     * replace it.
     */
    public WebViewerParams viewerParams;

    /**
     * Set in onAttach through initArgs; all three receivers are registered on and unregistered
     * from this same activity.
     */
    public FragmentActivity hostActivity;

    /**
     * Created only in onActivityCreated, so onBackPressed and shouldShowClose must not run before
     * that point.
     */
    public WebBackHelper backHelper;

    public JsNotifyManager jsNotifyManager;

    public static final String TAG = WebAppViewerFragment.class.getSimpleName();

    /**
     * When 0, isFullScreenEnabled is false and scrolling no longer hides the toolbar; onCreateView
     * overwrites it from the params, and setFullScreenMode can change it later.
     */
    public int fullScreenMode = 1;

    /**
     * Mirrors the WebView back/forward list, with entry i holding the URL at history index i;
     * created in initArgs and kept in step by onUpdateVisitedHistory and onGoBackOrForward.
     */
    public Stack<String> urlStack;
    /**
     * Set through setReady; stopAudio stops the shared audio player only while this is true and
     * then clears it, so a second stopAudio call does nothing.
     */
    public boolean ready;
    public DownloadFinishedBroadcastReceiver downloadReceiver;
    public AlertDialogBuilder messageDialog;
    public HidUserPetalReceiver hidePetalReceiver;
    public SendAudioPlayStatusReceiver audioStatusReceiver;
    /**
     * Set before a reload that reposts data or swaps params; once the WebView reaches
     * viewerParams' URL, onUpdateVisitedHistory clears history and resets this, so back cannot
     * return to pages from before the reload.
     */
    public boolean pendingReload;

    // Suppresses back handling while set.
    public boolean suppressBack;
    /**
     * A refresh deferred until resume: onResume posts CLIENT_REFRESH_EVENT with
     * pendingOrientationValue, then resets the pair to false and -1.
     */
    public boolean pendingOrientation;
    public int pendingOrientationValue = -1;

    /**
     * On HIDE_WEB_DIALOG_ACTION, posts the CLIENT_DISMISS_MASK command to the page; a broadcast
     * that arrives while the fragment is not added is dropped.
     */
    public class HidUserPetalReceiver extends BroadcastReceiver {
        private HidUserPetalReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webClient != null && isAdded()) {
                webClient.postCommand("CLIENT_DISMISS_MASK");
            }
        }
    }

    /**
     * Passes the PlayStatus extra "status" to the page as JSON in a CLIENT_AUDIO_STATE event; a
     * broadcast without that extra, or one that arrives after detach, is dropped.
     */
    public class SendAudioPlayStatusReceiver extends BroadcastReceiver {
        private SendAudioPlayStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webClient != null && isAdded()) {
                PlayStatus status = intent.getParcelableExtra("status");
                if (status != null) {
                    webClient.postEvent("CLIENT_AUDIO_STATE", JsonParser.getInstance().toJson(status));
                }
            }
        }
    }

    public View rootView;
    /**
     * Only stored and read through setBackDisabled and isBackDisabled; onBackPressed checks
     * suppressBack, not this.
     */
    public boolean backDisabled;

    public static String cachedTitle;

    /**
     * Handle back key
     */
    @Override
    public boolean onBackPressed() {
        // The bottom container is hidden on every back press, including ones that suppressBack
        // then swallows.
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        // While suppressed, back is consumed and nothing else happens, not even the audio stop or
        // the close-button update.
        if (suppressBack) {
            return true;
        }

        // When history exists and the params carry post data, back runs reloadPage to repost
        // instead of stepping through history.
        if (backHelper.canGoBack()) {
            if (viewerParams != null && !StringUtils2.isEmpty(viewerParams.getPostData())) {
                reloadPage();
            } else {
                backHelper.goBack();
            }
        } else if (getActivity() instanceof MainTabActivity) {
            // Leave MAIN activity.
            getActivity().onBackPressed();
        } else if (!suppressBack) {
            // Otherwise the screen finishes unless some handler vetoes; returning here skips
            // stopAudio and the close-button update.
            finishUnlessClientsStay();
            return true;
        }

        // Reached only after a history step or after back was passed to MainTabActivity.
        stopAudio();

        // show close button if there are more than one page in the stack.
        setCloseButtonVisible(shouldShowClose());

        return true;
    }

    /**
     * Handle events.
     *
     * @param event
     */
    @Subscribe
    public void onShowMessageTip(ForceOprationMsgEvent event) {
        // Type 1 shows a dialog that the back key cannot close; type 2 dismisses it if it is
        // showing; other types are ignored.
        if (event.getEventType() == 1) {
            showMessageDialog(event.getMessage());
        } else if (event.getEventType() == 2) {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        }
    }

    /**
     * A long press that this screen's page turns into an edit opens the rich-text editor with what
     * the page sent, as CLIENT_RICHEIDTOR_CREATE does.
     */
    @Subscribe
    public void onRichEdit(RichEditEvent event) {
        // Only events from this fragment's own activity are handled; the params go through
        // postNotification, so they run on the handler and reach the CLIENT_RICHEIDTOR_CREATE
        // client.
        if (event.activity == hostActivity) {
            new JsInterfaceBridge().postNotification("CLIENT_RICHEIDTOR_CREATE", event.params);
        }
    }

    /**
     * Registers with a null page id.
     */
    public static WebAppViewerFragment newInstance(WebViewerParams vp) {
        return newInstance(null, vp);
    }

    public static WebAppViewerFragment newInstance(String pageId, WebViewerParams vp) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        putArguments(pageId, fragment, vp);
        return fragment;
    }

    /**
     * Lets any Fragment carry params under the same argument keys; it replaces any arguments
     * already set.
     */
    public static void attachParams(Fragment fragment, WebViewerParams vp) {
        putArguments(null, fragment, vp);
    }

    /**
     * Builds a new Bundle and replaces the fragment's arguments, so it must run before the
     * fragment is added; onCreateView reads "webViewerParams" back from this bundle.
     */
    public static void putArguments(String pageId, Fragment fragment, WebViewerParams vp) {
        Bundle args = new Bundle();
        args.putString(PAGE_ID_KEY, pageId);
        args.putParcelable("webViewerParams", vp);
        fragment.setArguments(args);
    }

    /**
     * Runs from onAttach, before onCreateView, so hostActivity and urlStack already exist when
     * views, receivers and listeners are built.
     */
    public void initArgs() {
        hostActivity = getActivity();
        urlStack = new Stack<>();

        String pageId = null;
        Bundle args = getArguments();
        if (args != null) {
            pageId = args.getString(PAGE_ID_KEY);
        }

        WebViewerRegistry.getInstance().register(this, pageId);
    }

    /**
     * Subclasses may return another layout, but it must still contain the title, ll_top_container,
     * ll_bottom_container, rlContent and webView ids that initView and initWebClient look up.
     */
    public int getLayoutId() {
        return com.elnoren.mobile.R.layout.fragment_web_app;
    }

    /**
     * Override when view is ready to load.
     *
     * @param rootView
     */
    public void onViewReady(View rootView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        if (getArguments() != null) {
            viewerParams = (WebViewerParams) getArguments().get("webViewerParams");
        }
        // A missing or null argument becomes default params, so getFullScreenEnable and every
        // later read are safe.
        viewerParams = viewerParams == null ? new WebViewerParams() : viewerParams;
        fullScreenMode = viewerParams.getFullScreenEnable();

        // The order matters: initWebClient needs the views, JsNotifyManager needs webClient, and
        // initToolbar calls webClient.setCurrentPage.
        initView(rootView);
        initWebClient();

        jsNotifyManager = new JsNotifyManager(getActivity(), webClient);
        jsNotifyManager.attach(rootView);

        initToolbar();
        // Listeners are registered before loading starts, so events and broadcasts sent during the
        // first load are received.
        registerListeners();

        startLoading();
        onViewReady(rootView);
        return rootView;
    }

    public void initView(View v) {
        toolbar = (WebToolbar) v.findViewById(com.elnoren.mobile.R.id.title);
        topContainer = (LinearLayout) v.findViewById(com.elnoren.mobile.R.id.ll_top_container);
        bottomContainer = (LinearLayout) v.findViewById(com.elnoren.mobile.R.id.ll_bottom_container);

        // The content background is picked for the current skin mode; onSkinChanged re-applies it
        // when the skin changes.
        rootView.findViewById(com.elnoren.mobile.R.id.rlContent).setBackgroundResource(
                SkinSettings.getSkinResourceForMode(hostActivity, com.elnoren.mobile.R.color.homeBottomBar,
                        SkinSettings.getSkinMode()));

        barController = new WebBarController(toolbar, viewerParams);
        menuController = new WebMenuController(hostActivity);
    }

    public void initWebClient() {
        // The WebView is wrapped with the cache mode from the params, a forwarding view client, a
        // chrome client that handles file choosing for the host activity, and a download listener.
        webClient = WebClient.with((WebView) rootView.findViewById(com.elnoren.mobile.R.id.webView))
                .setCacheMode(viewerParams.getCacheMode())
                .setWebAppSettings(new WebAppSettings())
                .setWebViewClient(new ForwardingWebViewClient())
                .setWebChromeClient(new FileChooserChromeClient(hostActivity))
                .setWebDownloadListener(new WebDownloadListener(hostActivity))
                .create();

        // ScrollWebPage turns drags into scrollListener calls, which in turn drive handleScroll
        // and the load listener's onScroll; pull-to-refresh is allowed only when the params allow
        // it.
        scrollPage = new ScrollWebPage(rootView, webClient);
        scrollPage.setCanPull(viewerParams.isCanPull());
        scrollPage.setScrollListener(scrollListener);
        webClient.attachScrollPage(scrollPage);
        webClient.setWebViewListener(webViewListener);
        // The client's reload requests go through reloadPage, so pages loaded with post data are
        // reposted, not just reloaded.
        webClient.setOnReloadListener(this::reloadPage);

        // A single bridge instance is exposed for the lifetime of the WebView; page scripts call
        // it as androidjsbridge.
        webClient.getWebView().addJavascriptInterface(new JsInterfaceBridge(), JS_BRIDGE_NAME);
    }

    public void initToolbar() {
        // The toolbar is hidden only when useClientTool is 0 and toolbarType is -1 or 0; for
        // example useClientTool 0 with toolbarType 2 shows it.
        boolean showToolbar = !(viewerParams.getUseClientTool() == 0
                && (viewerParams.getToolbarType() == -1
                || viewerParams.getToolbarType() == 0));
        toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        toolbar.getBottomLine().setVisibility(View.GONE);
        // useClientTool 3 gets fixed red and white colors that ignore the skin; onSkinChanged
        // skips this case too.
        if (viewerParams.getUseClientTool() == 3) {
            toolbar.setBackgroundColor(Color.parseColor("#f35d4c"));
            toolbar.setTitleColor(Color.WHITE);
        } else {
            toolbar.setBackgroundResource(SkinSettings.getSkinResource(hostActivity,
                    com.elnoren.mobile.R.drawable.top_toolbar_bg));
            toolbar.setTitleColor(SkinSettings.getSkinColor(hostActivity,
                    com.elnoren.mobile.R.color.CommentTextColor));
        }

        String title = viewerParams.getTitle();
        webClient.setCurrentPage(title);
        setToolbarTitle(title);

        // On the first page the back button shows when ShowBackBtnOnFrontPage is 0; the home
        // button needs ShowWebHomeBtn 1 and ShowWebHomeBtnOnFrontPage 0.
        setBackButtonVisible(viewerParams.getShowBackBtnOnFrontPage() == 0);
        setHomeButtonVisible(viewerParams.getShowWebHomeBtn() == 1
                && viewerParams.getShowWebHomeBtnOnFrontPage() == 0);
    }

    public void registerListeners() {
        // Paired with the unregister in unregisterAll; EventBus throws if the same subscriber is
        // registered twice, so this must run only once per view.
        EventBus.getDefault().register(this);
        toolbar.setOnClickListener(v -> scrollToTop());

        registerDownloadReceiver();
        registerHidePetalReceiver();
        registerAudioStatusReceiver();

        SkinSettings.register(this);
    }

    public void unregisterAll() {
        // Drops queued bridge notifications, reload posts and delayed share checks, so none of
        // them runs against a destroyed client.
        handler.removeCallbacksAndMessages(null);
        AccountManager.getInstance().removeAccountListener(this);
        EventBus.getDefault().unregister(this);
        // The receivers are null until registerListeners has run, so each one is unregistered only
        // if it was created.
        if (downloadReceiver != null) {
            hostActivity.unregisterReceiver(downloadReceiver);
        }
        if (hidePetalReceiver != null) {
            hostActivity.unregisterReceiver(hidePetalReceiver);
        }
        if (audioStatusReceiver != null) {
            hostActivity.unregisterReceiver(audioStatusReceiver);
        }
        SkinSettings.unregister(this);

        if (hostActivity instanceof ActivityCallback && activityReceiver != null) {
            ((ActivityCallback) hostActivity).removeMessageReceiver(activityReceiver);
        }
    }

    public void refreshMenuVisibility() {
        // useClientTool 3 puts the menu in red-packet mode; every other value turns that mode off.
        boolean showAsRetPkgEntry = viewerParams.getUseClientTool() == 3;
        menuController.setRedPacketMode(showAsRetPkgEntry);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize menu items.
        getWeakHandler().post(() -> refreshMenuVisibility());
        LiveEventHelper.get(AppRuntime.getInstance().getMenuRefreshKey(), Boolean.class).observe(this,
                v -> refreshMenuVisibility());

        // Paired with removeMessageReceiver in unregisterAll; only hosts that implement
        // ActivityCallback deliver these messages.
        if (getActivity() instanceof ActivityCallback) {
            ((ActivityCallback) getActivity()).addMessageReceiver(activityReceiver);
        }

        // Built last, so back handling and shouldShowClose are valid only after the activity is
        // created.
        backHelper = new WebBackHelper(webClient);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initArgs();
    }

    public void startLoading() {
        // Casting starts before the page loads, using the same params URL.
        startScreenCast();
        load();
    }

    private void stopScreenCast() {
        // Only params with ScreenCastEnable 1 cast; stop and start pass the same argument 2 to the
        // cast manager.
        if (viewerParams != null && viewerParams.getScreenCastEnable() == 1) {
            ClassCastScreenManager.getInstance().stopCast(2);
        }
    }

    private void startScreenCast() {
        if (viewerParams != null && viewerParams.getScreenCastEnable() == 1) {
            ClassCastScreenManager.getInstance().startCast(viewerParams.getUrl(), 2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // check if the orientation is changed.
        int orientation = newConfig.orientation;
        // Toolbar visibility is recomputed only when orientation really changes; lastOrientation
        // starts at 0, which matches neither portrait (1) nor landscape (2), so the first change
        // always applies.
        if (lastOrientation != orientation) {
            boolean showToolbar = !(viewerParams != null && viewerParams.getUseClientTool() == 0
                    && (viewerParams.getToolbarType() == -1
                    || viewerParams.getToolbarType() == 0));
            toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
            lastOrientation = orientation;
        }
    }

    public int lastOrientation;

    @Override
    public void onResume() {
        super.onResume();
        // Pages that allow landscape let the sensor and the user's setting decide orientation each
        // time the fragment resumes.
        if (viewerParams.isCanLandscape()) {
            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        // A refresh stored through setPendingOrientation is delivered here, then cleared.
        if (pendingOrientation) {
            notifyRefreshEvent(pendingOrientationValue);
            pendingOrientation = false;
            pendingOrientationValue = -1;
        }

        // Reports that the page is shown (1); onPause reports 0.
        reportToServer(1);
        WebViewerUtil.getInstance().attach(this);
        webClient.onResume();
        jsNotifyManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        reportToServer(0);
        webClient.onPause();
        jsNotifyManager.onPause();
    }

    @Override
    public void onDestroyView() {
        // Listeners come off first so no broadcast, event or message reaches the client after it
        // is destroyed below.
        unregisterAll();

        WebViewerUtil.getInstance().detach(this);

        stopAudio();
        stopScreenCast();

        jsNotifyManager.destroy();
        webClient.destroy();

        // Releasing the session runs on a background task, so the view teardown does not wait for
        // it.
        TaskRunner.runInBackground(() -> {
            WebSessionManager.getInstance().release(hostActivity);
        });

        WebViewerRegistry.getInstance().unregister(this);

        super.onDestroyView();
    }

    public void stopAudio() {
        if (ready) {
            AudioPlayerController.getInstance().stop();
            ready = false;
        }
    }

    /**
     * Receives onScroll for each WebView scroll through scrollListener; null means no one is told.
     */
    public WebLoadListener loadListener;

    public void setLoadListener(WebLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public WebPageListener pageListener;

    public void setPageListener(WebPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public WebPageListener getPageListener() {
        return pageListener;
    }

    public WebEventListener webEventListener;

    public void setWebEventListener(WebEventListener webEventListener) {
        this.webEventListener = webEventListener;
    }

    /**
     * Hands the event to the page as a jsBridge event.
     */
    public void handleJsEvent(String eventName, String json) {
        if (webClient != null) {
            webClient.postEvent(eventName, json);
        }
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    /**
     * Reports that the page was shown or hidden.
     *
     * @param type 0 when the page is paused and 1 when it is resumed.
     */
    private void reportToServer(final int type) {
        // Nothing is reported once the fragment is finishing; guest accounts are never reported.
        if (isFinishing()) {
            return;
        }

        if (!AccountManager.getInstance().isGuest()) {
            final String time = DateUtils.getDateTimeMillis(System.currentTimeMillis());
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String encode;
            // Offline pages report their extra URL instead of the main one.
            if (viewerParams.getIsOffline() == 0) {
                encode = StringUtils2.encode(viewerParams.getUrl());
            } else {
                encode = StringUtils2.encode(viewerParams.getExtraUrl());
            }

            // The signature digests, in this order, the encoded URL, the type digit, the time
            // string, the puid and a fixed string, then upper-cases the result; for type 1 the
            // digit "1" sits between the URL and the time.
            String params = encode + type + time + puid + "REPORT_SIGN_SALT_PLACEHOLDER";
            String enc = SignUtils.digest(params).toUpperCase();
            final String url = ApiUrls.getReportUrl(type, puid, encode, time, enc);

            // The request runs on a shared pool, and any failure is dropped without retry.
            ThreadPools.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpUtils.get(url);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    public class JsInterfaceBridge {

        /**
         * Called by the injected title script; shareContent prefers this title over the toolbar
         * text.
         */
        @JavascriptInterface
        public void getTitle(String title) {
            pageTitle = title;
        }

        /**
         * Called by the injected first-image script; shareContent uses this URL as the logo.
         */
        @JavascriptInterface
        public void getFirstImage(String url) {
            firstImageUrl = url;
        }

        @JavascriptInterface
        public void postNotification(final String name, final String arg) {
            LogUtils.print(name);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fragment may be detached.
                        if (!isAdded() || ImageLoader2.isDestroyed(getActivity())) {
                            return;
                        }
                        // The client is bound to this fragment and to the current params before
                        // each call, so it sees params replaced by load or reloadWithParams.
                        BaseJsClient client = jsNotifyManager.getClient(name);
                        if (client != null) {
                            client.setFragment(WebAppViewerFragment.this);
                            client.setViewerParams(viewerParams);
                            client.setHost(WebAppViewerFragment.this);
                            LogUtils.print(name + " : " + arg);
                            client.handle(arg);
                        } else {
                            // Unknown notification names are only logged.
                            LogUtils.log("WebAppFragment", "未实现协议:" + name);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chooser of a page's file input (request 12) hands the picked file, or the photo a
        // camera wrote to its capture address, or none, to the page and is then free for the next input.
        ValueCallback<Uri> upload = webClient.chromeClient.getUploadCallback();
        // The upload callback is cleared before it is invoked, so a second result cannot reach it;
        // a cancelled pick passes null.
        if (requestCode == 12 && upload != null) {
            webClient.chromeClient.setUploadCallback(null);
            Uri picked = data == null || data.getData() == null ? webClient.chromeClient.captureUri : data.getData();
            upload.onReceiveValue(resultCode == Activity.RESULT_OK ? picked : null);
            return;
        }

        // The first client whose handleActivityResult returns true consumes the result; only if
        // none does is every client given onActivityResult.
        List<BaseJsClient> clients = jsNotifyManager.getClients();
        for (BaseJsClient client : clients) {
            if (client.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }

        for (BaseJsClient client : clients) {
            client.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Closes the screen unless a handler keeps it open (it then asks the user itself); the handlers
     * are told once it closes.
     */
    private void finishUnlessClientsStay() {
        List<BaseJsClient> clients = jsNotifyManager.getClients();
        for (BaseJsClient client : clients) {
            // A single refusing client keeps the screen open, and then no client gets onFinish.
            if (!client.canExit()) {
                return;
            }
        }
        getActivity().finish();
        for (BaseJsClient client : clients) {
            client.onFinish();
        }
    }

    /**
     * True when every non-null client reports finished, and also when there are no clients.
     */
    public boolean areClientsFinished() {
        boolean finished = true;
        for (BaseJsClient client : jsNotifyManager.getClients()) {
            if (client != null && !client.isFinished()) {
                finished = false;
            }
        }
        return finished;
    }

    /**
     * The JSON string is posted as a command, not as a named event; nothing is sent when there is
     * no client.
     */
    public void notifyClient(String json) {
        if (webClient != null) {
            webClient.postCommand(json);
        }
    }

    public void notifyRefresh() {
        notifyRefreshEvent(0);
    }

    /**
     * Posts CLIENT_REFRESH_EVENT with a JSON type; for example type 0 sends {"type":0}.
     */
    public void notifyRefreshEvent(int type) {
        if (webClient != null) {
            try {
                JSONObject o = new JSONObject();
                o.put("type", type);
                webClient.postEvent("CLIENT_REFRESH_EVENT", o.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key is used as the event name and the value as its payload.
     */
    public void setClientValue(String key, String value) {
        if (webClient != null) {
            webClient.postEvent(key, value);
        }
    }

    public void setMenuMode(int mode) {
        menuController.setMenuMode(mode);
    }

    public void openImage(String url) {
        if (!ImageLoader2.isDestroyed(getActivity())) {
            // Everything up to and including the first colon is dropped; for example
            // "imgclick:pic.png" opens the viewer with "pic.png", and a URL with no colon opens
            // nothing.
            int index = url.indexOf(":");
            if (index > -1) {
                url = url.substring(index + 1, url.length());

                Intent intent = new Intent(getActivity(), RssImageActivity.class);
                intent.putExtra("imgUrl", url);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(
                        com.elnoren.mobile.R.anim.alpha_in,
                        com.elnoren.mobile.R.anim.hold);
            }
        }
    }

    @Override
    public void onSkinChanged() {
        rootView.findViewById(com.elnoren.mobile.R.id.rlContent)
                .setBackgroundResource(SkinSettings.getSkinResource(hostActivity,
                        com.elnoren.mobile.R.color.homeBottomBar));

        // Red-packet toolbars keep their fixed colors and icon.
        if (viewerParams.getUseClientTool() != 3) {
            toolbar.setBackgroundResource(SkinSettings.getSkinResource(hostActivity,
                    com.elnoren.mobile.R.drawable.top_toolbar_bg));
            toolbar.setTitleColor(SkinSettings.getSkinColor(hostActivity,
                    com.elnoren.mobile.R.color.CommentTextColor));

            // Update left back button icon color
            if (SkinSettings.getSkinMode() == 0) {
                toolbar.getLeftWebAction().setActionIcon(com.elnoren.mobile.R.drawable.navigation_img_white);
            } else {
                toolbar.getLeftWebAction().setActionIcon(com.elnoren.mobile.R.drawable.navigation_img_back);
            }
        }

        try {
            JSONObject o = new JSONObject();
            // The page is told the mode on every skin change, even for the red-packet toolbar.
            if (AppConfig.skinMode == 1) {
                o.put(MODE_KEY, "");
            } else {
                o.put(MODE_KEY, NIGHT_MODE_VALUE);
            }
            webClient.postEvent(NIGHT_MODE_CLIENT_KEY, o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void dialPhone(String url) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public WebClient getWebClient() {
        return webClient;
    }

    /**
     * True once the page's view is gone.
     */
    public boolean isViewDestroyed() {
        return getView() == null;
    }

    /**
     * The height of the web view in pixels.
     */
    public int getWebViewHeight() {
        // Returns 0 until the WebView has been laid out.
        return webClient.getWebView().getHeight();
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isPageScrolling() {
        return scrollPage.isScrolling();
    }

    private void updateShareButton(WebView view, String api) {
        // A right action that is already set or clickable is never replaced.
        if (toolbar.getRightWebAction2().hasAction() || toolbar.getRightWebAction2().isClickable()) {
            return;
        }

        // api is the string result of evaluating window['jsBridge']; "null" means the page has no
        // jsBridge, so a native share button is offered.
        if (StringUtils2.isEqual("null", api)) {
            shareShown = true;
            toolbar.getRightWebAction2().setActionIcon(com.elnoren.mobile.R.drawable.ic_share_24dp);
            toolbar.getRightWebAction2().setVisibility(View.VISIBLE);
            // Sharing runs only after login and uses the WebView's original URL.
            toolbar.getRightWebAction2().setOnClickListener(v ->
                    AccountManager.getInstance().runAfterLogin(WebAppViewerFragment.this, () ->
                            shareContent(view, view.getOriginalUrl())));
        } else {
            // shareShown ensures that only a button this method added is hidden again.
            if (shareShown) {
                toolbar.getRightWebAction2().setVisibility(View.GONE);
            }
            shareShown = false;
        }
    }

    @Override
    public boolean isToolbarHidden() {
        // With full screen disabled, the toolbar never counts as hidden.
        if (!isFullScreenEnabled()) {
            return false;
        }

        // Scrolled into the page, only GONE counts as hidden; at the top, a toolbar that is not
        // visible or is pushed above the view also counts.
        if (scrollPage.getScrollOffset() > 0f) {
            // Inside web page.
            return toolbar.getVisibility() == View.GONE;
        } else {
            // Main page.
            return toolbar.getVisibility() != View.VISIBLE || toolbar.getTop() < 0;
        }
    }

    @Override
    public boolean canGoBack() {
        // Suppressed back, or no client yet, reports true.
        if (suppressBack) {
            return true;
        }

        if (webClient != null) {
            return webClient.canGoBack();
        } else {
            return true;
        }
    }

    @Override
    public void setTitleVisible(boolean visible) {
        barController.setTitleVisible(visible);
    }

    @Override
    public void setFullScreenMode(int mode) {
        fullScreenMode = mode;
    }

    /**
     * True while a handler shows its own view in place of the title; page titles are then not
     * shown.
     */
    public boolean customTitleMode;

    public void setCustomTitleMode(boolean customTitleMode) {
        this.customTitleMode = customTitleMode;
    }

    @Override
    public void setToolbarTitle(String t) {
        if (customTitleMode) {
            return;
        }
        barController.setTitle(t);
    }

    @Override
    public void setScreenOrientation(int o) {
        // Only takes effect in WebAppViewerActivity: 4 is landscape, 1 portrait, 3 reverse
        // landscape, and any other value is ignored.
        if (getActivity() instanceof WebAppViewerActivity) {
            Activity activity = (WebAppViewerActivity) getActivity();
            if (o == 4) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (o == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (o == 3) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    @Override
    public void setSuppressBack(boolean disabled) {
        suppressBack = disabled;
    }

    @Override
    public void setTitleAlign(int align) {
        barController.setTitleAlign(align);
    }

    @Override
    public void setBarStyle(int align) {
        barController.setBarStyle(align);
    }

    public LinearLayout topContainer;

    public LinearLayout bottomContainer;

    public WebToolbar toolbar;

    /** Whether the volume keys act on this screen; the page turns them off (0) and on (1). */
    public boolean volumeEnabled = true;

    public Handler handler = new Handler();

    public WebBarController barController;

    public WebMenuController menuController;

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    public void scrollTo(int x, int y) {
        if (webClient != null) {
            webClient.getWebView().scrollTo(x, y);
        }
    }

    public void scrollBy(int x, int y) {
        if (webClient != null) {
            webClient.getWebView().scrollBy(x, y);
        }
    }

    public void loadHtml(String html) {
        // Shows the HTML string without a URL; load and reloadPage use it when the params have no
        // URL.
        webClient.loadData(html);
    }

    public void setBarVisible(boolean b) {
        barController.setVisible(b);
    }

    /** Loads the page of params in place of the current one. */
    public void load(WebViewerParams params) {
        viewerParams = params;
        load();
    }

    public void load() {
        // A null or blank URL shows the params' inline HTML; otherwise OpenUrlExecutor opens the
        // URL using the params' useClientTool value.
        if (viewerParams.getUrl() == null || viewerParams.getUrl().trim().equals("")) {
            loadHtml(viewerParams.getHtml());
        } else {
            new OpenUrlExecutor(getActivity(), this, webClient, viewerParams.getUseClientTool()).execute(viewerParams, false);
        }
    }

    public void reloadPage() {
        // Without params nothing happens; with a blank URL the inline HTML is shown again.
        if (viewerParams == null || viewerParams.getUrl() == null
                || viewerParams.getUrl().trim().equals("")) {
            if (viewerParams != null)
                loadHtml(viewerParams.getHtml());
        } else {
            // Post data, or no URL loaded yet, means reopening through OpenUrlExecutor; a plain
            // WebView reload would not repost the data.
            if (!StringUtils2.isBlank(viewerParams.getPostData())
                    || webClient.getWebView().getUrl() == null) {
                if (!StringUtils2.isBlank(viewerParams.getPostData())) {
                    // Only repost reloads set pendingReload, so the history from before the reload
                    // is cleared once the URL is reached.
                    pendingReload = true;
                }
                OpenUrlExecutor e = new OpenUrlExecutor(getActivity(), this, webClient, viewerParams.getUseClientTool());
                e.execute(viewerParams, false);
            } else {
                // An ordinary page just reloads its current URL.
                webClient.getWebView().reload();
            }
        }
    }

    public void reloadWithParams(WebViewerParams params) {
        if (webClient != null) {
            // Posted, so callers on any thread are fine; it is skipped if the fragment is
            // finishing by the time it runs.
            handler.post(() -> {

                if (isFinishing()) {
                    return;
                }
                // pendingReload is set even when params are null, and then nothing is loaded.
                pendingReload = true;
                viewerParams = params;
                if (viewerParams != null) {
                    OpenUrlExecutor e = new OpenUrlExecutor(getActivity(), WebAppViewerFragment.this, webClient, viewerParams.getUseClientTool());
                    e.execute(viewerParams, false);
                }
            });
        }
    }

    /**
     * Set once the page has put its own left button in the toolbar.
     */
    public boolean customLeftButton;

    public void setCustomLeftButton(boolean custom) {
        customLeftButton = custom;
    }

    public void setBackButtonVisible(boolean visible) {
        WebActionView leftAction = toolbar.getLeftWebAction();
        if (visible) {
            leftAction.setVisibility(View.VISIBLE);
            if (viewerParams.getUseClientTool() == 3) {
                leftAction.setActionIcon(com.elnoren.mobile.R.drawable.navigation_red_packet);
            } else {
                // Skin mode 1 gets the white icon; other modes use the toolbar's own left arrow.
                leftAction.setActionIcon(SkinSettings.getSkinMode() == 1 ?
                        com.elnoren.mobile.R.drawable.navigation_img_white
                        : toolbar.getIconArrowLeft());
            }
            // A click goes through the activity's back handling, not straight through this
            // fragment's.
            leftAction.setOnClickListener(v -> hostActivity.onBackPressed());
        } else {
            leftAction.setVisibility(View.GONE);
            leftAction.setOnClickListener(null);
        }
    }

    public void setCloseButtonVisible(boolean visible) {
        ImageView leftClose = toolbar.getLeftWebClose();

        if (visible) {
            leftClose.setVisibility(View.VISIBLE);
            leftClose.setImageResource(com.elnoren.mobile.R.drawable.webapp_close_btn);
            leftClose.setOnClickListener(v -> {
                // Inside MainTabActivity, close acts as back instead of finishing the main screen.
                if (getActivity() instanceof MainTabActivity) {
                    hostActivity.onBackPressed();
                } else {
                    hostActivity.finish();
                }
            });
        } else {
            leftClose.setVisibility(View.GONE);
            leftClose.setOnClickListener(null);
        }
    }

    public void setHomeButtonVisible(boolean visible) {
        WebActionView rightHome = toolbar.getRightWebAction3();
        if (visible) {
            rightHome.setVisibility(View.VISIBLE);
            rightHome.setActionIcon(com.elnoren.mobile.R.drawable.ibtn_web_home);
            rightHome.setOnClickListener(v -> {
                String homeAction = viewerParams.getHomeAction();
                String homeBroadcastAction = viewerParams.getHomeBroadcastAction();
                // With neither action set, the click goes to the web home; otherwise the activity
                // action is started with CLEAR_TOP and SINGLE_TOP, and the broadcast is sent, and
                // both happen when both are set.
                if (StringUtils2.isBlank(homeAction) && StringUtils2.isBlank(homeBroadcastAction)) {
                    webClient.goHome();
                } else {
                    if (!StringUtils2.isEmpty(homeAction)) {
                        Intent intent = new Intent(viewerParams.getHomeAction());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    if (!StringUtils2.isEmpty(homeBroadcastAction)) {
                        hostActivity.sendBroadcast(new Intent(homeBroadcastAction));
                    }
                }
            });
        } else {
            rightHome.setVisibility(View.GONE);
            rightHome.setOnClickListener(null);
        }
    }

    public ClassChangeReceiver activityReceiver = new ClassChangeReceiver() {
        @Override
        public void onReceive(Activity activity, int what, Bundle bundle) {
            // Only message 14720 with a non-empty "value" is passed to the page, as
            // CLIENT_WEB_EXTRAINFO.
            if (what == 14720) {
                if (webClient != null && isAdded() && bundle != null
                        && !StringUtils2.isEmpty(bundle.getString("value"))) {
                    webClient.postEvent("CLIENT_WEB_EXTRAINFO", bundle.getString("value"));
                }
            }
        }
    };

    /**
     * True only while updateShareButton's own share button is shown.
     */
    public boolean shareShown;

    public void onPageLoaded(WebView view, String url) {
        // After navigating, back shows unless suppressed, and home shows if enabled; on the first
        // page each is hidden only when its OnFrontPage flag is 1.
        if (webClient.canGoBack()) {
            if (!suppressBack) {
                setBackButtonVisible(true);
            }
            if (viewerParams.getShowWebHomeBtn() == 1) {
                setHomeButtonVisible(true);
            }
        } else {
            if (viewerParams.getShowBackBtnOnFrontPage() == 1) {
                setBackButtonVisible(false);
            }
            if (viewerParams.getShowWebHomeBtnOnFrontPage() == 1) {
                setHomeButtonVisible(false);
            }
        }

        // show close button if there are more than one page in the stack.
        if (shouldShowClose()) {
            if (viewerParams.getShowCloseBtnOnForwardPage() == 1) {
                setCloseButtonVisible(true);
            }
        } else {
            setCloseButtonVisible(false);
        }

        // The injected scripts report back asynchronously through the bridge's getFirstImage and
        // getTitle.
        view.loadUrl("javascript:" + getFirstImageScript());
        view.loadUrl("javascript:" + getTitleScript());
    }

    public boolean shouldShowClose() {
        // Close is offered once the back helper is past the first page.
        return !backHelper.isAtFirstPage();
    }

    private String getFirstImageScript() {
        // Prefers data-src of the first img inside js_content and falls back to src of the first
        // img in the document; it calls back only when a source is found, and errors are
        // swallowed.
        return ("(function(){ var src;  try{   src = document.getElementById('js_content').getElementsByTagName('img')[0].getAttribute('data-src'); }catch(e){} if(!src){     try{ src = document.getElementsByTagName('img')[0].getAttribute('src'); } catch(e){} }  if(src){ " + JS_BRIDGE_NAME + ".getFirstImage(src); }" +
                "})()");
    }

    private String getTitleScript() {
        // Reads innerText of the activity-name element, applies the whitespace regex replace, and
        // calls back only if the result is non-empty.
        return ("(function(){ var name; try{ name = document.getElementById('activity-name').innerText.replace(/(^\\s+)|(\\s+$)/, '');}catch(e){} if(name) { " + JS_BRIDGE_NAME + ".getTitle(name); } " +
                "})()");
    }

    @Override
    public boolean isFullScreenEnabled() {
        if (ImageLoader2.isDestroyed(getActivity())) {
            return false;
        }
        // All three must hold; for example, any landscape configuration turns full screen off
        // whatever the params say.
        return fullScreenMode != 0
                && viewerParams.getUseClientTool() != 0
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    private void handleScroll(float distance) {
        if (!isFullScreenEnabled()) {
            return;
        }

        // A positive distance reveals the toolbar and a zero or negative one hides it; each branch
        // acts only when visibility changes, so repeated scrolls in one direction post nothing.
        if (distance > 0) {
            if (toolbar.getVisibility() == View.GONE) {
                // The window's FULLSCREEN flag follows the toolbar only up to API 27.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().setAttributes(params);
                }
                Animation show = AnimationUtils.loadAnimation(getActivity(), com.elnoren.mobile.R.anim.slide_alpha_in_top);
                toolbar.startAnimation(show);
                toolbar.setVisibility(View.VISIBLE);
                try {
                    JSONObject json = new JSONObject();
                    json.put("stateFlag", 0);
                    // stateFlag 0 tells the page the toolbar is back; the hide branch sends 1.
                    webClient.postEvent("CLIENT_FULL_SCREEN", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (toolbar.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getActivity().getWindow().setAttributes(params);
                }
                Animation show = AnimationUtils.loadAnimation(getActivity(), com.elnoren.mobile.R.anim.slide_alpha_in_bottom);
                toolbar.startAnimation(show);
                toolbar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject();
                    json.put("stateFlag", 1);
                    webClient.postEvent("CLIENT_FULL_SCREEN", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 触摸开始时的Y坐标
     */
    public float getTouchDownY() {
        return scrollPage.getTouchDownY();
    }

    /**
     * Routes ScrollWebPage callbacks: toolbar drags go to handleScroll, and WebView scrolls go to
     * loadListener when it is set.
     */
    public WebViewPage.ScrollListener scrollListener = new WebViewPage.ScrollListener() {

        @Override
        public void onScrollToolbar(float distance) {
            dispatchScroll(WebAppViewerFragment.this, distance);
        }

        @Override
        public void onWebViewScroll(WebView view) {
            if (getLoadListener(WebAppViewerFragment.this) != null) {
                getLoadListener(WebAppViewerFragment.this).onScroll(view);
            }
        }
    };

    public String firstImageUrl;

    public class DownloadFinishedBroadcastReceiver extends BroadcastReceiver {
        private DownloadFinishedBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the reader action is handled; the pull refresh stops before the book opens.
            if ("com.elnoren.reader.action".equals(intent.getAction())) {
                ScrollWebPage page = scrollPage;
                if (page != null) {
                    page.stopRefresh();
                }
                Book book = (Book) intent.getSerializableExtra("bookinfo");
                // The file is expected in the external cache dir, named by ssid plus the extension
                // Book.exts gives for the bookType.
                File file = new File(context.getExternalCacheDir(),
                        book.ssid + Book.exts[book.bookType]);

                // Types 6 to 11 open in a URL viewer if BookOpenHelper has one for the type;
                // otherwise nothing opens.
                if (book.bookType >= 6 && book.bookType <= 11) {
                    String toViewUrl = BookOpenHelper.getViewUrl(book.bookType);
                    if (!StringUtils2.isEmpty(toViewUrl)) {
                        BookOpenHelper.openWithUrl(hostActivity, file, toViewUrl);
                    }
                } else {
                    // Other types open in CReader when they convert to a CBook, or else in
                    // ReaderEx4Phone as an ACTION_VIEW of the file URI.
                    CBook cb = BookOpenHelper.toCBook(book, file);
                    if (cb != null) {
                        CReader.openBook(hostActivity, cb);
                    } else {
                        Intent readIntent = new Intent(hostActivity, ReaderEx4Phone.class);
                        readIntent.setAction(Intent.ACTION_VIEW);
                        readIntent.setData(Uri.fromFile(file));
                        hostActivity.startActivity(readIntent);
                    }
                }
            }
        }
    }

    private void registerDownloadReceiver() {
        downloadReceiver = new DownloadFinishedBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.elnoren.reader.action");
        // Only senders holding the ReceiverPermissions permission can reach this receiver; the
        // null scheduler means onReceive runs on the main thread.
        hostActivity.registerReceiver(downloadReceiver, filter,
                ReceiverPermissions.getPermission(getContext()), null);
    }

    // Lets other components ask the page to dismiss its mask.
    private void registerHidePetalReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HIDE_WEB_DIALOG_ACTION);
        hidePetalReceiver = new HidUserPetalReceiver();
        hostActivity.registerReceiver(hidePetalReceiver, intentFilter,
                ReceiverPermissions.getPermission(getContext()), null);
    }

    private void registerAudioStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AUDIO_PLAY_STATUS_ACTION);
        audioStatusReceiver = new SendAudioPlayStatusReceiver();
        hostActivity.registerReceiver(audioStatusReceiver, intentFilter,
                ReceiverPermissions.getPermission(getContext()), null);
    }

    private void showMessageDialog(String message) {
        // Each call builds a new dialog and replaces the reference, so a type-2 event dismisses
        // only the latest one.
        messageDialog = new AlertDialogBuilder(hostActivity);
        messageDialog.setMessage(message);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key-down is swallowed and touching outside does not cancel, so the back key
                // cannot close it.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        if (!messageDialog.isShowing()) {
            messageDialog.show();
        }
    }

    public WebClient webClient;

    public String pageTitle;

    public void openUri(Uri uri) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // When no app resolves the intent, a toast is shown instead of starting an activity.
            if (i.resolveActivity(hostActivity.getPackageManager()) == null) {
                ToastUtils.show(hostActivity, "没有打开的应用");
            } else {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(uri);
                hostActivity.startActivity(i);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void shareContent(WebView view, String url) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(25);
        AttWebPage attWebPage = new AttWebPage();
        // The title comes from the bridge's page title, else the toolbar text, else the WebView
        // title; the logo is the first image URL, which may be null.
        if (!StringUtils2.isBlank(pageTitle)) {
            attWebPage.setTitle(pageTitle);
        } else {
            if (toolbar != null) {
                String title2Share = toolbar.getTitleView().getText().toString();
                title2Share = StringUtils2.isBlank(title2Share) ? view.getTitle() : title2Share;
                attWebPage.setTitle(title2Share);
            } else {
                attWebPage.setTitle(view.getTitle());
            }
        }
        attWebPage.setUrl(url);
        attWebPage.setLogo(firstImageUrl);
        sourceData.setAttWebPage(attWebPage);
        ForwardHelper.forward(hostActivity, sourceData);
    }

    public void showErrorPage(WebView view, String url) {
        try {
            // The failing URL is UTF-8 encoded into the error page's errorUrl parameter.
            view.loadUrl(String.format("https://portal.example/html/web_stop.html?errorUrl=%s",
                    URLEncoder.encode(url, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public ScrollWebPage scrollPage;

    @Override
    public void setBackDisabled(boolean disabled) {
        backDisabled = disabled;
    }

    public boolean isBackDisabled() {
        return backDisabled;
    }

    public void setPendingOrientation(boolean set, int oriention) {
        this.pendingOrientation = set;
        // The value is stored only while the current one is non-zero; after onResume resets it to
        // -1 a new value is taken, but a stored 0 stays until the next reset.
        if (pendingOrientationValue != 0) {
            pendingOrientationValue = oriention;
        }
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getMenuState() {
        return menuController.getMenuState();
    }

    public WebViewListener webViewListener = new WebViewListener() {

        @Override
        public void onVolumeEnableChanged(int enable) {
            // Only 1 enables the volume keys; any other value disables them.
            volumeEnabled = enable == 1;
        }

        @Override
        public boolean onOverridUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL. Checks run in order:
            // jsbridge, tel and imgclick links, the host block list, the host allow list unless
            // AppConfig.skipHostCheck, then the scheme.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (url.startsWith(JSBRIDGE_SCHEME)) {
                if (url.contains(NOTIFICATION_READY)) {
                    view.loadUrl("javascript:jsBridge.setDevice('android')");
                }
                return true;
            } else if (url.startsWith("tel:")) {
                dialPhone(url);
                return true;
            }

            if (url.startsWith("imgclick")) {
                openImage(url);
                return true;
            }

            try {
                // A URL that java.net.URL cannot parse, such as an intent: link, is caught here
                // and falls to the scheme check, which consumes it.
                if (!Objects.equals(url, "about:blank")) {
                    URL resUrl = new URL(url);
                    String host = resUrl.getHost();
                    if (host != null
                            && HostChecker.getInstance(getContext()).isBlocked(host)) {
                        showErrorPage(view, url);
                        return true;
                    }
                    if (host != null && !AppConfig.skipHostCheck && !HostChecker.getInstance(getContext()).isAllowed(host)) {
                        showErrorPage(view, url);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Intercepts other scheme url.
            if (!("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                    || "ftp".equalsIgnoreCase(scheme)
                    || "file".equalsIgnoreCase(scheme))) {
                return true;
            }
            return false;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug("received error errorCode=%d, decripiton=%s, failingUrl=%s",
                    errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Debug builds continue past certificate errors; all other builds cancel the load.
            if (StudyBuildConfig.DEBUG) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.onUpdateVisitedHistory(view, url, isReload);
            // A pending reload clears history once the original URL equals the params URL, and
            // only once.
            if (isPendingReload(WebAppViewerFragment.this)
                    && StringUtils2.isEqual(view.getOriginalUrl(), viewerParams.getUrl())) {
                view.clearHistory();
                setPendingReload(WebAppViewerFragment.this, false);
            }

            // back or forward
            WebBackForwardList backForwardList = view.copyBackForwardList();
            int selectedItemId = backForwardList.getCurrentIndex();

            // Index equal to the stack size is a new entry and is pushed; for example index 2 with
            // two entries pushes a third.
            if (selectedItemId == urlStack.size()) {
                // redirect url
                urlStack.push(webClient.getCurrentUrl());
            } else if (selectedItemId > urlStack.size() && !urlStack.isEmpty()) {
                // forward url
                String previousUrl = urlStack.peek();
                // A jump ahead pads the gap with the top URL; for example size 2 with index 4
                // pushes two copies and then the current URL.
                for (int i = urlStack.size(); i < selectedItemId; i++) {
                    urlStack.push(previousUrl);
                }
                urlStack.push(webClient.getCurrentUrl());
            } else {
                // back url
                for (int i = urlStack.size() - 1; i > selectedItemId && !urlStack.empty(); i--) {
                    urlStack.pop();
                }
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!StringUtils2.isEmpty(webClient.getCurrentUrl())) {
                url = webClient.getCurrentUrl();
                // The toolbar shows the current URL until onReceivedTitle replaces it.
                setToolbarTitle(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isFinishing()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && webClient.getCurrentItem() != null) {
                // After 500 ms, and only if both right actions are free, the page's jsBridge is
                // checked for the share button; the finish checks repeat because the fragment may
                // finish during the delay or before the JavaScript result returns.
                handler.postDelayed(() -> {
                    if (isFinishing()) {
                        return;
                    }

                    try {
                        if (!toolbar.getRightWebAction().hasAction() &&
                                !toolbar.getRightWebAction2().hasAction()) {
                            view.evaluateJavascript("javascript:window['jsBridge']", string -> {

                                if (isFinishing()) {
                                    return;
                                }
                                showShareButtonFor(WebAppViewerFragment.this, view, string);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 500);
            }
            // Toolbar buttons and the injected scripts are updated on every finished load, even on
            // API levels below KitKat.
            WebAppViewerFragment.this.onPageLoaded(view, url);
        }

        @Override
        public void onGoBackOrForward(int backId) {
            super.onGoBackOrForward(backId);
            // A negative backId pops that many entries, for example -2 pops two, and then the
            // client's current page is set to the new top; popping past empty is caught and
            // logged.
            if (backId < 0) {
                try {
                    for (int i = 0; i < -backId; i++) {
                        urlStack.pop();
                    }
                    if (!urlStack.empty()) {
                        webClient.setCurrentPage(urlStack.peek());
                    }
                } catch (EmptyStackException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            setToolbarTitle(title);
        }

        @Override
        public void onMenuEvent(String menu) {
            setToolbarTitle(menu);
        }
    };

    /**
     * These static helpers let the listener objects above reach the fragment's private methods and
     * fields.
     */
    public static void dispatchScroll(WebAppViewerFragment fragment, float distance) {
        fragment.handleScroll(distance);
    }

    public static void showShareButtonFor(WebAppViewerFragment fragment, WebView view, String api) {
        fragment.updateShareButton(view, api);
    }

    /**
     * Returns the value it was given.
     */
    public static boolean setPendingReload(WebAppViewerFragment fragment, boolean pendingReload) {
        fragment.pendingReload = pendingReload;
        return pendingReload;
    }

    public static WebLoadListener getLoadListener(WebAppViewerFragment fragment) {
        return fragment.loadListener;
    }

    public static boolean isPendingReload(WebAppViewerFragment fragment) {
        return fragment.pendingReload;
    }
}
