/*
 * A process-wide singleton holds weak references to shown dialogs and popups, dropping cleared
 * ones whenever a new one is registered. Static helpers move focus and show or hide the keyboard
 * through InputMethodManager. addKeyboardListener infers the keyboard's state from the window's
 * visible frame on every layout pass.
 */
package app.base.common.input;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a reference to the dialogs and popups the screens have open, shows and hides the soft
 * keyboard, and tells listeners when the keyboard of an activity opens or closes.
 */
public class DialogHelper {
    private static final DialogHelper INSTANCE = new DialogHelper();

    /**
     * Weak references let a dialog be garbage collected once nothing else holds it.
     */
    private final List<WeakReference<Object>> windows = new ArrayList<>();

    /** Told when the keyboard opens or closes over an activity; true consumes the event. */
    public interface KeyboardListener {
        boolean onKeyboardChanged(Activity activity, boolean visible, int keyboardHeight);
    }

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /** Keeps a reference to a shown dialog or popup window, until it is garbage collected. */
    public void register(Object window) {
        // Cleared entries are pruned before adding, so the list stays as long as the live windows
        // plus the new one.
        Iterator<WeakReference<Object>> iterator = windows.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
            }
        }
        // The same window registered twice gets two entries.
        windows.add(new WeakReference<>(window));
    }

    /** Shows the dialog and keeps a reference to it. */
    public void show(Dialog dialog) {
        // Shown before registered, so a show that throws, such as on a finished activity's window,
        // leaves nothing registered.
        dialog.show();
        register(dialog);
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first because the input method shows only for the focused view.
        // SHOW_IMPLICIT is a soft request that the system may decline.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any attached view of the window will do; a detached
        // view hides nothing.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Watches the activity's window: when the visible part shrinks by more than a quarter of
     * the screen, the keyboard counts as open, and the listener hears each change.
     */
    public static void addKeyboardListener(final Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The last state reported, starting closed, so a layout pass with the keyboard closed
            // reports nothing at first.
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int screenHeight = root.getRootView().getHeight();
                int keyboardHeight = screenHeight - frame.bottom;
                // Example: root height 2000 with visible bottom 1100 gives 900 > 500, so the
                // keyboard counts as open and 900 is passed; when it closes, 0 is passed.
                boolean nowVisible = keyboardHeight > screenHeight / 4;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    // The listener's return value is ignored here. The layout listener is never
                    // removed, so it lives as long as the decor view.
                    listener.onKeyboardChanged(activity, visible, visible ? keyboardHeight : 0);
                }
            }
        });
    }
}
