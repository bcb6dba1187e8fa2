/*
 * Toggles a view's height by animating its layout params from the current height to a target
 * chosen in the constructor.
 */
package shared.app.main.library;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens or closes a panel: a view at its first height grows by extraHeight, a grown one goes
 * back to its first height.
 */
public class HeightAnimation extends Animation {

    private final View view;
    private final int startHeight;
    private final int endHeight;

    public HeightAnimation(View view, int duration, int extraHeight) {
        this.view = view;
        // The first height is kept in the view's tags under its own id, so later animations of the
        // same view compare against it.
        Object first = view.getTag(view.getId());
        int firstHeight = first instanceof Integer ? (Integer) first : view.getHeight();
        view.setTag(view.getId(), firstHeight);
        startHeight = view.getHeight();
        // With a first height of 100 and extraHeight 50, a view at 100 ends at 150, while a view
        // at 150 ends back at 100.
        endHeight = startHeight > firstHeight ? firstHeight : firstHeight + extraHeight;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Interpolates linearly: at interpolatedTime 0.5 between 100 and 150, the height is 125.
        view.getLayoutParams().height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
