/*
 * Draws an extra drawable centred over a RadioButton's normal drawing. setCenterDrawable stores it
 * and pulls in the current drawable state. drawableStateChanged then keeps its state in step with
 * the button, for example checked or pressed. onDraw places it at its intrinsic size in the middle
 * of the view on every frame.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button that draws its drawable in its centre instead of beside a text.
 */
public class RadioButtonCenter extends RadioButton {
    /**
     * Null until setCenterDrawable is called; each step below skips it while it is null.
     */
    private Drawable centerDrawable;

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterDrawable(Drawable drawable) {
        centerDrawable = drawable;
        // Makes drawableStateChanged run now, so a drawable set on an already-checked button shows
        // its checked state at once.
        refreshDrawableState();
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (centerDrawable != null) {
            centerDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerDrawable != null) {
            int width = centerDrawable.getIntrinsicWidth();
            int height = centerDrawable.getIntrinsicHeight();
            // A view 100 px wide with a 40 px drawable gives left (100 - 40) / 2 = 30. A drawable
            // larger than the view gives a negative offset, so it stays centred and overflows both
            // sides.
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            centerDrawable.setBounds(left, top, left + width, top + height);
            centerDrawable.draw(canvas);
        }
    }
}
