/*
 * Turns a downloaded book into the reader's CBook, or opens an office file in a web viewer.
 * getViewUrl builds the viewer address from the type's extension, and openWithUrl appends the
 * file's URI and starts WebAppViewerActivity.
 */
package app.study.reader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;

/**
 * Opens downloaded books: in the reader, or office files in a viewer page.
 */
public class BookOpenHelper {

    /**
     * The reader's form of the book, or null when its file is not there.
     */
    public static CBook toCBook(Book book, File file) {
        // isFile is false for a missing path and for a directory.
        if (!file.isFile()) {
            return null;
        }
        CBook cBook = new CBook();
        cBook.title = book.title;
        cBook.path = file.getPath();
        return cBook;
    }

    /**
     * The server's viewer page of an office book type (6 to 11: .doc to .xlsx).
     */
    public static String getViewUrl(int bookType) {
        // substring(1) drops the extension's first character, e.g. ".docx" gives a URL ending in
        // "/docx".
        return "https://office.example/viewer/" + Book.getBookExt(bookType).substring(1);
    }

    /**
     * Opens the file in the viewer page at url.
     */
    public static void openWithUrl(Activity activity, File file, String url) {
        WebViewerParams params = new WebViewerParams();
        // The file parameter is joined with "&" when the URL already has a query, e.g. "v?a=1"
        // becomes "v?a=1&file=…". The file URI is encoded, so its slashes and colon survive as one
        // value.
        params.setUrl(url + (url.contains("?") ? "&" : "?") + "file=" + Uri.encode(Uri.fromFile(file).toString()));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }
}
