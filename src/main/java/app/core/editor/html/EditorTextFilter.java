/*
 * Strips script and style blocks and contenteditable attributes from editor HTML with regular
 * expressions. It then checks whether anything visible is left: media tags count as content, other
 * tags and non-breaking spaces do not. The callback variant and both clean methods all go through
 * filter(String), so they share the same rules. The callback variant also collects image addresses
 * from the cleaned result.
 */
package app.core.editor.html;

import android.content.Context;

import com.elnoren.mobile.editor.bean.EditorData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cleans the HTML of the rich-text editor before it is saved or sent: drops scripts, styles and
 * the editor's own editing attributes, and gives an empty text when nothing is left to show.
 */
public class EditorTextFilter {

    private static EditorTextFilter instance;

    /** Told the cleaned html and the addresses of its images, or that it could not be cleaned. */
    public interface Callback {
        void onSuccess(String html, List<String> images);

        void onFailure();
    }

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
        // The backreference makes the closing tag match the opening one, and DOTALL lets a block
        // span lines; each contenteditable attribute is removed together with the whitespace
        // before it.
        String clean = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)\\s+contenteditable=\"[^\"]*\"", "").trim();
        // Media openings become "x" before all tags are stripped, so "<p><img src=\"a.png\"></p>"
        // leaves text and counts as content, while "<p>&nbsp;</p>" leaves nothing.
        String text = clean.replaceAll("(?i)<(img|video|audio|iframe)\\b", "x").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", "").trim();
        return text.isEmpty() ? "" : clean;
    }

    /** Cleans html as {@link #filter(String)} does and hands the result, with its image addresses, to callback. */
    public void filter(String html, Callback callback) {
        String clean = filter(html);
        List<String> images = new ArrayList<>();
        // Only double-quoted src values preceded by whitespace are collected; when the html was
        // judged empty, clean is "" and the list stays empty.
        Matcher matcher = Pattern.compile("(?i)<img[^>]*\\ssrc=\"([^\"]*)\"").matcher(clean);
        while (matcher.find()) {
            images.add(matcher.group(1));
        }
        callback.onSuccess(clean, images);
    }

    /** The editor content cleaned of what the filter takes out. */
    public String clean(EditorData data) {
        return filter(data.getContent());
    }

    /** The content given, cleaned; the editor data it belongs to is not changed. */
    public String clean(EditorData data, String content) {
        return filter(content);
    }
}
