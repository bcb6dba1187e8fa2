/*
 * Binds the views of a web page screen found in a container (title, pull-to-refresh layout,
 * WebView, loading and reload views) and implements the WebViewPage operations on them, skipping
 * any view that is absent. Touches on the WebView pass through a GestureDetector, which reports a
 * toolbar scroll to scrollListener once per gesture and WebView scrolling after that.
 * Pull-to-refresh posts a client event to the page through the WebClient, and a tap on the reload
 * view asks the WebClient to reload. The constructor binds the views before wiring the listeners,
 * since the listeners need them.
 */
package app.webview.client;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fanzhou.R;
import com.fanzhou.ui.ScrollWebView;
import com.fanzhou.ui.WebClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.main.mobile.task.ResourceUtils;
import app.AppConfig2;

import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

public class ScrollWebPage extends WebViewPage implements View.OnTouchListener {
    /**
     * Minimum vertical travel in pixels from the gesture's down event before a scroll counts as a
     * toolbar scroll.
     */
    public static final int SCROLL_THRESHOLD_PX = 44;
    public WebClient webClient;
    public WebView webView;
    public View titleView;
    public View loadingView;
    public View reloadView;
    public TextView reloadMessageView;
    public SmartRefreshLayout refreshLayout;
    public GestureDetector gestureDetector;
    /**
     * Reset on each down event and latched once the threshold is passed, so onScrollToolbar fires
     * at most once per gesture.
     */
    public boolean scrolling;
    public float touchDownY;
    public float scrollDistance;
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onDown(MotionEvent e) {
            // Screen coordinates from getRawY, whereas the distance in onScroll uses view
            // coordinates from getY.
            touchDownY = e.getRawY();
            scrolling = false;
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!scrolling) {
                try {
                    // Example: a down event at y=100 and a current y of 130 give 30, under the
                    // threshold, so false is returned with no callback. At y=150 the distance is
                    // 50, which is stored, latches scrolling and is passed to onScrollToolbar; a
                    // positive value means the finger moved down.
                    float dist = e2.getY() - e1.getY();
                    boolean needScrollToolbar = Math.abs(dist) > SCROLL_THRESHOLD_PX;
                    if (needScrollToolbar) {
                        scrollDistance = dist;
                        scrolling = true;
                        if (scrollListener != null) {
                            scrollListener.onScrollToolbar(dist);
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {

                }
            }
            // Reached only after scrolling has latched, so onWebViewScroll starts with the event
            // that crossed the threshold.
            if (scrollListener != null) {
                scrollListener.onWebViewScroll(webView);
            }
            // Returning false, as onDown also does, leaves the WebView's own scroll handling in
            // place.
            return false;
        }
    };

    public ScrollWebPage(View container, WebClient client) {
        this.webClient = client;
        bindViews(container);
        initListeners();
    }

    private void initListeners() {
        if (webView != null) {
            // Created only when a WebView was found, and that WebView is the only view given this
            // touch listener, so onTouch never sees a null detector.
            gestureDetector = new GestureDetector(gestureListener);
            webView.setOnTouchListener(this);
            webView.setLongClickable(true);
        }
        if (webView instanceof ScrollWebView) {
            ((ScrollWebView) webView).setExtractTextListener(text -> {
                if (webClient != null) {
                    webClient.onTextExtracted(text);
                }
            });
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
                if (webClient != null) {
                    try {
                        // The page gets CLIENT_TRIGGER_EVENT with the payload {"eventCode":1}, and
                        // the spinner closes after 100 ms without waiting for the page.
                        JSONObject action = new JSONObject();
                        action.put("eventCode", 1);
                        webClient.postEvent("CLIENT_TRIGGER_EVENT", action.toString());
                        layout.finishRefresh(100);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        if (reloadView != null) {
            // The reload view starts hidden and is shown by showReloadMessage.
            hideReloadViews();
            reloadView.setOnClickListener(v -> {
                if (webClient != null) {
                    webClient.reload();
                }
            });
        }
    }

    private void bindViews(View container) {
        // The title is looked up by its resource name at runtime rather than through R. Any view
        // missing from the container stays null, and the methods that use a view check for that.
        titleView = container.findViewById(ResourceUtils.getResourceId(container.getContext(), "id", "title"));
        refreshLayout = container.findViewById(R.id.refresh_layout);
        webView = container.findViewById(R.id.webView);
        loadingView = container.findViewById(R.id.pbWebClientWait);
        reloadView = container.findViewById(R.id.reload);
        reloadMessageView = container.findViewById(R.id.reload_tv_message);
    }


    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View getTitleView() {
        return titleView;
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enabled);
        }
    }

    @Override
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showLoading(String msg, boolean clickable) {
        // Reload views are hidden first, so loading and reload never show together.
        hideReloadViews();
        if (loadingView != null) {
            // A clickable loading view takes taps itself, so the page beneath does not get them.
            // An empty msg shows the default loading text.
            loadingView.setClickable(clickable);
            loadingView.setVisibility(View.VISIBLE);
            TextView tv = loadingView.findViewById(R.id.tvLoading);
            if (tv != null) {
                if (StringUtils2.isEmpty(msg)) {
                    tv.setText(R.string.loading_data_please_wait);
                } else {
                    tv.setText(msg);
                }
            }
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showReloadMessage(String msg) {
        // The error text appears only in debug builds, while the reload view is shown in every
        // build.
        if (AppConfig2.debug) {
            if (reloadMessageView != null) {
                reloadMessageView.setText(msg);
                reloadMessageView.setVisibility(View.VISIBLE);
            }
        }

        if (reloadView != null) {
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideReloadViews() {
        if (reloadMessageView != null) {
            reloadMessageView.setVisibility(View.GONE);
        }

        if (reloadView != null) {
            reloadView.setVisibility(View.GONE);
        }
    }

    @Override
    public float getTouchDownY() {
        return touchDownY;
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public float getScrollDistance() {
        return scrollDistance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
