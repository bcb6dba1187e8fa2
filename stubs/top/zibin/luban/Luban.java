/*
 * Stand-in for the image compression library (top.zibin.luban), which is not served: it writes each
 * image that passes the filter as a JPEG of quality 60 into the target folder and hands each file to
 * the listener.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private String targetDir;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<String> paths) {
        this.paths.addAll(paths);
        return this;
    }

    public Luban load(String path) {
        paths.add(path);
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs on the calling thread and calls the listener before returning, unlike Luban, which
     * compresses in the background and posts callbacks to the main thread.
     */
    public void launch() {
        listener.onStart();
        File dir = new File(targetDir == null ? context.getCacheDir().getPath() : targetDir);
        dir.mkdirs();
        for (String path : paths) {
            if (predicate != null && !predicate.apply(path)) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                listener.onError(new IOException("not an image: " + path));
                continue;
            }
            File file = new File(dir, System.nanoTime() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                listener.onSuccess(file);
            } catch (IOException e) {
                listener.onError(e);
            }
        }
    }
}
