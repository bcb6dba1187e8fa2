/*
 * Thin Glide wrapper that loads a URL into an ImageView, tied to the lifecycle of the given
 * context.
 */
package app.core.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads pictures from the network into image views.
 */
public class ImageLoader {

    /** Loads url into view; signature tells cached copies of the same url apart. */
    public static void load(Context context, String url, ImageView view, long signature) {
        // The signature joins the cache key: the same url with signature 1 and then 2 is fetched
        // again, not served from the cache.
        Glide.with(context).load(url).apply(RequestOptions.signatureOf(new ObjectKey(signature))).into(view);
    }
}
