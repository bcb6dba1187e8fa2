package app.core.base.util;

import android.view.View;

/**
 * Looks a view up under a root by its id.
 */
public class ViewFinder {

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
