/*
 * Turns a page's download into a view intent for its URL and starts it from the held activity, so
 * another app that can handle that URL does the fetching. The user agent, disposition, mime type
 * and length are not used.
 */
package app.core.web.client.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a file that a page offers for download to an app that can open its URL.
 */
public class WebDownloadListener implements DownloadListener {
    public Activity activity;

    public WebDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The browsable category limits the match to activities that may be opened from a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app matches, the download is dropped and only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
