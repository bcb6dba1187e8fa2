/*
 * Wraps AlertDialog.setButton so callers fill the positive and negative slots by name; calling one
 * again replaces that slot's text and listener.
 */
package app.core.lib.base;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with a confirm and a cancel button.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(String text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }
}
