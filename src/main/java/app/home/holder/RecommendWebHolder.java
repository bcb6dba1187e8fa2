/*
 * Shows a recommendation as an embedded web page inside a list row. bind sizes the WebView and its
 * reload overlay to the item's web height in dp, and keeps the page invisible until the page
 * finishes loading. The webViewClient swaps in the reload button on main-frame load errors. Page
 * script reaches the app through the JsBridge interface, which forwards named notifications to the
 * shared observers list. The WebCallback fills that list once, during construction. Field
 * initializers run before the constructor body, so webViewClient and observers already exist when
 * the constructor attaches the client and hands the list to the callback.
 */
package app.home.holder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import common.log.Logger;
import app.common.util.DensityUtils;
import app.recommend.ui.BaseRecommendHolder;
import app.recommend.ui.RecommendItem;
import app.jsbridge.handler.NotificationObserver;

import java.util.ArrayList;
import java.util.List;

public class RecommendWebHolder extends BaseRecommendHolder implements RecommendItem {
    public static final String NOTIFICATION_READY = "NotificationReady";
    public static final String JS_BRIDGE_PREFIX="jsbridge://";
    public static final String JS_BRIDGE_NAME="androidjsbridge";
    public WebView webView;
    public View topDivider;
    public View bottomDivider;
    public ImageView deleteIcon;
    public View bottomLayout;
    public View container;
    public View reloadButton;
    /**
     * Created on the thread that builds the holder. postNotification uses it to move bridge calls
     * off the WebView's JavaScript thread and onto that thread.
     */
    public Handler handler=new Handler();
    /**
     * Item from the last non-null bind. The bridge origin check and onPageFinished both read it.
     */
    public RecommendData data;

    public interface WebCallback{
        void onWebViewReady(WebView webView,List<NotificationObserver>observers);
    }

