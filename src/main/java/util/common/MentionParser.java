/*
 * Scans the text once and pairs each @ with the next colon after it.
 */
package util.common;

import android.util.SparseIntArray;

/**
 * Finds the @-mentions in a text: each "@name" ended by a full-width or ASCII colon.
 */
public class MentionParser {

    /** The mentions, as the index of each "@" mapped to the index of its colon. */
    public static SparseIntArray findMentions(CharSequence text) {
        SparseIntArray ranges = new SparseIntArray();
        // at holds the latest @ that has not yet been closed, and a later @ replaces it. In "@a
        // @b:" only index 3 maps to 5, and a colon with no open @ is skipped.
        int at = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '@') {
                at = i;
            } else if ((c == '：' || c == ':') && at >= 0) {
                ranges.put(at, i);
                at = -1;
            }
        }
        return ranges;
    }
}
