/*
 * Wraps the platform alert dialog so that a message and up to two buttons can be set in one
 * chained expression. The resource-id overloads look up their strings through the dialog's context
 * and then hand off to the text forms, so both routes end in the same setButton call for that
 * slot.
 */
package app.study.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's message dialog with up to two buttons; the setters return the dialog for chaining.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog setMessage(int messageId) {
        // The string is looked up here, so an unknown resource id fails at this call rather than
        // when the dialog is shown.
        setMessage(getContext().getString(messageId));
        return this;
    }

    public CustomDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public CustomDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textId), listener);
    }

    public CustomDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public CustomDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(textId), listener);
    }
}
