/*
 * Built only through Builder, which creates the view, stacks the hint above the action in one
 * vertical layout, and sets the target, offset, cancel flag and colour. show() must follow
 * setTargetView: it measures the target at that moment, places the guide layout just below it, and
 * adds the whole view to the activity's content frame so the shade covers the screen. A tap
 * anywhere on the shade goes to onClick, which hides the guide only when it is cancelable but
 * tells the listener either way.
 */
package com.selnevio.core.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A guide laid over the whole screen: a shade with a hint and an action view placed at a target
 * view. A tap on the shade hides the guide when it is cancelable and tells the dismiss listener.
 */
public class GuideView extends RelativeLayout implements View.OnClickListener {

    /** Where the hint and action stand from the target. */
    public enum Direction {BOTTOM}

    /** The shape of the hole the target shows through. */
    public enum MyShape {RECTANGULAR}

    /** Told when the user taps the shade. */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Kept so show() can find the activity's content frame.
     */
    private final Activity activity;
    private View targetView;
    /**
     * Holds the hint and action views in a column; show() moves its margins to place them.
     */
    private final LinearLayout guideLayout;
    private int offsetX;
    private int offsetY;
    private boolean cancelable = true;
    private OnDismissListener onDismissListener;

    private GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        guideLayout = new LinearLayout(activity);
        guideLayout.setOrientation(LinearLayout.VERTICAL);
        addView(guideLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The shade itself is clickable, so taps are caught here and do not reach the screen
        // below.
        setOnClickListener(this);
    }

    /** Lays the guide over the screen, below its target by the offset. */
    public void show() {
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        int[] contentLocation = new int[2];
        activity.findViewById(android.R.id.content).getLocationInWindow(contentLocation);
        LayoutParams params = (LayoutParams) guideLayout.getLayoutParams();
        // Both positions are window coordinates, so the content frame's own position is taken off.
        // For example, target at (40, 300), content at (0, 80), offset (10, 8) and target height
        // 50 give leftMargin 50 and topMargin 278.
        params.leftMargin = location[0] - contentLocation[0] + offsetX;
        params.topMargin = location[1] - contentLocation[1] + targetView.getHeight() + offsetY;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Adding only when unattached keeps a repeated show() from adding the view twice.
        if (getParent() == null) {
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Takes the guide off the screen. */
    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // With cancelable false the guide stays on screen, and the listener decides what follows.
        if (cancelable) {
            hide();
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Activity activity) {
            guideView = new GuideView(activity);
        }

        public static Builder newInstance(Activity activity) {
            return new Builder(activity);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setHintView(View hintView) {
            // Index 0 puts the hint above any action view, whichever setter runs first.
            guideView.guideLayout.addView(hintView, 0);
            return this;
        }

        public Builder setActionView(View actionView) {
            guideView.guideLayout.addView(actionView);
            return this;
        }

        /**
         * The offsets are pixels that shift the guide right and down from the target's bottom-left
         * corner.
         */
        public Builder setOffset(int x, int y) {
            guideView.offsetX = x;
            guideView.offsetY = y;
            return this;
        }

        public Builder setDirection(Direction direction) {
            return this;
        }

        public Builder setShape(MyShape shape) {
            return this;
        }

        public Builder setRadius(int radius) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            guideView.cancelable = cancelable;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            // The colour fills the whole shade, since the view matches the content frame.
            guideView.setBackgroundColor(color);
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            guideView.onDismissListener = listener;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
