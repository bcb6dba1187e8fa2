/*
 * Runs downloads on one thread per task and reports their events to listeners on the main thread.
 * resume registers the task and its thread, then streams the response into a ".part" file that is
 * renamed to the final name only after the whole body arrives. pauseDownload and cancelDownload
 * interrupt that thread through the running map. Tasks, listeners and threads are keyed by task id
 * in concurrent maps because both background threads and the main thread touch them.
 */
package app.common.mobile.download.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.mobile.feature.download.core.DownloadListener;
import app.net.ApiUrls;

/**
 * The app's download tasks by key.
 */
public class DownloadHelper {
    /**
     * Created lazily by getInstance, which ignores its context argument.
     */
    private static DownloadHelper instance;
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final Map<String, DownloadListener> listeners = new ConcurrentHashMap<>();
    private final Map<String, Thread> running = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    /** The task of key, or null when nothing was downloaded under it. */
    public DownloadTask getDownloadTask(String key) {
        return tasks.get(key);
    }

    /** Every download task. */
    public List<DownloadTask> getTasks() {
        return new ArrayList<>(tasks.values());
    }

    /** Tells listener of the events of task. */
    public void addListener(DownloadTask task, DownloadListener listener) {
        // One listener per task id; adding another replaces the first.
        listeners.put(task.getId(), listener);
    }

    /**
     * Removing the listener here also drops any events already posted for this task but not yet
     * delivered.
     */
    public void removeTask(DownloadTask task) {
        tasks.remove(task.getId());
        listeners.remove(task.getId());
    }

    /**
     * Downloads the task's url (where the server setting says) into its folder and file name on a
     * background thread; the listener hears of the start, the progress and the end on the main
     * thread.
     */
    public void resume(final DownloadTask task) {
        final String id = task.getId();
        // Stored before the thread starts, so getDownloadTask finds the task at once.
        tasks.put(id, task);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                post(id, new Event() {
                    public void on(DownloadListener listener) {
                        listener.onStart(id);
                    }
                });
                File file = new File(task.getFilePath(), task.getFileName());
                // Bytes go to a sibling ".part" file, so the final name only ever holds a complete
                // download.
                File part = new File(file.getPath() + ".part");
                try {
                    file.getParentFile().mkdirs();
                    // The task's address passes through ApiUrls.forServer before the connection
                    // opens.
                    HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.forServer(task.url)).openConnection();
                    // Any status outside 200 to 299 is thrown as an error: 404 / 100 is 4, not 2.
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    // This is -1 when the server sends no length, and the percentage then reads
                    // 100.
                    final long total = connection.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            // A pause or cancel is seen here after the next read returns. The
                            // thread then ends without posting any event and leaves the ".part"
                            // file for deleteTask.
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            final long sofar = done;
                            post(id, new Event() {
                                public void on(DownloadListener listener) {
                                    // The percentage is sofar * 100 / total in long arithmetic, so
                                    // 4096 of 16384 bytes gives 25.
                                    listener.onProgress(sofar, total, total > 0 ? (int) (sofar * 100 / total) : 100, id);
                                }
                            });
                        }
                    }
                    final long current = done;
                    post(id, new Event() {
                        public void on(DownloadListener listener) {
                            // A last progress event with the final count, sent even when the body
                            // was empty.
                            listener.onProgress(current, total, total > 0 ? (int) (current * 100 / total) : 100, id);
                        }
                    });
                    if (!part.renameTo(file)) {
                        throw new java.io.IOException("cannot save " + file);
                    }
                    task.downloadState = DownloadState.FINISHED;
                    post(id, new Event() {
                        public void on(DownloadListener listener) {
                            listener.onComplete(task.url, id);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, whether an HTTP status, I/O or the rename, discards the partial
                    // file and reports onError.
                    part.delete();
                    post(id, new Event() {
                        public void on(DownloadListener listener) {
                            listener.onError(id);
                        }
                    });
                } finally {
                    // The two-argument remove drops the entry only if it still names this thread,
                    // so an entry that a newer resume put under the same id stays.
                    running.remove(id, Thread.currentThread());
                }
            }
        });
        // Registered before start, so a pause or cancel called right after resume finds the
        // thread.
        running.put(id, thread);
        thread.start();
    }

    /** Stops a running download of task and tells its listener. */
    public void cancelDownload(DownloadTask task) {
        final String id = task.getId();
        Thread thread = running.remove(id);
        if (thread != null) {
            thread.interrupt();
        }
        // onCancel is posted even when no download was running.
        post(id, new Event() {
            public void on(DownloadListener listener) {
                listener.onCancel(id);
            }
        });
    }

    /** Stops a running download of task; resume starts it again. */
    public void pauseDownload(DownloadTask task) {
        // Unlike cancelDownload, this posts no event, and the task stays in the task map.
        Thread thread = running.remove(task.getId());
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Deletes the task's file and what a stopped download left of it. */
    public void deleteTask(DownloadTask task) {
        File file = new File(task.getFilePath(), task.getFileName());
        file.delete();
        new File(file.getPath() + ".part").delete();
    }

    private interface Event {
        void on(DownloadListener listener);
    }

    /**
     * Runs the event on the main thread; a task with no listener at delivery time drops the event.
     */
    private void post(final String id, final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = listeners.get(id);
                if (listener != null) {
                    event.on(listener);
                }
            }
        });
    }
}
