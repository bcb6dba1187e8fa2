package app.core.mobile.study.browser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a page in the app's web screen.
 */
public class WebLauncher {

    public static void open(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.title = title;
        params.url = url;
        context.startActivity(new Intent(context, WebAppViewerActivity.class).putExtra("webViewerParams", params));
    }

    public static void open(Fragment fragment, String title, String url) {
        open(fragment.getContext(), title, url);
    }
}
