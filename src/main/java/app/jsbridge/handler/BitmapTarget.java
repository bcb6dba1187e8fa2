/*
 * Glide target for the image that EditImageClient is about to edit. It shows the web client's
 * loading indicator when loading starts and hides it when loading fails or succeeds. On success it
 * starts a new thread running BitmapSaveRunnable with the bitmap; path is where that bitmap will
 * be written.
 */
package app.jsbridge.handler;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapTarget extends SimpleTarget<Bitmap> {
    public final EditImageClient client;
    public final String path;

    public BitmapTarget(EditImageClient client, String path) {
        this.client = client;
        this.path = path;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        if (client.webClient != null) {
            client.webClient.showLoading();
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (client.webClient != null) {
            client.webClient.hideLoading();
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (client.webClient != null) {
            client.webClient.hideLoading();
        }
        // Saving runs off the callback thread, and the editor is opened from that thread once the
        // write is done.
        new Thread(new BitmapSaveRunnable(this, resource)).start();
    }
}
