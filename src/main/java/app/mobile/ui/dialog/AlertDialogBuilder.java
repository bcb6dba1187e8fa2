/*
 * Builds the whole dialog in the constructor: a padded vertical LinearLayout holding a title, a
 * message, an input field, a panel for an own view, and a row of negative and positive buttons.
 * Each part stays hidden until a setter gives it content. Setters fill and show their part and
 * return this for chaining, while show and dismiss go straight to the inner Dialog. A button click
 * runs the caller's listener with the dialog and the matching BUTTON_ constant and then closes the
 * dialog, except that the positive button leaves it open when autoDismiss is false.
 */
package app.mobile.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with an optional title, input field or own view, and up to two buttons. The
 * dialog is built at once, so its views can be reached before it is shown.
 */
public class AlertDialogBuilder {
    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final EditText inputView;
    private final FrameLayout customPanel;
    private final Button negativeButton;
    private final Button positiveButton;
    /**
     * Read when a button is clicked, not when it is set, so setAutoDismiss may come before or
     * after setPositiveButton.
     */
    private boolean autoDismiss = true;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // FEATURE_NO_TITLE has to be requested before setContentView; titleView serves as the
        // title instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels, so on a screen of density 2 the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = addView(root, new TextView(context));
        titleView.setTextSize(18);
        messageView = addView(root, new TextView(context));
        inputView = addView(root, new EditText(context));
        customPanel = addView(root, new FrameLayout(context));
        LinearLayout buttons = new LinearLayout(context);
        // The buttons sit at the end of the row, with the negative button before the positive one.
        buttons.setGravity(android.view.Gravity.END);
        root.addView(buttons);
        negativeButton = addView(buttons, new Button(context));
        positiveButton = addView(buttons, new Button(context));
        dialog.setContentView(root);
    }

    private static <T extends View> T addView(LinearLayout parent, T view) {
        // Each part is hidden first, so parts that are never set take no space.
        view.setVisibility(View.GONE);
        parent.addView(view);
        return view;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        titleView.setText(title);
        // A null title hides the view, while an empty string keeps it shown with no text.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setTitle(int titleRes) {
        return setTitle(context.getText(titleRes));
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setMessage(int messageRes) {
        return setMessage(context.getText(messageRes));
    }

    /** Shows the input field, filled with the text. */
    public AlertDialogBuilder setInputText(String text) {
        inputView.setText(text);
        // The field is shown even for null or empty text, so an empty field can be offered for
        // typing.
        inputView.setVisibility(View.VISIBLE);
        return this;
    }

    public String getInputText() {
        // Reads the field whether or not it is shown.
        return inputView.getText().toString();
    }

    public EditText getInputEditText() {
        return inputView;
    }

    /** Shows the view in place of the message. */
    public AlertDialogBuilder setView(View view) {
        // An earlier view is removed first, so the panel holds at most one. The message view is
        // not hidden here, so a message that was set stays above the panel.
        customPanel.removeAllViews();
        customPanel.addView(view);
        customPanel.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(textRes), listener);
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(textRes), listener);
    }

    private void setButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
                           final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Each call replaces the click listener, so the last text and listener set for a button
        // win.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener still closes the dialog, as below.
                if (listener != null) {
                    // The dialog is passed as the DialogInterface, so the listener may dismiss it
                    // itself.
                    listener.onClick(dialog, which);
                }
                // With auto dismiss off the positive button leaves closing to its listener.
                if (autoDismiss || which != DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    /** Whether the positive button closes the dialog after its listener ran; true by default. */
    public AlertDialogBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public AlertDialogBuilder setMessageText(String message) {
        // A null message hides the message view, as in setMessage.
        return setMessage(message);
    }
}
