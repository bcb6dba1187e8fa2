/*
 * Base chat screen that adds one helper: it launches the intent's activity for a result with the
 * given request code, which comes back to this activity's onActivityResult.
 */
package app.core.mobile.base;

import android.content.Intent;

import app.core.ui.base.BaseActivity;

/**
 * The base of the chat screens.
 */
public class BaseChatActivity extends BaseActivity {

    /** Starts the screen of the intent for a result. */
    public void startFragmentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
