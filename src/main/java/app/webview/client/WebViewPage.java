/*
 * Abstract holder of the views around a web page, which subclasses supply. The web view clients
 * call these methods as loading starts, ends or fails. The two concrete methods build on the
 * abstract ones: setCanPull forwards to setRefreshEnabled, and getScrollOffset reads the web
 * view's vertical scroll.
 */
package app.webview.client;

import android.view.View;
import android.webkit.WebView;

/**
 * The views around a web page: the page itself, its title, loading and reload views and
 * pull-to-refresh. The web view clients drive them as the page loads.
 */
public abstract class WebViewPage {

    /**
     * Told when a drag on the page should move the toolbar and whenever the page scrolls.
     */
    public interface ScrollListener {
        void onScrollToolbar(float distance);

        void onWebViewScroll(WebView view);
    }

    /**
     * Public and read directly by callers; null while no listener is set.
     */
    public ScrollListener scrollListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Whether pulling the page down refreshes it.
     */
    public void setCanPull(boolean canPull) {
        setRefreshEnabled(canPull);
    }

    /**
     * How far the page is scrolled down, 0 at its top.
     */
    public float getScrollOffset() {
        // Gives 0 while the subclass has no web view, so callers need no null check. A page
        // scrolled by 300 px gives 300f.
        return getWebView() == null ? 0f : getWebView().getScrollY();
    }

    public abstract WebView getWebView();

    public abstract View getTitleView();

    public abstract void setRefreshEnabled(boolean enabled);

    public abstract void stopRefresh();

    public abstract void showLoading(String msg, boolean clickable);

    public abstract void hideLoading();

    public abstract void showReloadMessage(String msg);

    public abstract void hideReloadViews();

    public abstract float getTouchDownY();

    public abstract boolean isScrolling();

    public abstract float getScrollDistance();
}
