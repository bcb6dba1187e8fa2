/*
 * Registers a keyboard listener after the base onCreate and turns each change into a call to
 * onKeyboardShow or onKeyboardHiden. Subclasses override these hooks; both do nothing by default.
 */
package app.study.main.base;

import android.app.Activity;
import android.os.Bundle;

import app.base.common.input.DialogHelper;
import app.core.ui.base.BaseActivity;

/**
 * A screen that is told when the soft keyboard opens and closes over it.
 */
public class KeyboardAwareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogHelper.addKeyboardListener(this, new DialogHelper.KeyboardListener() {
            @Override
            public boolean onKeyboardChanged(Activity activity, boolean visible, int keyboardHeight) {
                if (visible) {
                    onKeyboardShow();
                } else {
                    onKeyboardHiden();
                }
                // Always returns true, whatever the hooks do.
                return true;
            }
        });
    }

    /** The keyboard has opened. */
    public void onKeyboardShow() {
    }

    /** The keyboard has closed. */
    public void onKeyboardHiden() {
    }

    /** A message for this screen; true when it was handled. */
    public boolean onReceiveMessage(int what, Bundle args) {
        // By default, no message is handled.
        return false;
    }
}
