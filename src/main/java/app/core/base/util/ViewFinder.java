/*
 * Wraps findViewById for activities and views, with generic overloads that cast to whatever type
 * the caller assigns to.
 */
package app.core.base.util;

import android.view.View;
import android.app.Activity;

/**
 * Looks a view up under a root by its id.
 */
public class ViewFinder {

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    /** The activity's view of the id, as the type the caller takes. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        // The cast is unchecked, so a wrong type fails with ClassCastException where the caller
        // assigns the result. A missing id gives null.
        return (T) activity.findViewById(id);
    }

    /** The view of the id under root, as the type the caller takes. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }
}
