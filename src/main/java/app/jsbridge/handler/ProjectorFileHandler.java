/*
 * Opens a document for projection from a page request. openBook turns url, bookType and title into
 * a Book and names a cache file after a digest of the url. If that cached file exists, it starts
 * the projector settings screen; otherwise it starts a download and shows a notice.
 * downloadingIds, which is passed to the download manager, records ssids already requested, so a
 * repeated request only shows the notice.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elnoren.document.Book;
import com.elnoren.mobile.projector.pptprojector.ProjectorSettingsActivityForPPT;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.json.JsonParser;
import app.base.util.SignUtils;
import app.common.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;

@JsClientName(name = "CLIENT_PROJECTOR_FILE")
public class ProjectorFileHandler extends ProjectorHandlerBase {

    /**
     * Recomputed on every openBook call; true means this ssid is not yet in downloadingIds.
     */
    public boolean isDownloading = true;
    public ArrayList<String> downloadingIds = new ArrayList<>();

    public ProjectorFileHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void handle(final String jsonParams) {
        // A call within 100 ms of lastClickTime is retried after 100 ms instead of running now;
        // lastClickTime and handler come from the base class.
        if (System.currentTimeMillis() - lastClickTime < 100) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handle(jsonParams);
                }
            }, 100);
            return;
        }
        openBook(jsonParams);
    }

    /**
     * Shape of the page JSON; field names must match its keys.
     */
    public class BookInfo {
        public String url;
        public String bookType;
        public String title;
    }

    public void openBook(String jsonParams) {
        BookInfo bookInfo = JsonParser.getInstance().fromJson(jsonParams, BookInfo.class);
        Book book = new Book();
        book.bookProtocol = bookInfo.url;
        book.pdzUrl = bookInfo.url;
        // The url digest names the cache file, so the same url maps to the same file and its
        // download id.
        book.ssid = SignUtils.digest(bookInfo.url);
        book.title = bookInfo.title;
        if (bookInfo.bookType != null) {
            String bookTypeName = bookInfo.bookType;
            if (bookTypeName.contains("/path")) {
                bookTypeName = bookTypeName.replace("/path", "");
                if (StringUtils2.isHttpUrl(bookInfo.url)) {
                    book.bookProtocol = bookInfo.url.replaceFirst("http://", "book://");
                }
            }
            // The type is looked up as a file extension, with a leading dot.
            book.bookType = Book.getBookType("." + bookTypeName);
        }
        // Only a type other than -1 goes on; otherwise the request does nothing.
        if (book.bookType != -1) {
            File bookFile = new File(activity.getExternalCacheDir(), book.ssid + Book.getBookExt(book.bookType));
            book.bookPath = bookFile.getAbsolutePath();
            if (downloadingIds.contains(book.ssid)) {
                isDownloading = false;
            } else {
                isDownloading = true;
            }
            // An existing cache file opens directly, whatever the download state.
            if (bookFile.exists()) {
                Intent intent = new Intent(activity, ProjectorSettingsActivityForPPT.class);
                Bundle bundle = new Bundle();
                bundle.putString("filepath", book.bookPath);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else if (isDownloading) {
                downloadingIds.add(book.ssid);
                downloadManager.download(book, downloadingIds);
                Toast.makeText(activity, "正在下载图书，请稍后!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "正在下载图书，请稍后!!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
