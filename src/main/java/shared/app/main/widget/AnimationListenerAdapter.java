/*
 * Implements all three AnimationListener callbacks as empty bodies, so a subclass overrides only
 * the events it handles.
 */
package shared.app.main.widget;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing; override what you need.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
