/*
 * Hosts a WebView that loads a note page and links it with the app in both directions.
 * onCreateView reads the url and user details from the arguments, configures the WebView, and
 * registers the clients and the androidjsbridge object before loading the page. At 100 percent
 * progress, the user id and name are written into the page's localStorage. When a page finishes, a
 * script passes the stored user info back, and JsBridgeInterface rewrites it if it is missing or
 * belongs to another user. Native code drives the page by loading javascript: URLs.
 */
package recorder.note.dialog;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.PlayerActivity;
import com.selnevio.recordereditor.activity.ViewSourceWebActivity;

import shared.app.mobile.util.KeyboardUtils;

public class WebViewFragment extends Fragment {

    /**
     * Navigations starting with this scheme are bridge messages rather than pages, and
     * shouldOverrideUrlLoading swallows them.
     */
    public static final String JS_BRIDGE_PREFIX = "jsbridge://";

    public String userId, userName;

    public WebView webView;

    public ProgressBar progressBar;

    public String url;

    /**
     * A bridge URL containing this word makes the fragment tell the page it runs on Android.
     */
    public static final String NOTIFICATION_READY = "NotificationReady";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_webview);

        // Without arguments, url, userId and userName all stay null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
        }

        WebSettings settings = webView.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setUserAgentString("NoteReaderApp");
        settings.setJavaScriptEnabled(true);
        settings.setSafeBrowsingEnabled(false);
        // 自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);


        // The application cache lives in the app's cache directory; getActivity is non-null here
        // because the view is being created for an attached fragment.
        String appCacheDir = getActivity().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCacheDir);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        // Downloads are not handled in place: the URL goes out as a browsable VIEW intent to
        // whatever app can open it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                //handle download
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        // Re-applies the overflow styles on both keyboard show and hide, as the visible height
        // changes.
        KeyboardUtils.setKeyboardListener(getActivity(), new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                resizeEditor2();
            }

            @Override
            public void onKeyboardHide(int keyboardHeight) {
                resizeEditor2();
            }


        });
        // pageClient holds the page-level logic; the client installed further down forwards its
        // callbacks here, so the two must be kept in step.
        final WebViewClient pageClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // The first load defines judgeUserInfo in the page and the second calls it,
                // passing the value stored under that localStorage key, possibly null, to
                // JsUtils.getUserInfo.
                String jsStr = "javascript:function judgeUserInfo() { var userName= window.localStorage.getItem('elnoren_user_infos');JsUtils.getUserInfo(userName);}";
                webView.loadUrl(jsStr);
                webView.loadUrl("javascript:judgeUserInfo();");

                resizeEditor2();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        };

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text is also shown as a toast, and the default handling still runs
                // through super.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden and saveUserInfo runs; this happens on every progress
                // report of 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(newProgress);
                    saveUserInfo();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageClient.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                pageClient.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri overrideUri = Uri.parse(url);
                String prefix = overrideUri.getScheme();
                // Bridge URLs are consumed, and only the ready notification gets a reply,
                // setDevice('android'); tel: links are consumed without further action.
                if (url.startsWith(JS_BRIDGE_PREFIX)) {
                    if (url.contains(NOTIFICATION_READY)) {
                        webView.loadUrl("javascript:jsBridge.setDevice('android')");
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    return true;
                }
                // mailto链接直接交给WebPageActivity打开
                if (!url.startsWith("mailto:")) {
                    if (url.startsWith("imgclick")) {
                        return true;
                    } else if ((!"http".equalsIgnoreCase(prefix)) && (!"https".equalsIgnoreCase(prefix)) &&
                            !"ftp".equalsIgnoreCase(prefix)) {
                        return true;
                    }
                }
                // Every remaining non-empty URL opens in ViewSourceWebActivity, so in-page
                // navigation never replaces the current page; only an empty URL returns false and
                // loads in place.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getActivity(), ViewSourceWebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        // 注入JS到页面中
        webView.addJavascriptInterface(new JsBridgeInterface(), "androidjsbridge");
        // The page loads only after the clients and the bridge are registered, so its first
        // callbacks and script calls reach them.
        webView.loadUrl(url);
        return view;
    }




    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers restarts JavaScript timers for all WebViews in the process; onResume
        // resumes this view.
        webView.resumeTimers();
        webView.onResume();
    }

    /**
     * The arguments written here are what onCreateView reads; id and name become the userid and
     * realname values stored in localStorage.
     */
    public static WebViewFragment newInstance(String url, String id, String name) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("userId", id);
        args.putString("userName", name);
        fragment.setArguments(args);
        return fragment;
    }

    private void saveUserInfo() {
        // getUserInfo calls this from the JavaScript bridge's background thread, and loadUrl must
        // run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                object.put("userid", userId);
                object.put("realname", userName);
                // 转义反斜杠和单引号，使JSON能安全放入JS单引号字符串中
                String userInfo = object.toJSONString().replace("\\", "\\\\").replace("'", "\\'");
                // Besides the user JSON, the current time in milliseconds is stored as the login
                // time; defining the function and then calling it follows the same pattern as
                // judgeUserInfo.
                String jsStr = "javascript:function prepareUserInfo() {" +
                        "window.localStorage.setItem('elnoren_user_infos','" +
                        userInfo + "');\n" + "" +
                        "window.localStorage.setItem('elnoren_user_login_time',(new Date()).getTime());" +
                        "}";
                webView.loadUrl(jsStr);
                webView.loadUrl("javascript:prepareUserInfo();");

            }
        });

    }

    public class JsBridgeInterface {
        @JavascriptInterface
        public void getUserInfo(String userInfo) {
            // Empty stored info means the page has no user yet, so it is written. Otherwise it is
            // rewritten only when its userid differs from this fragment's userId, and a parse
            // result of null leaves storage untouched.
            if (TextUtils.isEmpty(userInfo)) {
                saveUserInfo();
            } else {
                JSONObject object = JSON.parseObject(userInfo);
                if (object != null) {
                    if (!userId.equals(object.getString("userid"))) {
                        saveUserInfo();
                    }
                }
            }
        }

        @JavascriptInterface
        public void postNotification(String name, String data) {
            String msg = name + "---" + data;
            // Only the getCallbackOCpopViewController notification is acted on: a success toast is
            // shown, then the host, which must be a PlayerActivity, is told the summary was saved.
            if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase("getCallbackOCpopViewController")) {
                Toast.makeText(getActivity(), getString(R.string.note_detail_save_success), Toast.LENGTH_SHORT).show();
                ((PlayerActivity) getActivity()).onSummarySaved();
            }
        }
    }

    private void resizeEditor2() {
        // Defines resizeEditor, which hides vertical overflow on the body and, if a ql-container
        // element exists, lets the first one scroll horizontally; the second load runs it.
        String jsStr = "javascript:function resizeEditor() {" +
                "document.body.style.overflowY='hidden';" +
                "if(document.getElementsByClassName('ql-container').length>0)" +
                "document.getElementsByClassName('ql-container')[0].style.overflowX='scroll';" +
                "}";
        if (!TextUtils.isEmpty(jsStr)) {
            webView.loadUrl(jsStr);
            webView.loadUrl("javascript:resizeEditor();");
        }
    }

    /**
     * 通知web端进行云笔记保存
     */
    public void triggerSaveSummaryNote() {
        // Posting to the WebView queues the load on its UI thread, so this may be called from any
        // thread.
        String jsStr = "javascript:" + "jsBridge.trigger('saveSummaryNote',{})";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(jsStr);
            }
        });
    }

}
