/*
 * Starts the web viewer activity by class name and passes a WebViewerParams holding the title and
 * url as the "webViewerParams" extra. The Fragment overload forwards the fragment's context.
 */
package app.core.mobile.study.browser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Opens a page in the app's web screen, WebAppViewerActivity, which is named rather than linked so
 * that the screens opening pages build without the web viewer.
 */
public class WebLauncher {
    public static final String VIEWER = "com.elnoren.mobile.webapp.ui.WebAppViewerActivity";

    public static void open(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.title = title;
        params.url = url;
        // setClassName combines this app's package with VIEWER. If no such activity is declared,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent().setClassName(context, VIEWER).putExtra("webViewerParams", params));
    }

    public static void open(Fragment fragment, String title, String url) {
        open(fragment.getContext(), title, url);
    }
}
