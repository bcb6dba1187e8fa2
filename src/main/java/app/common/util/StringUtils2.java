/*
 * Collects text checks in which null counts as empty or unequal instead of throwing. It also
 * colours keywords in place and URL-encodes values as UTF-8, which ImageLoader2.buildParams relies
 * on.
 */
package app.common.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * Checks and small conversions on text.
 */
public class StringUtils2 {

    /** True for null or a text of length 0. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for null or a text of only whitespace. */
    public static boolean isBlank(CharSequence text) {
        // trim removes characters up to U+0020, so spaces, tabs and newlines count as blank. Other
        // Unicode spaces such as U+3000 are not removed.
        return text == null || text.toString().trim().length() == 0;
    }

    /** True when both are null or both hold the same characters. */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        // Compares content, so a String and a builder holding the same characters are equal.
        return TextUtils.equals(a, b);
    }

    /** True when the text starts with http:// or https://, in any case. */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Colours every occurrence of keyword in text and returns the same builder. */
    public static SpannableStringBuilder highlight(SpannableStringBuilder text, String keyword, int color) {
        if (text == null || isEmpty(keyword)) {
            return text;
        }
        // Searching a String copy keeps the indexes in line with the builder, because spans do not
        // change its characters.
        String content = text.toString();
        int index = content.indexOf(keyword);
        while (index >= 0) {
            // Adds a new span for each occurrence. Spans already on the text stay and may overlap
            // these.
            text.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after each match, so occurrences never overlap: "aa" in "aaa"
            // colours only the first two characters.
            index = content.indexOf(keyword, index + keyword.length());
        }
        return text;
    }

    /** URL-encodes the text as UTF-8; null gives an empty text. */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Spaces become "+" and non-ASCII characters become UTF-8 percent escapes, so "a b"
            // gives "a+b".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The catch is required by the checked exception. Every Java platform supports UTF-8.
            return text;
        }
    }

    /**
     * Overload for collections: null or no elements counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
