/*
 * Hides and shows the soft keyboard through the input method service, and turns DialogHelper's
 * keyboard callbacks into show and hide calls on a KeyboardListener. The show and hide methods act
 * on a single view. setKeyboardListener registers on an activity and reports every change together
 * with the keyboard height.
 */
package shared.app.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.base.common.input.DialogHelper;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    /** Hides the keyboard from the view's window; a null view does nothing. */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view) {
        // Focus is requested first because the input method shows the keyboard for the focused
        // view. SHOW_IMPLICIT asks for the keyboard without forcing it.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Told when the keyboard opens or closes, with its height. */
    public interface KeyboardListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(int keyboardHeight);
    }

    /** Tells the listener each time the keyboard opens or closes over the activity. */
    public static void setKeyboardListener(Activity activity, final KeyboardListener listener) {
        DialogHelper.addKeyboardListener(activity, (host, visible, keyboardHeight) -> {
            if (visible) {
                listener.onKeyboardShow(keyboardHeight);
            } else {
                listener.onKeyboardHide(keyboardHeight);
            }
            // The lambda answers true on every change, whichever listener method it called.
            return true;
        });
    }
}