    public class JsBridge{
        @JavascriptInterface
        public void postNotification(final String name,final String params){
            Logger.debug(name);
            // Script calls arrive on a WebView background thread. The work is posted so that
            // observers and the WebView are touched only from the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Notifications are dropped unless the WebView is still on the recommended
                        // page's origin, so pages reached by navigating elsewhere cannot drive the
                        // observers.
                        if(!isRecommendPage(webView.getUrl())){
                            return;
                        }
                        // Only the first observer whose matches() accepts the name receives the
                        // params. Any throwable it raises is caught and printed, so one bad
                        // notification cannot crash the app.
                        for(NotificationObserver observer:observers){
                            if(observer.matches(name)){
                                observer.onNotification(params);
                                return;
                            }
                        }
                    }catch(Throwable e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private boolean isRecommendPage(String pageUrl){
        if(data==null||pageUrl==null||data.getUrl()==null){
            return false;
        }
        Uri page=Uri.parse(pageUrl);
        Uri origin=Uri.parse(data.getUrl());
        // Scheme and host compare without regard to case, and the path is ignored. The port must
        // match exactly, and a URL without a port gives -1. An explicit :443 against an implicit
        // default port therefore compares 443 with -1 and is rejected.
        return page.getScheme()!=null&&page.getScheme().equalsIgnoreCase(origin.getScheme())
                &&page.getHost()!=null&&page.getHost().equalsIgnoreCase(origin.getHost())
                &&page.getPort()==origin.getPort();
    }

    public RecommendWebHolder(View itemView,WebCallback webCallback) {
        super(itemView);
        container=itemView.findViewById(R.id.rl_container);
        bottomLayout=itemView.findViewById(R.id.rl_bottom);
        deleteIcon= (ImageView) itemView.findViewById(R.id.iv_del);
        webView= (WebView) itemView.findViewById(R.id.wv_content);
        webView.setWebViewClient(webViewClient);
        topDivider=itemView.findViewById(R.id.view_divider_top);
        bottomDivider=itemView.findViewById(R.id.view_divider_bottom);
        reloadButton=itemView.findViewById(R.id.reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        initWebSettings();
        setWebCallback(webCallback);
        // The bridge is exposed to page script under the name "androidjsbridge". It is registered
        // after the client and callback are set up, so it is active for every page this WebView
        // loads later.
        webView.addJavascriptInterface(new JsBridge(),JS_BRIDGE_NAME);
    }

    private void initWebSettings(){
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Mixed content mode exists only from Lollipop onward, so older devices keep their
            // default handling.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void bind(final RecommendData data) {
        container.setVisibility(View.GONE);
        topDivider.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the row at its full height while the page loads.
        // onPageFinished makes it visible.
        webView.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        if(data==null)return;
        this.data=data;
        webView.loadUrl(data.getUrl());
        // The item's web height is in dp. The reload button gets the same pixel height so that it
        // covers exactly the area the page would fill.
        int dpHeight=(int) DensityUtils.dp2px(webView.getContext(),data.getWebHeight());
        ViewGroup.LayoutParams layoutParams=webView.getLayoutParams();
        layoutParams.height=dpHeight;
        webView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2=reloadButton.getLayoutParams();
        layoutParams2.height=dpHeight;
        reloadButton.setLayoutParams(layoutParams2);
        // The bottom divider is 1dp by default. Column items use 10dp and also show the top
        // divider. Only resource items get a delete-icon listener.
        int bottomDpHeight= DensityUtils.dp2px(bottomDivider.getContext(),1);
        if(data.getDataType().equals(RecommendType.DataType.RESOURCE.value())){
            setItemClickListener(deleteIcon,data);
        }else if(data.getDataType().equals(RecommendType.DataType.CLOUMN.value())){
            topDivider.setVisibility(View.VISIBLE);
            bottomDpHeight=(int) DensityUtils.dp2px(bottomDivider.getContext(),10);
        }
        ViewGroup.LayoutParams layoutParams1=bottomDivider.getLayoutParams();
        layoutParams1.height=bottomDpHeight;
        bottomDivider.setLayoutParams(layoutParams1);
        container.setVisibility(View.VISIBLE);
    }

    public WebViewClient webViewClient=new WebViewClient(){

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load hides any reload button left by an earlier failure.
            reloadButton.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bottom bar, which holds the delete icon, is revealed only for resource items,
            // and only once the page has finished.
            if(data.getDataType().equals(RecommendType.DataType.RESOURCE.value())){
                bottomLayout.setVisibility(View.VISIBLE);
            }
            webView.setVisibility(View.VISIBLE);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors reported with code -1 are ignored, and so are failures of sub-resources. Only
            // a failed main document brings up the reload button.
            if(error.getErrorCode()==-1||!request.isForMainFrame())
                return;
            showReloadButton();
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback has no request to check, so every error here except code -1
            // shows the reload button.
            if(errorCode==-1)
                return;
            showReloadButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Bridge URLs are consumed and never navigated. When one carries "NotificationReady",
            // the page is told it runs on Android through its jsBridge.setDevice function.
            if(url.startsWith(JS_BRIDGE_PREFIX)){
                if(url.contains(NOTIFICATION_READY))
                    webView.loadUrl("javascript:jsBridge.setDevice('android')");
                return true;
            }else if(url.startsWith("http:")||url.startsWith("https:")){
                webView.loadUrl(url);
                return false;
            }
            return false;
        }
    };

    public void showReloadButton() {
        if(reloadButton!=null)
           reloadButton.setVisibility(View.VISIBLE);
    }

    private void setItemClickListener(View view, final RecommendData data){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemListener!=null){
                    itemListener.onRecommendViewClick(v,data);
                }
            }
        });
    }

    /**
     * The same list instance is handed to the WebCallback and read by JsBridge. Observers added to
     * it later still receive notifications.
     */
    public List<NotificationObserver>observers=new ArrayList<>();

    private void setWebCallback(WebCallback webCallback){
        if(webCallback!=null){
            // The callback gets the WebView only after the client and settings are configured,
            // together with the list it should fill with observers.
            webCallback.onWebViewReady(webView,observers);
        }
    }
}
