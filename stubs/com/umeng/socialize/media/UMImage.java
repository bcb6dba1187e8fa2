/*
 * Stand-in for the share SDK's image (com.umeng.socialize.media), which can't be had here.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Both arguments are ignored; no image is loaded.
     */
    public UMImage(Context context, int resId) {
    }
}
