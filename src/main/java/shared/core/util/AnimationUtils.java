/*
 * Plays an animation resource on a view while showing or hiding it. Hiding sets GONE only once the
 * animation ends, and showing sets VISIBLE before the animation starts.
 */
package shared.core.util;

import android.view.View;
import android.view.animation.Animation;

import shared.app.main.widget.AnimationListenerAdapter;

/**
 * Shows or hides a view with an animation resource.
 */
public class AnimationUtils {

    /** Plays anim on view and hides it at the end. */
    public static void hideWithAnimation(final View view, int anim) {
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), anim);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE waits for the end so the view stays drawn while it animates out.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    /** Shows view and plays anim on it. */
    public static void showWithAnimation(View view, int anim) {
        // The view is made visible first, or the entering animation would play on a view that is
        // not drawn.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(view.getContext(), anim));
    }
}
