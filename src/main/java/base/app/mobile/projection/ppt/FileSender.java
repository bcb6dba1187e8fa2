/*
 * Fetches the slide images of a converted file from the PC on a worker thread and posts every
 * outcome to a main-looper Handler. start and resend take the same path: open a new socket to
 * ProjectorConfig's ip and port, send the expected page count, then read exactly that many
 * length-prefixed images in order. The Callback must be set before start, because start calls
 * onStart at once on the caller's thread.
 */
package base.app.mobile.projection.ppt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import app.main.config.AppPaths;
import app.mobile.feature.projector.client.ProjectorConfig;

/**
 * Exchanges the slide images of a projected file with the PC: asks for the page count it was
 * given and stores each page the PC sends (its length, then its JPEG bytes) as ppt_temp/N.jpg,
 * N counting from 0. Callbacks run on the main thread.
 */
public class FileSender {

    /** Told of the transfer's progress. */
    public interface Callback {
        void onStart();

        void onProgress();

        void onComplete();

        void onFailed();

        void onTimeout();
    }

    /**
     * Sets how many images the loop reads. With zero or less, no page is read and onComplete
     * follows straight after the count is sent.
     */
    private final int totalPages;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;

    public FileSender(Context context, int totalPages) {
        this.totalPages = totalPages;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Repeats the whole exchange over a new socket. File names depend only on the page index, so
     * each page overwrites the file of the same index from an earlier run.
     */
    public void resend() {
        start();
    }

    public void start() {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(AppPaths.rootPath, "ppt_temp");
                dir.mkdirs();
                // try-with-resources closes the socket on every path, including the early returns
                // from the catch blocks.
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ProjectorConfig.ip, ProjectorConfig.PORT), 5000);
                    // Each blocking read waits at most 10 s. A stall, like a connect that takes
                    // longer than 5 s, throws SocketTimeoutException and reports onTimeout rather
                    // than onFailed.
                    socket.setSoTimeout(10000);
                    new DataOutputStream(socket.getOutputStream()).writeInt(totalPages);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    for (int page = 0; page < totalPages; page++) {
                        // The int prefix sizes the buffer, and readFully blocks until every byte
                        // has arrived. This keeps the stream aligned on the next page's length
                        // prefix.
                        byte[] image = new byte[in.readInt()];
                        in.readFully(image);
                        FileOutputStream out = new FileOutputStream(new File(dir, page + ".jpg"));
                        out.write(image);
                        out.close();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress();
                            }
                        });
                    }
                } catch (SocketTimeoutException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTimeout();
                        }
                    });
                    return;
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * All callbacks go through here so that they run on the main thread, in the order they were
     * posted.
     */
    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
