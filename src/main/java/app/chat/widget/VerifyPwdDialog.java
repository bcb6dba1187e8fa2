/*
 * Builds a password prompt in code: a tip TextView, a VerifyPwdInputView, a fully transparent
 * EditText and three buttons, stacked in a vertical LinearLayout. The setter methods return the
 * dialog, so button setup can be chained. The positive button follows the autoDismiss flag. The
 * negative and neutral buttons always dismiss, and they do so before calling their listener. The
 * neutral button stays hidden until setNeutralButton is called.
 */
package app.chat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.notify.widget.VerifyPwdInputView;

/**
 * Asks for a password: a tip, the digits typed (through a hidden input) and two buttons. With
 * auto-dismiss off, the positive button leaves the dialog open.
 */
public class VerifyPwdDialog extends Dialog {
    private final TextView tipView;
    private final VerifyPwdInputView inputView;
    private final EditText editText;
    private final Button positiveButton;
    private final Button negativeButton;
    private final Button neutralButton;
    private boolean autoDismiss = true;
    private boolean backCancelable = true;

    public VerifyPwdDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        tipView = new TextView(context);
        inputView = new VerifyPwdInputView(context);
        editText = new EditText(context);
        // Alpha 0 hides the EditText but keeps it in the layout, so it can still take focus and
        // keyboard input. GONE or INVISIBLE would not allow that. Callers reach it through
        // getEditText.
        editText.setAlpha(0f);
        positiveButton = new Button(context);
        negativeButton = new Button(context);
        neutralButton = new Button(context);
        // GONE takes the neutral button out of the layout until setNeutralButton makes it visible.
        neutralButton.setVisibility(View.GONE);
        layout.addView(tipView);
        layout.addView(inputView);
        layout.addView(editText);
        layout.addView(positiveButton);
        layout.addView(negativeButton);
        layout.addView(neutralButton);
        setContentView(layout);
    }

    public void setTipText(String tip) {
        tipView.setText(tip);
    }

    public void setMessage(CharSequence message) {
        // setMessage and setTipText write to the same TextView, so the later call replaces the
        // earlier text.
        tipView.setText(message);
    }

    public void setBackCancelable(boolean cancelable) {
        this.backCancelable = cancelable;
        // Updates the stored flag and also passes the value to Dialog.setCancelable, which
        // controls whether the back key closes the dialog.
        setCancelable(cancelable);
    }

    public VerifyPwdInputView getInputView() {
        return inputView;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public VerifyPwdDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        positiveButton.setText(textId);
        // The listener runs before the autoDismiss check. A listener that calls
        // setAutoDismiss(false), for example after a wrong password, therefore keeps the dialog
        // open for that same click.
        positiveButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            if (autoDismiss) {
                dismiss();
            }
        });
        return this;
    }

    public VerifyPwdDialog setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        negativeButton.setText(textId);
        negativeButton.setOnClickListener(v -> {
            // This button dismisses first, whatever autoDismiss says, so its listener runs with
            // the dialog already closing.
            dismiss();
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        return this;
    }

    /** Shows a third button that enters a password instead. */
    public VerifyPwdDialog setNeutralButton(final DialogInterface.OnClickListener listener) {
        // Sets a fixed label instead of taking a resource id, unlike the other two buttons.
        neutralButton.setText("输入密码");
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setOnClickListener(v -> {
            dismiss();
            listener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        });
        return this;
    }
}
