/*
 * The note editor screen as its logic sees it. It takes the format and selection range objects
 * that the page sends, gives access to the WebView for loading and scripts, shows request and save
 * results, and keeps the note type.
 */
package app.recorder.editor.note.view;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.view.INoteDetailView;

/**
 * Note editor screen around the editor web page: it applies the formats and cursor ranges the page
 * sends, runs the page's scripts and shows the answers of the note's requests.
 */
public interface NoteDetailView extends INoteDetailView {

    void applyFormat(JSONObject format);

    void applyRange(JSONObject range);

    /**
     * Receives the range before and after a change, so both can be compared.
     */
    void applyRangeChange(JSONObject oldRange, JSONObject newRange);

    /** Shows the server's answer to a request of the note. */
    void handleResult(JSONObject result);

    /**
     * The page's WebView, through which scripts are run.
     */
    WebView getWebView();

    void loadUrl(String url);

    /** Shows the note type's label and keeps its code. */
    void setNoteType(String label, String noteType);

    /**
     * Returns the code given to setNoteType, not its label.
     */
    String getNoteType();

    /** Tells the result of saving the note, with the data to hand back. */
    void showResult(boolean success, Intent data);
}
