/*
 * Thin wrapper over WebView.evaluateJavascript. It skips a null view or a null or empty script,
 * and discards the script's result.
 */
package app.mobile.core.note.js;

import android.webkit.WebView;

/**
 * Runs scripts in the web view that shows a note.
 */
public class NoteJsBridge {
    private final WebView webView;

    public NoteJsBridge(WebView webView) {
        this.webView = webView;
    }

    /** Runs the script in the page; an empty script runs nothing. */
    public void evaluate(String script) {
        if (webView != null && script != null && !script.isEmpty()) {
            // The null callback drops the script's result. WebView requires this call on the UI
            // thread.
            webView.evaluateJavascript(script, null);
        }
    }
}
