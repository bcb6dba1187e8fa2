/*
 * Builds a Book from the page's JSON and checks it, then downloads it into the external cache on a
 * new thread. When the download succeeds, the book is added to the shelf and broadcast under
 * "bookinfo".
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.elnoren.document.Book;
import com.fanzhou.ui.WebClient;

import app.base.util.SignUtils;
import app.common.util.HttpUtils;
import app.jsbridge.JsClientName;
import app.mobile.document.shelf.ShelfBookManager;

import java.io.File;

import org.json.JSONObject;

/**
 * Downloads the book at the page's "url" (its id "ssid", else the address's digest; its type the
 * address's extension) into the cache, puts it on the shelf and tells the web screen, which opens it
 * in the reader.
 */
@JsClientName(name = "CLIENT_DOWNLOAD_BOOK")
public class DownloadBookExecutor extends BaseJsClient {
    public DownloadBookExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            final Book book = new Book();
            book.pdzUrl = params.optString("url");
            // The digest default is computed even when "ssid" is present, because it is evaluated
            // as an argument.
            book.ssid = params.optString("ssid", SignUtils.digest(book.pdzUrl));
            book.title = params.optString("title");
            book.bookType = Book.getBookType("." + MimeTypeMap.getFileExtensionFromUrl(book.pdzUrl));
            // Stops on an empty url or a negative (unknown) type. It also stops on an ssid
            // containing "/", which would turn the file name into a path below the cache folder.
            if (book.pdzUrl.isEmpty() || book.bookType < 0 || book.ssid.contains("/")) {
                return;
            }
            final Context context = activity.getApplicationContext();
            final File file = new File(context.getExternalCacheDir(), book.ssid + Book.getBookExt(book.bookType));
            book.bookPath = file.getPath();
            new Thread(() -> {
                // The shelf entry and the broadcast happen only when download returns non-null; on
                // failure the page is not told anything.
                if (HttpUtils.download(book.pdzUrl, file) != null) {
                    new ShelfBookManager(context).add(book);
                    context.sendBroadcast(new Intent("com.elnoren.reader.action").putExtra("bookinfo", book));
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
