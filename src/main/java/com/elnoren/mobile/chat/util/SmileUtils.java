/*
 * Turns chat text and emoji panel items into Spannables for display. Every getSmiledText overload
 * wraps its text, unchanged, in a SpannableString, with a null text giving an empty one. Emoji
 * codes therefore show as plain Unicode characters.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * The emoji of the chat input. An emoji travels in the text as its code, a Unicode emoji such as a
 * smiling face; the text is shown as it is written.
 */
public class SmileUtils {

    /** One emoji of the panel: its code, or "[del]" for the delete key. */
    public static class SmileItem {
        public final String code;

        public SmileItem(String code) {
            this.code = code;
        }
    }

    /** The text ready to show; cursor tells where an inserted emoji went. */
    public static Spannable getSmiledText(Context context, CharSequence text, int cursor) {
        return new SpannableString(text == null ? "" : text);
    }

    public static Spannable getSmiledText(Context context, CharSequence text, boolean small) {
        return new SpannableString(text == null ? "" : text);
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text == null ? "" : text);
    }

    /** The emoji as text to insert. */
    public static Spannable getSmiledText(Context context, SmileItem item) {
        // The item's code is inserted as written, so for the delete key the text is the string
        // "[del]".
        return new SpannableString(item.code);
    }
}
