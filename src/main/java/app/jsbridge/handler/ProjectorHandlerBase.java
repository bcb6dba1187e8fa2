/*
 * Holds the pieces shared by projector handlers: a main-thread Handler and a downloader. The
 * downloader fetches a book's file on a new thread and hands the bookkeeping back to the main
 * thread. Subclasses own the downloadingIds list and pass it to download.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.document.Book;
import com.fanzhou.ui.WebClient;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.common.util.HttpUtils;

/**
 * Base of the handlers that cast a file to a projector: the file is downloaded first.
 */
public abstract class ProjectorHandlerBase extends BaseJsClient {
    /** When the page last asked; requests that follow within a moment are put off. */
    public long lastClickTime;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public BookDownloader downloadManager = new BookDownloader();

    public ProjectorHandlerBase(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Downloads a book's file (pdzUrl) to its bookPath in the background.
     */
    public class BookDownloader {
        /**
         * downloadingIds holds the ssids being downloaded; the book's is taken out when its
         * download ends, well or not.
         */
        public void download(final Book book, final List<String> downloadingIds) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null file means the download failed. The move is then skipped, but the
                    // ssid is still removed below.
                    File file = HttpUtils.download(book.pdzUrl);
                    if (file != null) {
                        try {
                            // moveFile refuses a target that already exists. An old file at
                            // bookPath therefore stays, and the exception is only logged.
                            FileUtils.moveFile(file, new File(book.bookPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The removal is posted to the main thread, so downloadingIds is changed there
                    // and not on the download thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadingIds.remove(book.ssid);
                        }
                    });
                }
            }).start();
        }
    }
}
