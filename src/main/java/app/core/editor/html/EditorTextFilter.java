package app.core.editor.html;

import android.content.Context;

/**
 * Cleans the HTML of the rich-text editor before it is saved or sent: drops scripts, styles and
 * the editor's own editing attributes, and gives an empty text when nothing is left to show.
 */
public class EditorTextFilter {

    private static EditorTextFilter instance;

    public static synchronized EditorTextFilter getInstance(Context context) {
        if (instance == null) {
            instance = new EditorTextFilter();
        }
        return instance;
    }

    /** The cleaned html, or "" when it holds neither text nor an image, video or attachment. */
    public String filter(String html) {
        if (html == null) {
            return "";
        }
        String clean = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)\\s+contenteditable=\"[^\"]*\"", "").trim();
        String text = clean.replaceAll("(?i)<(img|video|audio|iframe)\\b", "x").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", "").trim();
        return text.isEmpty() ? "" : clean;
    }
}
