/*
 * Adapts the banner view's image callback to ImageLoader2.load, passing the context, path and view
 * through unchanged with bg_img_default as the default picture.
 */
package app.home.banner;

import android.content.Context;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.homepage.ui.banner.BannerView;

import app.common.util.ImageLoader2;

/**
 * Loads a banner's pictures with the app's image loader.
 */
public class DefaultImageLoader implements BannerView.ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        ImageLoader2.load(context, path, imageView, R.drawable.bg_img_default);
    }
}
