/*
 * Parses the page's JSON into a Book and derives a cache path from its ssid and type. It then
 * downloads the file in the background and broadcasts the finished book to the reader.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.document.Book;
import com.fanzhou.ui.WebClient;

import org.apache.commons.io.FileUtils;

import java.io.File;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.core.base.util.TaskRunner;
import app.jsbridge.JsClientName;

/**
 * Reads the book that the page sends (a Book: its ssid, bookType, title and the pdzUrl of its file):
 * the file is downloaded into the cache, and the web screen, told that it is there
 * ("com.elnoren.reader.action"), opens it in the reader.
 */
@JsClientName(name = "CLIENT_READ_BOOK")
public class ReadBookExecutor extends BaseJsClient {

    public ReadBookExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        final Book book = JsonParser.getInstance().fromJson(json, Book.class);
        // An ssid holding a slash is refused, so the file name stays a single entry directly
        // inside the external cache directory.
        if (book.ssid != null && book.ssid.contains("/")) {
            return;
        }
        final File file = new File(activity.getExternalCacheDir(), book.ssid + Book.getBookExt(book.bookType));
        // Set before the download so the broadcast Book already carries the location of its file.
        book.bookPath = file.getAbsolutePath();
        TaskRunner.execute(() -> {
            File downloaded = HttpUtils.download(book.pdzUrl);
            if (downloaded != null) {
                // The old copy is deleted first because moveFile fails when the target exists. A
                // failed download leaves the old copy untouched and broadcasts nothing.
                FileUtils.deleteQuietly(file);
                FileUtils.moveFile(downloaded, file);
                activity.sendBroadcast(new Intent("com.elnoren.reader.action").putExtra("bookinfo", book));
            }
        });
    }
}
