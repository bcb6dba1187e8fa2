/*
 * Every text goes through SmileUtils.getSmiledText, with the view's own context, before the view
 * shows it.
 */
package app.note.upload;

import android.widget.TextView;

import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * Puts text of the app's lists into a view, with its emoticons drawn.
 */
public class TextViewHelper {

    public static void setText(TextView view, String text) {
        view.setText(SmileUtils.getSmiledText(view.getContext(), text, true));
    }
}
