/*
 * Extracts a zip on a new thread and reports through UnzipListener. onStart is posted first, then
 * onProgress after each entry, and finally exactly one of onComplete, with the written files, or
 * onError. All callbacks go through a main-looper handler, so they run on the UI thread in the
 * order posted. The listener is read when each callback runs, so one set later still gets the
 * callbacks not yet delivered.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder in the background and tells its listener on the main thread.
 */
public class UnzipUtil {
    /**
     * One main-looper handler for every callback, which keeps them in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UnzipListener listener;

    public void setListener(UnzipListener listener) {
        this.listener = listener;
    }

    /**
     * Unpacks zipFile into targetDir. password is for packages that carry one; the platform's zip
     * reader opens only unencrypted entries, so an encrypted one ends in onError. overwrite false
     * keeps files that are already there.
     */
    public void unzip(final File zipFile, final String targetDir, String password, final boolean overwrite) {
        // Posted rather than called, so onStart runs on the main thread even when unzip is called
        // from a worker, and it is queued before any progress.
        handler.post(() -> {
            if (listener != null) {
                listener.onStart();
            }
        });
        new Thread(() -> {
            try {
                // Any IOException stops the extraction, including an entry that would land outside
                // the target; files already written stay on disk.
                final File[] files = extract(zipFile, new File(targetDir), overwrite);
                handler.post(() -> {
                    if (listener != null) {
                        listener.onComplete(files);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(() -> {
                    if (listener != null) {
                        listener.onError();
                    }
                });
            }
        }).start();
    }

    private File[] extract(File zipFile, File targetDir, boolean overwrite) throws IOException {
        List<File> files = new ArrayList<>();
        // Canonical paths resolve ".." and links, so the prefix check below catches entries such
        // as "../x". The trailing separator keeps a sibling such as "dir2" from matching the base
        // "dir".
        String base = targetDir.getCanonicalPath() + File.separator;
        // At least 1, so the percent division never divides by zero for an empty zip file.
        long total = Math.max(zipFile.length(), 1);
        long read = 0;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates the parent folders even when the entry's own directory entry came later
                // or is absent.
                out.getParentFile().mkdirs();
                // Existing files that are kept add nothing to read, so progress holds the same
                // value for them.
                if (overwrite || !out.exists()) {
                    read += copy(in, out, buffer);
                    files.add(out);
                }
                // read counts uncompressed bytes while total is the zip's size, so the ratio can
                // pass 100 and is capped. With total 1000 and read 2500, it gives 250, capped to
                // 100.
                final int percent = (int) Math.min(100, read * 100 / total);
                handler.post(() -> {
                    if (listener != null) {
                        listener.onProgress(percent);
                    }
                });
            }
        }
        return files.toArray(new File[0]);
    }

    private static long copy(InputStream in, File file, byte[] buffer) throws IOException {
        long count = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            int n;
            // ZipInputStream returns -1 at the end of the current entry, so this copies exactly
            // one entry.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
        }
        return count;
    }

    public interface UnzipListener {
        void onStart();

        void onProgress(int percent);

        void onComplete(File[] files);

        void onError();
    }
}
