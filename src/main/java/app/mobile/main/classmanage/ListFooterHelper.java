/*
 * Holds the tap callback for a class list's footer, which receives the tapped view.
 */
package app.mobile.main.classmanage;

import android.view.View;

/**
 * The footer of a class list.
 */
public class ListFooterHelper {

    /** Hears a tap on the footer. */
    public interface OnFooterClickListener {
        void onFooterClick(View view);
    }
}
