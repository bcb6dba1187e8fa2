/*
 * A ViewPager with a swipe lock: while forbidenScroll is set it never takes touches from its
 * children, and expenseOnTouch decides whether touches reaching the pager itself are consumed or
 * handed back up.
 */
package app.core.module.pager.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; then it either swallows touches or passes them on.
 */
public class LockableViewPager extends ViewPager {
    private boolean forbidenScroll;
    private boolean expenseOnTouch;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidenScroll(boolean forbidenScroll) {
        this.forbidenScroll = forbidenScroll;
    }

    public void setExpenseOnTouch(boolean expenseOnTouch) {
        this.expenseOnTouch = expenseOnTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, the super call is skipped, so the pager never starts a drag and children
        // keep every gesture.
        return !forbidenScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (forbidenScroll) {
            // true consumes the event here; false returns it to the parent.
            return expenseOnTouch;
        }
        return super.onTouchEvent(ev);
    }
}
