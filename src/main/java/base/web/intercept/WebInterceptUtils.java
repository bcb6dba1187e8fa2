/*
 * canInterceptUrl decides whether a request is eligible (http or https with a host);
 * getUrlResponse then maps it to files/web/HOST/PATH and returns that file wrapped in a
 * WebResourceResponse, or null.
 */
package base.web.intercept;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Serves web pages' files from the app's local copy (files/web/HOST/PATH) when one is there, so
 * offline pages load without the network.
 */
public class WebInterceptUtils {

    public static boolean canInterceptUrl(String url) {
        return url != null && canInterceptUri(Uri.parse(url));
    }

    public static boolean canInterceptUri(Uri uri) {
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
    }

    public static WebResourceResponse getUrlResponse(Context context, String url) {
        return getUriResponse(context, Uri.parse(url));
    }

    /**
     * The local copy of the file, or null when there is none.
     */
    public static WebResourceResponse getUriResponse(Context context, Uri uri) {
        // The query and fragment aren't part of the path, so every query string maps to the same
        // file; a null path points at the host folder itself, which isFile rejects.
        File file = new File(new File(context.getFilesDir(), "web/" + uri.getHost()), uri.getPath() == null ? "" : uri.getPath());
        if (!file.isFile()) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        try {
            // Resolves links and .. segments, and returns null unless the result still lies inside
            // files/web.
            if (!file.getCanonicalPath().startsWith(new File(context.getFilesDir(), "web").getCanonicalPath() + File.separator)) {
                return null;
            }
            // An unknown extension is served as text/html; the open stream goes to the response
            // and isn't closed here.
            return new WebResourceResponse(mime == null ? "text/html" : mime, "UTF-8", new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
