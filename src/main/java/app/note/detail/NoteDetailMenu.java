/*
 * Holds the list and the web view that the selection menu is placed against; both stay null until
 * their bind methods are called.
 */
package app.note.detail;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

/**
 * The menu of a note's text selection: placed over the note's web view inside the list.
 */
public class NoteDetailMenu {
    public RecyclerView recyclerView;
    public WebView webView;

    public void bindRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }
}
