/*
 * Shows a caller-given view without a title bar, across the full width of the screen along its
 * bottom edge.
 */
package app.common.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that shows the given view at the bottom of the screen, across its width.
 */
public class BottomShareDialog extends Dialog {

    public BottomShareDialog(Context context, View view, boolean cancelable, boolean cancelOnTouchOutside) {
        super(context);
        // Android throws if a window feature is requested after content is set, so this call has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = getWindow();
        // The window stretches to the screen's width and to the view's height.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
