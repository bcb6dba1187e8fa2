/*
 * Shows a web address inside the app's own web viewer by wrapping it in viewer parameters and
 * starting that viewer activity.
 */
package app.core.main.web;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a link that a user tapped in a text, such as a profile page, in the app's web viewer.
 */
public class UserProfileOpener {

    /**
     * The url is passed through unchecked. The context should be an Activity, since no new-task
     * flag is added to the intent.
     */
    public static void open(Context context, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        // The viewer's parameters travel under this extra key, as a WebViewerParams object.
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
