/*
 * Background job that writes a downloaded bitmap to the target's path, records that path on the
 * target's EditImageClient and then opens the image editor. The write comes first so the editor's
 * file-exists check can find the file.
 */
package app.jsbridge.handler;

import android.graphics.Bitmap;

import app.common.util.ImageLoader2;

public class BitmapSaveRunnable implements Runnable {

    private final BitmapTarget target;
    private final Bitmap bitmap;

    public BitmapSaveRunnable(BitmapTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ImageLoader2.saveBitmap(bitmap, target.path);
        EditImageClient.setLocalImagePath(target.client, target.path);
        EditImageClient.openImageEditorFromCallback(target.client);
    }
}
